package com.facebook;

import org.json.JSONObject;

import stubs.RunData;

/**
 * Stand-in for Facebook sign-in, a service that can't be had here: a token when the run's
 * facebook.json names a signed-in Facebook user, else none.
 */
public class AccessToken {

    final JSONObject account;

    private AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        JSONObject account = RunData.json("facebook.json");
        return account == null ? null : new AccessToken(account);
    }
}
