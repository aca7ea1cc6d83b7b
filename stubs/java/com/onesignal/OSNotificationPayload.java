package com.onesignal;

/**
 * Stand-in for OneSignal's notification payload (stubs/, see OneSignal).
 */
public class OSNotificationPayload {

    public String body;
}
