package com.google.firebase.auth;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.RunData;

/**
 * Stand-in for Firebase Auth, a sign-in service that can't be had here: the signed-in user is the
 * one of the run's auth.json (none without it). The ID tokens it issues are the ones the payment
 * backend stand-in accepts.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static final Map<String, String> issuedTokens = new ConcurrentHashMap<>();

    private final FirebaseUser currentUser;

    private FirebaseAuth(JSONObject user) {
        currentUser = user == null ? null
                : new FirebaseUser(user.optString("uid"), user.optString("displayName"), user.optString("photoUrl"));
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(RunData.json("auth.json"));
        }
        return instance;
    }

    /** Signs the run's user in again from its data, as at a new start. */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    static void issued(String token, String uid) {
        issuedTokens.put(token, uid);
    }

    /** The uid an ID token was issued to, or null for a token this service never issued. */
    public static String verifyIdToken(String token) {
        return token == null ? null : issuedTokens.get(token);
    }
}
