package co.melvono.yalla;

import android.app.Application;

import com.onesignal.OneSignal;

/**
 * Starts OneSignal with the handler that passes each received push on to MainActivity.
 */
public class YallaApplication extends Application {

    private static NotificationReceivedHandler notificationReceivedHandler = new NotificationReceivedHandler();

    public static NotificationReceivedHandler getNotificationReceivedHandler() {
        return notificationReceivedHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(notificationReceivedHandler)
                .init();
    }
}
