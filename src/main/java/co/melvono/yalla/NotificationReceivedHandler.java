package co.melvono.yalla;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Receives the pushes OneSignal delivers and hands each one to the registered listener, the
 * running MainActivity.
 */
public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    private NotificationReceived mListener;

    public void setmListener(NotificationReceived listener) {
        this.mListener = listener;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        if (mListener != null) {
            mListener.notificationReceived(notification);
        }
    }

    public interface NotificationReceived {
        void notificationReceived(OSNotification notification);
    }
}
