/*
 * Runs the whole app once under Robolectric and prints what it shows, for a person to read rather
 * than to check. It starts the payment backend on this machine and publishes its address as the
 * yalla.backend.url system property. It then builds and resumes MainActivity and drains the main
 * looper. Last, it prints the user, the screen, the competitions, the tab badges, the pushes and
 * the analytics events, and stops the backend.
 */
package co.melvono.yalla;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.model.Competition;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import q.rorbin.badgeview.QBadgeView;
import stubs.PaymentBackend;

/**
 * The start command (mvn test -Dtest=StartApp): starts the app under Robolectric on the sample data
 * of stubs/data, with the payment backend stand-in on this machine, and prints what the screen shows.
 * It is no part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PaymentBackend backend = PaymentBackend.start();
        System.setProperty("yalla.backend.url", backend.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the callbacks that setup posted to the main thread; without it, work
        // delivered later on that thread would not yet show in the printout.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Yalla started, signed in as " + activity.getCurrentUser().username);
        // Reads the activity that MainActivity launched during setup; if none was launched,
        // getNextStartedActivity gives null and this line fails.
        System.out.println("onboarding opened: " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        System.out.println("screen: " + activity.getSupportActionBar().getTitle());
        for (Competition competition : activity.getSportArrayList().get(0).getCompetitionArrayList()) {
            System.out.println("  " + competition.name + ": " + competition.getMatchArrayList().size() + " upcoming matches, logo " + competition.logo);
        }
        BottomNavigationViewEx navigation = activity.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            ViewGroup item = navigation.getBottomNavigationItemView(i);
            // The badge, when present, is the item view's last child; its text is printed only
            // when that view is a QBadgeView and is shown.
            View badge = item.getChildAt(item.getChildCount() - 1);
            System.out.println("tab " + navigation.getMenu().getItem(i).getTitle()
                    + (badge instanceof QBadgeView && badge.isShown() ? ", badge " + ((QBadgeView) badge).getText() : ""));
        }
        System.out.println("pushes posted: " + OneSignal.postedNotifications().size() + ", analytics events: " + FirebaseAnalytics.loggedEvents());
        System.out.println("payment backend: " + backend.baseUrl());
        backend.stop();
    }
}
