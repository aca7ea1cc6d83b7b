package com.google.firebase.database;

/**
 * Stand-in for Firebase's value listener (stubs/, see FirebaseDatabase).
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
