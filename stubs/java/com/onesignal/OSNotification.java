package com.onesignal;

/**
 * Stand-in for OneSignal's received notification (stubs/, see OneSignal).
 */
public class OSNotification {

    public OSNotificationPayload payload = new OSNotificationPayload();

    OSNotification(String body) {
        payload.body = body;
    }
}
