package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Auth's signed-in user (stubs/, see FirebaseAuth).
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }

    /** A new token each time; its listeners run later, on the main thread. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = UUID.randomUUID().toString();
        FirebaseAuth.issued(token, uid);
        return Tasks.forResult(new GetTokenResult(token));
    }
}
