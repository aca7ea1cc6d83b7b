package co.melvono.yalla;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import co.melvono.yalla.model.Competition;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import q.rorbin.badgeview.QBadgeView;
import stubs.PaymentBackend;

/**
 * The start command (mvn test -Dtest=StartApp): starts the app under Robolectric on the sample data
 * of stubs/data, with the payment backend stand-in on this machine, and prints what the screen
 * shows. It is no part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PaymentBackend backend = PaymentBackend.start();
        System.setProperty("yalla.backend.url", backend.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Yalla started");
        System.out.println("screen: " + activity.getSupportActionBar().getTitle());
        System.out.println("onboarding shown: " + (shadowOf(activity).getNextStartedActivity() != null));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            Competition competition = activity.getSportArrayList().get(0).getCompetitionArrayList().get(i);
            System.out.println("  competition: " + ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()
                    + " (" + competition.getMatchArrayList().size() + " upcoming matches, logo " + competition.logo + ")");
        }
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            System.out.println("  tab: " + navigation.getMenu().getItem(i).getTitle() + badge(activity, i));
        }
        System.out.println("pushes posted: " + OneSignal.postedNotifications().size()
                + ", analytics events: " + FirebaseAnalytics.loggedEvents());
        System.out.println("payment backend: " + backend.baseUrl());
        backend.stop();
    }

    private static String badge(MainActivity activity, int item) {
        com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx navigation = activity.findViewById(R.id.navigation);
        android.view.ViewGroup view = navigation.getBottomNavigationItemView(item);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof QBadgeView && view.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                return " [badge " + ((QBadgeView) view.getChildAt(i)).getText() + "]";
            }
        }
        return "";
    }
}
