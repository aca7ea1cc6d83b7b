/*
 * Tests the profile, the per-friend balances, marking debts paid, paying a debt through Lydia, and
 * the notification settings. The path is profile, then balances against one friend, then the
 * detail of one gain, and payments start from that detail. The Lydia tests run a local
 * PaymentBackend whose address reaches the app through the yalla.backend.url system property. Its
 * answers arrive asynchronously, so those tests poll the main looper until a dialog, button or
 * started activity shows up.
 */
package co.melvono.yalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import co.melvono.yalla.fragment.bets.BetDetailFragment;
import co.melvono.yalla.fragment.profil.BalanceDetailFragment;
import co.melvono.yalla.fragment.profil.BalanceVsFragment;
import co.melvono.yalla.fragment.profil.LydiaInitFragment;
import co.melvono.yalla.fragment.profil.LydiaWebViewFragment;
import co.melvono.yalla.fragment.profil.PhoneNumbersStore;
import co.melvono.yalla.fragment.profil.ProfilFragment;
import co.melvono.yalla.fragment.profil.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import stubs.PaymentBackend;

/** The profile, the balances, paying with Lydia and the settings. */
public class ProfileTest extends AppTest {

    /**
     * Set only by lydia(); in every other test it stays null.
     */
    private PaymentBackend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
        // The property is cleared so that a later test never points the app at a stopped server.
        System.clearProperty("yalla.backend.url");
    }

    private void openProfile() {
        start();
        navigate(3);
        assertTrue(shown() instanceof ProfilFragment);
    }

    @Test
    public void profileShowsTheOpenBalanceWithEachFriend() {
        openProfile();
        View profile = shown().getView();
        assertEquals("alice", text(profile, R.id.profil_name));
        assertEquals(2, rows(profile, R.id.recycler_view));
        // Against Bob: won 10 and 5, lost 20. Against Chloe: won 5, lost a pizza.
        View bob = row(profile, R.id.recycler_view, 0);
        // Against Bob the net is 10 + 5 - 20 = -5 with no other gains. Against Chloe it is +5 cash
        // and one pizza lost, so -1.
        assertEquals("bob", text(bob, R.id.name));
        assertEquals("-5.00€ ", text(bob, R.id.stat_cash_value));
        assertEquals("0", text(bob, R.id.stat_gain_value));
        View chloe = row(profile, R.id.recycler_view, 1);
        assertEquals("5.00€ ", text(chloe, R.id.stat_cash_value));
        assertEquals("-1", text(chloe, R.id.stat_gain_value));
    }

    /** Opens the balances against the friend at this row of the profile, on the gains or losses tab. */
    private View balances(int friend, boolean losses) {
        openProfile();
        click(row(shown().getView(), R.id.recycler_view, friend).findViewById(R.id.profil_card_view));
        assertTrue(shown() instanceof BalanceVsFragment);
        // Tab 1 holds the losses; idle lets the tab switch take effect before the view is
        // returned.
        if (losses) {
            ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
            idle();
        }
        return shown().getView();
    }

    @Test
    public void profileOfAnAccountWithoutPhotoShows() throws Exception {
        // device() swaps the signed-in account record before start, and the profile must still
        // show the name.
        device("{\"uid\": \"u_alice\", \"photoUrl\": \"\"}");
        openProfile();
        assertEquals("alice", text(shown().getView(), R.id.profil_name));
    }

    @Test
    public void lossesTabKeepsItsLossesWhenTheAppComesBack() {
        View vsChloe = balances(1, true);
        // The lifecycle runs through pause, stop, restart, start and resume. The losses tab must
        // still show losses afterwards: no cash rows and the pizza row.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(0, rows(vsChloe, R.id.recycler_view_cash));
        assertEquals("Pizza", text(row(vsChloe, R.id.recycler_view_gain, 0), R.id.text_gain));
    }

    @Test
    public void balancesTotalGainsAndLossesByGain() {
        View vsChloe = balances(1, false);
        assertEquals("Balances with chloe", activity.getSupportActionBar().getTitle());
        assertEquals("5.00", text(row(vsChloe, R.id.recycler_view_cash, 0), R.id.text_amount));
        // Cash is in euros on a device set to the United States too.
        assertEquals("€", text(row(vsChloe, R.id.recycler_view_cash, 0), R.id.text_gain));
        // On the gains tab Chloe owes only cash, so the other-gains list is empty.
        assertEquals(0, rows(vsChloe, R.id.recycler_view_gain));
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        // On the losses tab the roles flip: no cash and one pizza, shown as -1.
        idle();
        assertEquals(0, rows(vsChloe, R.id.recycler_view_cash));
        View pizza = row(vsChloe, R.id.recycler_view_gain, 0);
        assertEquals("Pizza", text(pizza, R.id.text_gain));
        assertEquals("-1", text(pizza, R.id.text_amount));

        click(pizza.findViewById(R.id.profil_card_view));
        assertTrue(shown() instanceof BalanceDetailFragment);
        View entry = row(shown().getView(), R.id.recycler_view, 0);
        // Each detail entry's state ends with the quantity and gain name.
        assertTrue(text(entry, R.id.state).endsWith(" | 1 x Pizza"));
        click(entry.findViewById(R.id.button_3));
        assertTrue(shown() instanceof BetDetailFragment);
        // The detail entry's button_3 opens the bet itself, showing the same gain as its stake.
        assertEquals("1x Pizza", text(shown().getView(), R.id.stake_value));
    }

    @Test
    public void winnerMarksEntriesPaid() {
        View vsBob = balances(0, false);
        // Cash won against Bob is 10 + 5 = 15.00. The detail lists these as two entries, and the
        // 20 lost sits on the other tab.
        assertEquals("15.00", text(row(vsBob, R.id.recycler_view_cash, 0), R.id.text_amount));
        click(row(vsBob, R.id.recycler_view_cash, 0).findViewById(R.id.profil_card_view));
        View entries = shown().getView();
        assertEquals(2, rows(entries, R.id.recycler_view));

        // The second entry is Bob's share of the three-player bet, a multibet entry.
        String multibet = "1700200000000-u_alice-1";
        // Row 1 is the multibet share. Marking it paid goes through a confirmation dialog tagged
        // "paid".
        click(row(entries, R.id.recycler_view, 1).findViewById(R.id.button_2));
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("paid");
        click(dialog.getDialog().findViewById(R.id.pop_up_yes));
        assertNull(value("gains_book/u_alice/won_waiting/" + multibet));
        assertNull(value("gains_book/u_bob/losses/" + multibet));
        // A multibet entry moves into both histories with its own counterpart, gain name and
        // quantity.
        assertEquals("{counter_part=u_bob, gain_name=cash, gain_qty=5}", String.valueOf(value("gains_book/u_alice/historic_won/" + multibet)));
        assertEquals("{counter_part=u_bob, gain_name=cash, gain_qty=5}", String.valueOf(value("gains_book/u_bob/historic_lost/" + multibet)));
        assertEquals("[[\"os_bob\"]: alice marked your debt as paid]", pushes().toString());
        // Bob gets a push, and the list drops the entry at once.
        assertEquals(1, rows(entries, R.id.recycler_view));

        click(row(entries, R.id.recycler_view, 0).findViewById(R.id.button_2));
        click(((DialogFragment) activity.getFragmentManager().findFragmentByTag("paid")).getDialog().findViewById(R.id.pop_up_yes));
        // A single-bet entry is recorded as just true, since its gain and friend are read from the
        // bet.
        assertEquals(true, value("gains_book/u_alice/historic_won/1700000000000-u_alice"));
        assertEquals(true, value("gains_book/u_bob/historic_lost/1700000000000-u_alice"));
        assertEquals(0, rows(entries, R.id.recycler_view));
    }

    /** Opens the Lydia screen for Alice's 20 lost against Bob, with the backend stand-in running. */
    private LydiaInitFragment lydia() throws Exception {
        // The backend starts and its address is set before balances() starts the activity.
        backend = PaymentBackend.start();
        System.setProperty("yalla.backend.url", backend.baseUrl());
        // Bob's number is saved first, so the Lydia screen opens with it already filled in.
        new PhoneNumbersStore(org.robolectric.RuntimeEnvironment.getApplication()).setPhoneNumber("bob", "0611223344");
        View losses = balances(0, true);
        click(row(losses, R.id.recycler_view_cash, 0).findViewById(R.id.profil_card_view));
        click(row(shown().getView(), R.id.recycler_view, 0).findViewById(R.id.button_1));
        assertTrue(shown() instanceof LydiaInitFragment);
        // Earlier started activities are cleared, so getNextStartedActivity later returns only
        // what the payment starts.
        shadowOf(activity).clearNextStartedActivities();
        return shown();
    }

    /** Waits for the backend's answer, which comes back on the main thread. */
    private void answer(boolean dialog) throws InterruptedException {
        android.app.Dialog before = ShadowAlertDialog.getLatestDialog();
        // This polls up to 100 times with 50 ms sleeps, about five seconds, running the main
        // looper each time. It waits for an alert newer than the one present before, or for
        // button_ok to be shown again. On timeout it returns quietly, and the caller's assertions
        // fail.
        for (int i = 0; i < 100 && (dialog ? ShadowAlertDialog.getLatestDialog() == before : !view(R.id.button_ok).isShown()); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Sends the payment request and chooses the card payment on the web: the web view's address. */
    private WebView payOnTheWeb() throws InterruptedException {
        click(view(R.id.button_ok));
        answer(true);
        // Without the Lydia app: the store, a card payment on the web, or cancel.
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the three is the card payment on the web.
        assertEquals(3, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        idle();
        assertTrue(shown() instanceof LydiaWebViewFragment);
        return view(R.id.webview);
    }

    @Test
    public void lydiaPaysOnTheWebAndReportsTheResult() throws Exception {
        LydiaInitFragment lydia = lydia();
        assertEquals("Phone number of bob", text(lydia.getView(), R.id.text_other_phone));
        assertEquals("0611223344", text(lydia.getView(), R.id.input_other_phone));

        // The contact picker fills the other number.
        click(view(R.id.button_contacts));
        // The contacts button starts an ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER));
        cursor.setResults(new Object[][]{{"0699887766"}});
        shadowOf(activity.getContentResolver()).setCursor(contact, cursor);
        // onActivityResult is called directly with the contact's URI. The fragment's number must
        // come from this cursor, since the resolver returns it for that URI.
        lydia.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("0699887766", text(lydia.getView(), R.id.input_other_phone));

        ((TextView) view(R.id.input_your_phone)).setText("0600000001");
        // Sending the request saves both typed numbers: the user's own under "me" and the other
        // under "bob".
        WebView web = payOnTheWeb();
        assertEquals("0600000001", new PhoneNumbersStore(activity).getPhoneNumber("me"));
        assertEquals("0699887766", new PhoneNumbersStore(activity).getPhoneNumber("bob"));

        // The backend stand-in answers unpaid: its page redirects to the error address.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // The redirect is not followed, so its Location header can be handed to the web view
        // client, as the web view would do.
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
        idle();
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        // After a failure the screen returns to the Lydia form.
        assertTrue(shown() instanceof LydiaInitFragment);

        // A success redirect reports the payment and drops the entry from the balance list.
        web = payOnTheWeb();
        // Hitting the success address shows a toast; going back, the paid entry has left the
        // balance detail.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.baseUrl() + "payment/lydia/redirect/success");
        idle();
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof BalanceDetailFragment);
        assertEquals(0, rows(shown().getView(), R.id.recycler_view));
    }

    @Test
    public void lydiaOpensTheLydiaAppWhenInstalled() throws Exception {
        PackageInfo lydiaApp = new PackageInfo();
        lydiaApp.packageName = "com.lydia";
        lydia();
        // The Lydia package is installed before sending, so the answer opens that app instead of
        // offering the web choice.
        shadowOf(activity.getPackageManager()).installPackage(lydiaApp);
        click(view(R.id.button_ok));
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(50);
            idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        // The poll stops at the first started activity, which must be a lydia: URI addressed to
        // com.lydia.
        assertEquals("lydia", opened.getScheme());
        assertEquals("com.lydia", opened.getPackage());
    }

    @Test
    public void paymentAnswerAfterLeavingTheScreenIsDropped() throws Exception {
        lydia();
        View ok = view(R.id.button_ok);
        // performClick sends the request, and the back press leaves before the answer returns. The
        // loop then gives the answer up to about five seconds to arrive.
        ok.performClick();
        activity.onBackPressed();
        for (int i = 0; i < 100 && !ok.isShown(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertTrue(shown() instanceof BalanceDetailFragment);
        // The answer arrives after leaving the screen: the button is shown again, no dialog opens
        // and the screen stays on the balance detail.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void refusedPaymentBringsTheButtonBack() throws Exception {
        lydia();
        ((TextView) view(R.id.input_other_phone)).setText("");
        // With the other number empty, the request ends without a dialog; answer(false) waits for
        // the button to come back instead.
        click(view(R.id.button_ok));
        answer(false);
        assertTrue(view(R.id.button_ok).isShown());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void settingsShowAndWriteEachNotificationKindThatOthersThenRespect() throws Exception {
        write("users/u_alice/notifications/gains", false);
        openProfile();
        menu(R.id.action_settings);
        assertTrue(shown() instanceof SettingsFragment);
        Switch messages = view(R.id.switch_messages);
        // Alice's messages setting starts on, while her gains setting was set to false before
        // start.
        assertTrue(messages.isChecked());
        assertFalse(((Switch) view(R.id.switch_gains)).isChecked());
        click(view(R.id.switch_gains));
        assertEquals(true, value("users/u_alice/notifications/gains"));
        click(messages);
        // Each switch tap writes its own flag under users/u_alice/notifications.
        assertEquals(false, value("users/u_alice/notifications/messages"));

        // Bob's device on the same database: his message in Chloe's group bet now pushes Chloe only.
        write("users/u_chloe/notifications/messages", true);
        // The database is kept across the device switch, so Alice's messages off from above still
        // holds when Bob signs in.
        device("{\"uid\": \"u_bob\", \"photoUrl\": \"\"}");
        start();
        navigate(1);
        click(row(shown().getView(), R.id.recycler_view, 1).findViewById(R.id.bet_card_view));
        menu(R.id.action_bet_chat);
        ((TextView) view(R.id.edit_text)).setText("Who pays?");
        // Bob's message in the second bet of his list pushes only Chloe, whose messages flag was
        // turned on; Alice gets nothing.
        click(view(R.id.button_send));
        assertEquals("[[\"os_chloe\"]: New message from bob]", pushes().toString());
    }
}
