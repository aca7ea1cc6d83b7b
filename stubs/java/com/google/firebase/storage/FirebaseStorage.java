package com.google.firebase.storage;

import android.net.Uri;

/**
 * Stand-in for Firebase Storage, a server that can't be had here: objects are the files of the
 * run's storage folder, whatever bucket the address names (the buckets in the code are
 * placeholders for the app's one bucket).
 */
public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** gs://bucket/path or https://firebasestorage.googleapis.com/v0/b/bucket/o/escaped%2Fpath */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("gs".equals(uri.getScheme())) {
            return new StorageReference(uri.getPath() == null ? "" : uri.getPath());
        }
        String path = uri.getPath();
        return new StorageReference(path.substring(path.indexOf("/o/") + 3));
    }
}
