package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's DatabaseReference (stubs/, see FirebaseDatabase): a location in the
 * tree that can be read, written and listened to.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(Tree.segments(pathString));
        return new DatabaseReference(database, child);
    }

    /** Writes a value, map or object here; null deletes. Listeners hear of it later. */
    public void setValue(Object value) {
        database.write(path, Tree.fromJava(value));
    }

    public void removeValue() {
        database.write(path, null);
    }
}
