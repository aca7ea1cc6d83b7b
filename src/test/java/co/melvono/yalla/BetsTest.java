/*
 * Drives the bets tab of MainActivity through the AppTest helpers. A test may first rewrite
 * database paths with write, then starts the app and opens the bets list or one bet. It then
 * checks what the rows show, what value reads back from the database and what pushes records.
 * Writes made before openBets shape the first load; writes made after it test how an open screen
 * follows live changes. openBet positions index the first tab, so they depend on its order as much
 * as on the data.
 */
package co.melvono.yalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import co.melvono.yalla.fragment.bets.BetDetailFragment;
import co.melvono.yalla.fragment.bets.BetFragment;
import co.melvono.yalla.fragment.bets.BetInfoFragment;
import co.melvono.yalla.fragment.chat.ChatFragment;
import co.melvono.yalla.fragment.matches.CompetitionsFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/** The bets list, a bet's detail and its chat. */
public class BetsTest extends AppTest {

    /**
     * Keys of three pending bets, each created by the player after the dash; tests build
     * bets/all/<key> and bets/users/<uid>/<list>/<key> from them. u_alice is the signed-in player,
     * as the pushes and messages sent in her name show.
     */
    private static final String BOB_PENDING = "1796000000000-u_bob";
    private static final String CHLOE_PENDING = "1796100000000-u_chloe";
    private static final String ALICE_PENDING = "1796200000000-u_alice";

    /**
     * start must come first, because navigate taps the bottom navigation of the activity it
     * created; item 1 is the bets tab.
     */
    private void openBets() {
        start();
        navigate(1);
    }

    /** Opens the bet at this position of the list of all bets, newest first. */
    private View openBet(int position) {
        openBets();
        // The tap goes to the card view inside the row, which is the view that opens the detail.
        click(row(shown().getView(), R.id.recycler_view, position).findViewById(R.id.bet_card_view));
        assertTrue(shown() instanceof BetDetailFragment);
        return shown().getView();
    }

    private int stateIcon(int position) {
        // getCreatedFromResId comes from Robolectric's drawable shadow, so the icon is compared
        // against R.drawable ids and not pixels.
        ImageView state = row(shown().getView(), R.id.recycler_view, position).findViewById(R.id.state_img);
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    /** The tint of the status icon at this position, which the framework keeps to itself. */
    private Object stateTint(int position) throws ReflectiveOperationException {
        Object state = ((ImageView) row(shown().getView(), R.id.recycler_view, position).findViewById(R.id.state_img)).getDrawable().getConstantState();
        // Reads the private mTint field by reflection; null means no tint was set.
        // getDeclaredField throws NoSuchFieldException if the state class has no such field, and
        // the declared ReflectiveOperationException passes it on.
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        return tint.get(state);
    }

    @Test
    public void betsListShowsEachTabNewestFirstWithStatusIcons() throws ReflectiveOperationException {
        openBets();
        View list = shown().getView();
        TabLayout tabs = view(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(10, rows(list, R.id.recycler_view));
        // Newest first: Alice's beer bet to Bob, then Chloe's and Bob's invitations.
        assertEquals("bob", text(row(list, R.id.recycler_view, 0), R.id.name));
        // Names list the bet's other players and leave out the signed-in one.
        assertEquals("bob, chloe", text(row(list, R.id.recycler_view, 1), R.id.name));
        assertEquals(R.drawable.ic_status_waiting, stateIcon(2));
        // Only the user's own pending bet has its waiting icon tinted.
        assertTrue(stateTint(0) != null);
        assertNull(stateTint(2));
        assertEquals(R.drawable.ic_status_cancel, stateIcon(3));
        assertEquals(R.drawable.ic_status_playing, stateIcon(5));
        assertEquals(R.drawable.ic_status_loss, stateIcon(6));
        assertEquals(R.drawable.ic_status_win, stateIcon(9));

        // expected[tab] is each tab's row count. Index 0 repeats the ten already checked, which is
        // why the loop starts at 1.
        int[] expected = {10, 2, 2, 1, 4};
        for (int tab = 1; tab < 5; tab++) {
            tabs.getTabAt(tab).select();
            idle();
            assertEquals(expected[tab], rows(list, R.id.recycler_view));
        }
        // Tab 1 shows Chloe's group invitation first, the newer of its two bets.
        tabs.getTabAt(1).select();
        idle();
        assertEquals("bob, chloe", text(row(list, R.id.recycler_view, 0), R.id.name));

        menu(R.id.action_bet_info);
        assertTrue(shown() instanceof BetInfoFragment);
    }

    @Test
    public void aBetWithoutStatusShowsNoStateAndOpensNothing() {
        // Ten more bets, so that the oldest, last, is shown on a row of a bet scrolled away.
        for (int i = 1; i <= 10; i++) {
            // Each copy reuses Bob's pending bet under a key 1 to 10 above BOB_PENDING, and the
            // second write indexes it for Alice, so the list grows from 10 to 20 rows.
            write("bets/all/" + (1796000000000L + i) + "-u_bob", value("bets/all/" + BOB_PENDING));
            write("bets/users/u_alice/all/" + (1796000000000L + i) + "-u_bob", true);
        }
        // With its status removed, the oldest bet, listed last at position 19, must clear any icon
        // left on its reused row by another bet.
        write("bets/all/1700000000000-u_alice/status", null);
        openBets();
        // Scrolled down as a finger does, the rows of the newest bets show the oldest.
        RecyclerView list = view(R.id.recycler_view);
        // Scrolling far past the end stops the list at its last row and rebinds holders of rows
        // that left the screen.
        list.scrollBy(0, 100000);
        idle();
        View bet = list.findViewHolderForAdapterPosition(19).itemView;
        assertNull(((ImageView) bet.findViewById(R.id.state_img)).getDrawable());
        // A tap on a bet without status leaves the list on screen and opens no detail.
        click(bet.findViewById(R.id.bet_card_view));
        assertTrue(shown() instanceof BetFragment);
    }

    @Test
    public void selectedTabKeepsItsBetsAfterAChange() {
        openBets();
        TabLayout tabs = view(R.id.tabs);
        tabs.getTabAt(1).select();
        idle();
        // Dropping Bob's bet from Alice's pending index while tab 1 is selected: the refresh must
        // keep that tab and show its one remaining bet, so tab 1 is fed by the pending index.
        write("bets/users/u_alice/pending/" + BOB_PENDING, null);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, rows(shown().getView(), R.id.recycler_view));
    }

    @Test
    public void emptyBetsListLeadsToTheCompetitions() {
        // With Alice's whole index deleted there is no bet to list, so the empty view and its
        // button show.
        write("bets/users/u_alice", null);
        openBets();
        View empty = view(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        click(empty.findViewById(R.id.empty_submit));
        assertTrue(shown() instanceof CompetitionsFragment);
    }

    @Test
    public void betDetailShowsStakePlayersPicksAndTheAd() {
        View detail = openBet(1);
        // Position 1 is Chloe's group bet: three players in the header, and the 15.0€ pot equals
        // the 5.0€ stake times three.
        assertEquals("Stake 5.0€ | Pot 15.0€", text(detail, R.id.stake_value));
        assertEquals(3, rows(detail, R.id.recycler_view_header));
        View match = row(detail, R.id.recycler_view, 0);
        assertEquals("Bayern", text(match, R.id.name_team1));
        // Alice has not picked yet; Chloe picked the away side of Bayern - Dortmund.
        assertEquals("alice: \nbob: \nchloe: Dortmund\n", text(match, R.id.friend_bet));
        assertEquals(View.VISIBLE, view(R.id.ads).getVisibility());
        click(view(R.id.close_ads));
        assertEquals(View.GONE, view(R.id.ads).getVisibility());

        // Back returns to the list; position 4 holds an item stake, shown as a count and an item
        // name instead of euros.
        activity.onBackPressed();
        idle();
        detail = openBet(4);
        assertEquals("2x Coffee", text(detail, R.id.stake_value));
    }

    @Test
    public void eachPickShowsOnTheMatchItNames() {
        // Match 200 of league 82 lies inside the texts "82-2001" and "82-2002".
        write("sportmonks/soccer/fixtures/82/200", fixture(7, 8, 1950000000L));
        write("bets/all/" + CHLOE_PENDING + "/matches/82-200", true);
        // Picks are stored as league-match:H, D or A, joined by slashes. The row for 82-200 must
        // take the D entry, shown as "equality", and not the entries of the longer ids that start
        // with the same text.
        write("bets/all/" + CHLOE_PENDING + "/players/u_chloe", "82-200:D/82-2001:A/82-2002:H");
        View match = row(openBet(1), R.id.recycler_view, 0);
        assertEquals("Leipzig", text(match, R.id.name_team1));
        assertEquals("alice: \nbob: \nchloe: equality\n", text(match, R.id.friend_bet));
    }

    @Test
    public void invitedPlayerPicksAndValidates() {
        View detail = openBet(2);
        View bar = view(R.id.green_pop);
        // The validate bar stays at its hidden offset while any match lacks a pick; it slides up,
        // lowering translationY, once both have one.
        float hidden = bar.getTranslationY();
        touch(row(detail, R.id.recycler_view, 0).findViewById(R.id.logo_team2_win));
        assertEquals(hidden, bar.getTranslationY(), 0.1);
        touch(row(detail, R.id.recycler_view, 1).findViewById(R.id.logo_draw));
        assertTrue(bar.getTranslationY() < hidden);

        click(bar);
        // logo_team2_win is stored as A and logo_draw as D, in the order of the bet's matches.
        assertEquals("8-1001:A/8-1002:D", value("bets/all/" + BOB_PENDING + "/players/u_alice"));
        assertEquals("VALIDATED", value("bets/all/" + BOB_PENDING + "/status"));
        // Validation moves Alice's index entry from pending to validated and records a firstDate
        // under manager_data.
        assertNull(value("bets/users/u_alice/pending/" + BOB_PENDING));
        assertEquals(true, value("bets/users/u_alice/validated/" + BOB_PENDING));
        assertEquals(true, value("manager_data/bets_validated/" + BOB_PENDING + "/firstDate") != null);
        // The push goes to Bob's OneSignal id, because he created the bet. Analytics record the
        // in-bet ad load before the acceptance.
        assertEquals("[[\"os_bob\"]: alice accepted your bet]", pushes().toString());
        assertEquals("[inbet_ads_loaded, bet_accepted]", com.google.firebase.analytics.FirebaseAnalytics.loggedEvents().toString());
    }

    @Test
    public void loadedBetListsItsMatchesByKickOffAndValidatesTheirDates() {
        // Kick-offs: 8-1001 1950000000, 8-1002 1950007200, 82-2001 1950003600.
        write("bets/all/" + BOB_PENDING + "/matches/82-2001", true);
        // Row 1 is Bayern's match, 82-2001, which kicks off between Bob's two matches.
        View detail = openBet(2);
        assertEquals("Bayern", text(row(detail, R.id.recycler_view, 1), R.id.name_team1));
        for (int match = 0; match < 3; match++) {
            // A draw on all three matches fills every pick, so the bar can validate.
            touch(row(detail, R.id.recycler_view, match).findViewById(R.id.logo_draw));
        }
        click(view(R.id.green_pop));
        // firstDate and lastDate are the earliest and latest kick-offs over all three matches,
        // with 82-2001's 1950003600 falling between them.
        assertEquals(1950000000L, value("manager_data/bets_validated/" + BOB_PENDING + "/firstDate"));
        assertEquals(1950007200L, value("manager_data/bets_validated/" + BOB_PENDING + "/lastDate"));
    }

    @Test
    public void validatedPicksStayFixed() {
        View detail = openBet(2);
        touch(row(detail, R.id.recycler_view, 0).findViewById(R.id.logo_team2_win));
        touch(row(detail, R.id.recycler_view, 1).findViewById(R.id.logo_draw));
        click(view(R.id.green_pop));
        // The status change rebuilt the list: Alice's picks can no longer be changed.
        touch(row(detail, R.id.recycler_view, 0).findViewById(R.id.logo_team1_win));
        // The tap on the home toggle is ignored: it stays off, and the validated away pick stays
        // on.
        assertFalse(((ToggleButton) row(detail, R.id.recycler_view, 0).findViewById(R.id.logo_team1_win)).isChecked());
        assertTrue(((ToggleButton) row(detail, R.id.recycler_view, 0).findViewById(R.id.logo_team2_win)).isChecked());
    }

    @Test
    public void invitedPlayerOfAGroupBetValidatesAlone() {
        View detail = openBet(1);
        // Home on both of Chloe's matches, stored below as H/H.
        touch(row(detail, R.id.recycler_view, 0).findViewById(R.id.logo_team1_win));
        touch(row(detail, R.id.recycler_view, 1).findViewById(R.id.logo_team1_win));
        click(view(R.id.green_pop));
        // Bob has not picked yet: the bet is validated, and only Alice moves to her validated list.
        assertEquals("82-2001:H/82-2002:H", value("bets/all/" + CHLOE_PENDING + "/players/u_alice"));
        assertEquals(true, value("bets/users/u_alice/validated/" + CHLOE_PENDING));
        assertEquals(true, value("bets/users/u_bob/pending/" + CHLOE_PENDING));
        // Only Chloe, the creator, is pushed.
        assertEquals("[[\"os_chloe\"]: alice accepted your bet]", pushes().toString());
    }

    private void confirm() {
        // The cancel menu item opens this dialog under the tag "cancelbet", so confirm works only
        // after menu(R.id.action_bet_cancel). The yes button lives in the dialog's own window,
        // hence getDialog().
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("cancelbet");
        click(dialog.getDialog().findViewById(R.id.pop_up_yes));
    }

    @Test
    public void cancelThenDeleteABet() {
        openBet(2);
        menu(R.id.action_bet_cancel);
        confirm();
        // Cancelling Bob's bet marks it CANCELLED and files it under cancelled for both players;
        // the red bar then offers to delete it.
        assertEquals("CANCELLED", value("bets/all/" + BOB_PENDING + "/status"));
        assertEquals(true, value("bets/users/u_alice/cancelled/" + BOB_PENDING));
        assertEquals(true, value("bets/users/u_bob/cancelled/" + BOB_PENDING));
        assertEquals(View.VISIBLE, view(R.id.red_pop).getVisibility());

        click(view(R.id.red_pop));
        // Deleting removes the bet and both players' all entries, and the list drops from ten rows
        // to nine.
        assertNull(value("bets/all/" + BOB_PENDING));
        assertNull(value("bets/users/u_alice/all/" + BOB_PENDING));
        assertNull(value("bets/users/u_bob/all/" + BOB_PENDING));
        assertTrue(shown() instanceof BetFragment);
        assertEquals(9, rows(shown().getView(), R.id.recycler_view));
    }

    @Test
    public void cancellingItsOwnPendingBetLeavesTheCreatorOnlyUnderCancelled() {
        openBet(0);
        menu(R.id.action_bet_cancel);
        confirm();
        // Alice created this bet, so her entry leaves validated and Bob's leaves pending; both now
        // sit under cancelled.
        assertNull(value("bets/users/u_alice/validated/" + ALICE_PENDING));
        assertNull(value("bets/users/u_bob/pending/" + ALICE_PENDING));
        assertEquals(true, value("bets/users/u_alice/cancelled/" + ALICE_PENDING));
        assertEquals(true, value("bets/users/u_bob/cancelled/" + ALICE_PENDING));
    }

    @Test
    public void leavingAGroupBetKeepsItForTheOthers() {
        openBet(1);
        menu(R.id.action_bet_cancel);
        confirm();
        // Leaving removes only Alice's entry under players, and the bet stays PENDING for Bob and
        // Chloe.
        assertNull(value("bets/all/" + CHLOE_PENDING + "/players/u_alice"));
        assertEquals("PENDING", value("bets/all/" + CHLOE_PENDING + "/status"));
        assertEquals(true, value("bets/users/u_alice/cancelled/" + CHLOE_PENDING));

        // Deleted: no longer in Alice's index, so no longer listed.
        click(view(R.id.red_pop));
        activity.onBackPressed();
        idle();
        assertEquals(9, rows(shown().getView(), R.id.recycler_view));
    }

    @Test
    public void statusChangeSwitchesTheScreenToScores() {
        View detail = openBet(4);
        // Before the bet goes live, its match rows have no score view.
        assertNull(row(detail, R.id.recycler_view, 0).findViewById(R.id.match_score_txt));
        write("sportmonks/soccer/fixtures/82/2001/scores/localteam_score", 1);
        write("sportmonks/soccer/fixtures/82/2001/scores/visitorteam_score", 0);
        // The scores are written first; the status change then rebuilds the rows as score rows
        // showing local - visitor.
        write("bets/all/1795000000000-u_alice/status", "LIVE");
        assertEquals("1 - 0", text(row(detail, R.id.recycler_view, 0), R.id.match_score_txt));
    }

    @Test
    public void scrolledRowsShowOnlyTheScoresOfTheirOwnMatches() {
        // Eighteen matches, 3010 to 3027, join the bet at position 5. Each kicks off at 1950000000
        // plus its id, so they are listed in id order.
        for (int id = 3010; id < 3028; id++) {
            write("sportmonks/soccer/fixtures/82/" + id, fixture(5, 6, 1950000000L + id));
            write("bets/all/1790000000000-u_bob/matches/82-" + id, true);
        }
        RecyclerView list = openBet(5).findViewById(R.id.recycler_view);
        list.scrollBy(0, 100000);
        idle();
        // The matches scrolled away score; the rows now showing later matches keep their own.
        for (int id = 3010; id < 3020; id++) {
            write("sportmonks/soccer/fixtures/82/" + id + "/scores", Map.of("localteam_score", 9L, "visitorteam_score", 9L));
        }
        // A rebound row must stop showing the scores of the match it showed before, so no visible
        // row may read 9 - 9.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(text(list.getChildAt(i), R.id.match_score_txt).equals("9 - 9"));
        }
    }

    @Test
    public void finishedBetShowsScoresAndMarkers() {
        // Position 9 is a finished bet: the first match shows its final score and a win marker,
        // and the header's prono reads 2/2.
        View detail = openBet(9);
        View first = row(detail, R.id.recycler_view, 0);
        assertEquals("2 - 1", text(first, R.id.match_score_txt));
        assertEquals(R.drawable.ic_win_marker, shadowOf(((ImageView) first.findViewById(R.id.marker)).getDrawable()).getCreatedFromResId());
        assertEquals("2/2", text(row(detail, R.id.recycler_view_header, 0), R.id.prono));
    }

    @Test
    public void chatShowsTheMessagesAndSendsToThePlayers() {
        openBet(1);
        menu(R.id.action_bet_chat);
        assertTrue(shown() instanceof ChatFragment);
        View chat = shown().getView();
        // The title counts the bet's players, three for Chloe's group bet.
        assertEquals("3 players", activity.getSupportActionBar().getTitle());
        assertEquals(2, rows(chat, R.id.recycler_view));
        assertEquals("chloe", text(row(chat, R.id.recycler_view, 0), R.id.message_name));
        assertEquals("Me, soon", text(row(chat, R.id.recycler_view, 1), R.id.message_text));

        ((TextView) view(R.id.edit_text)).setText("Count me in");
        click(view(R.id.button_send));
        // The date is read back from the database because the app sets it on sending; the new
        // message is stored under key 3.
        assertEquals("{date=" + value("channels/" + CHLOE_PENDING + "/messages/3/date") + ", senderId=u_alice, text=Count me in}",
                String.valueOf(value("channels/" + CHLOE_PENDING + "/messages/3")));
        assertEquals(3, rows(chat, R.id.recycler_view));
        // Chloe turned message notifications off: only Bob is pushed.
        assertEquals("[[\"os_bob\"]: New message from alice]", pushes().toString());
    }
}
