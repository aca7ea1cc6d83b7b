/*
 * Drives a started MainActivity through helpers inherited from AppTest and checks what the user
 * sees. It covers the first screen and its tab badges, the one-time onboarding, the relaunch
 * dialog without a user, badge updates after database writes, tab switching, payment link toasts,
 * push delivery and the analytics events recorded. Some checks read MainActivity's log lines, so
 * they depend on the exact texts MainActivity logs.
 */
package co.melvono.yalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import co.melvono.yalla.fragment.matches.CompetitionsFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import q.rorbin.badgeview.QBadgeView;

public class StartTest extends AppTest {

    /**
     * Reads the badge of navigation item number item as that item view's third child. A badge that
     * is not VISIBLE reads as an empty string, so a hidden badge and a missing text compare the
     * same; right after start, badge(1) gives "2".
     */
    private String badge(int item) {
        View badge = ((BottomNavigationViewEx) view(R.id.navigation)).getBottomNavigationItemView(item).getChildAt(2);
        return badge.getVisibility() == View.VISIBLE ? ((QBadgeView) badge).getText().toString() : "";
    }

    @Test
    public void startShowsTheCompetitionsAheadAndTheBadges() {
        start();

        assertTrue(shown() instanceof CompetitionsFragment);
        assertEquals("Competitions", activity.getSupportActionBar().getTitle());
        // La Liga's last fixture is past: only the two other leagues of the selection are listed.
        assertEquals(2, rows(shown().getView(), R.id.recycler_view));
        assertEquals("Premier League", text(row(shown().getView(), R.id.recycler_view, 0), R.id.name));
        assertEquals("Bundesliga", text(row(shown().getView(), R.id.recycler_view, 1), R.id.name));
        // Two pending bets sent by others, two friend requests waiting.
        assertEquals("2", badge(1));
        assertEquals("2", badge(2));
    }

    @Test
    public void onboardingShowsOnlyOnTheFirstStart() {
        start();
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        OnBoardingActivity welcome = Robolectric.buildActivity(OnBoardingActivity.class, onboarding).setup().get();
        welcome.findViewById(R.id.submit).performClick();
        assertTrue(welcome.isFinishing());
        // This second MainActivity is built after the submit click finished the onboarding, and it
        // starts no activity, so completing the onboarding is remembered beyond the first
        // activity.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    /** How many times MainActivity has read the user's bet index. */
    private static int betIndexReads() {
        // ShadowLog keeps every log line of the test, so this count only grows; callers compare a
        // count taken before a change with one taken after it.
        int reads = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("MainActivity")) {
            reads += log.msg.equals("onDataChange: all") ? 1 : 0;
        }
        return reads;
    }

    @Test
    public void withoutASignedInUserTheAppAsksForARelaunch() throws Exception {
        device(null);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_message_relaunch_app), text(dialog.getWindow().getDecorView(), android.R.id.message));
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgesFollowTheDatabase() {
        start();
        write("friends/u_alice/u_gina/status", "ACCEPTED");
        // The count is taken after the friends write, so only the reads caused by removing the
        // pending bet are counted.
        int reads = betIndexReads();
        write("bets/users/u_alice/pending/1796000000000-u_bob", null);
        // The friends change left one listener on the bet index, which reads this change once.
        assertEquals(reads + 1, betIndexReads());
        // Both badges drop from 2 to 1: one pending bet was removed and one friend request was
        // accepted.
        assertEquals("1", badge(1));
        assertEquals("1", badge(2));
        write("friends/u_alice/u_david/status", "ACCEPTED");
        // Once the last request is accepted, the friends badge is no longer VISIBLE, which badge()
        // reports as "".
        assertEquals("", badge(2));
    }

    @Test
    public void bottomNavigationSwitchesScreens() {
        start();
        // Tabs are visited from the last to the first so that each click changes the screen: 3 is
        // Profile, 2 Friends, 1 Bets and 0 Competitions.
        navigate(3);
        assertEquals("Profile", activity.getSupportActionBar().getTitle());
        navigate(2);
        assertEquals("Friends", activity.getSupportActionBar().getTitle());
        navigate(1);
        assertEquals("Bets", activity.getSupportActionBar().getTitle());
        navigate(0);
        assertEquals("Competitions", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void paymentLinksShowTheirToast() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("yalla://lydia_payment_success")));
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("yalla://lydia_payment_failure")));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushToThisDeviceReachesMainActivity() throws JSONException {
        start();
        // Another player's device pushes to Alice's player id, as when Bob accepts her bet.
        OneSignal.postNotification(new JSONObject().put("contents", new JSONObject().put("en", "bob accepted your bet"))
                .put("include_player_ids", new JSONArray().put("os_alice")), null);
        // idle() lets work posted to the main thread run before the log is read; only
        // MainActivity's latest log line is checked.
        idle();
        assertEquals("notificationReceived: bob accepted your bet", ShadowLog.getLogsForTag("MainActivity").get(ShadowLog.getLogsForTag("MainActivity").size() - 1).msg);
    }

    @Test
    public void analyticsRecordsTheEventsOfTheJobs() {
        start();
        navigate(1);
        click(row(shown().getView(), R.id.recycler_view, 0).findViewById(R.id.bet_card_view));
        click(view(R.id.ads));
        // Comparing the whole list checks that only these two events were logged and that loading
        // came before touching.
        assertEquals("[inbet_ads_loaded, inbet_ads_touched]", FirebaseAnalytics.loggedEvents().toString());
    }
}
