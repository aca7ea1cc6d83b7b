package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API (stubs/, see AccessToken): /me/friends answers the signed-in
 * user's friends of the run's facebook.json, later on the main thread. Without a token, or for
 * any other path, the response carries no JSON object.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        JSONObject answer = null;
        if (accessToken != null && "/me/friends".equals(graphPath)) {
            try {
                answer = new JSONObject().put("data", accessToken.account.getJSONArray("friends"));
            } catch (JSONException e) {
                answer = null;
            }
        }
        final GraphResponse response = new GraphResponse(answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }
}
