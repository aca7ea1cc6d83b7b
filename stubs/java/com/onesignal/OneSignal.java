package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.RunData;

/**
 * Stand-in for OneSignal, a push service that can't be had here: it records and logs each push
 * posted, and a push addressed to this device's own player id (playerId of the run's
 * onesignal.json) is handed later, on the main thread, to the received-handler set at start.
 */
public class OneSignal {

    private static final String TAG = "OneSignal";
    private static final List<JSONObject> posted = new ArrayList<>();
    private static NotificationReceivedHandler receivedHandler;

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /** What a post answers; the app asks for no answer. */
    public interface PostNotificationResponseHandler {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationReceivedHandler handler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            receivedHandler = handler;
        }
    }

    public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
        posted.add(json);
        Log.i(TAG, "posted " + json);
        JSONObject device = RunData.json("onesignal.json");
        JSONArray players = json.optJSONArray("include_player_ids");
        final OSNotification notification = new OSNotification(json.optJSONObject("contents").optString("en"));
        for (int i = 0; device != null && players != null && i < players.length(); i++) {
            if (device.optString("playerId").equals(players.optString(i))) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (receivedHandler != null) {
                            receivedHandler.notificationReceived(notification);
                        }
                    }
                });
            }
        }
    }

    /** The pushes posted so far, oldest first. */
    public static List<JSONObject> postedNotifications() {
        return posted;
    }

    public static void reset() {
        posted.clear();
    }
}
