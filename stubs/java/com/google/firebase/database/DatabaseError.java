package com.google.firebase.database;

/**
 * Stand-in for Firebase's DatabaseError (stubs/, see FirebaseDatabase). The in-memory database
 * never cancels a listener, so none is ever made.
 */
public class DatabaseError {
}
