package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

import stubs.RunData;

/**
 * Stand-in for a Firebase Storage object (stubs/, see FirebaseStorage).
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("^/+", "");
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** The file's Uri when the object exists, else a failure; listeners run later on the main thread. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(RunData.file("storage"), path);
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}
