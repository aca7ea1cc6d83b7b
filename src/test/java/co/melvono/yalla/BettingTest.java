/*
 * Follows a bet from the competitions list shown at start through a league's matches, the basket,
 * the stake screen and the friend picker to the write of a new bet. Each private helper runs the
 * one before it and leaves the next screen shown. basketOfTwo ends in a basket of two matches, and
 * stakeOf ends in the friend picker for a cash stake.
 */
package co.melvono.yalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ToggleButton;

import co.melvono.yalla.fragment.bets.BetFragment;
import co.melvono.yalla.fragment.matches.BasketFragment;
import co.melvono.yalla.fragment.matches.BetFriendFragment;
import co.melvono.yalla.fragment.matches.CompetitionsFragment;
import co.melvono.yalla.fragment.matches.MatchesFragment;
import co.melvono.yalla.fragment.matches.StakeBetFragment;
import co.melvono.yalla.model.Match;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** From the competitions to a bet sent. */
public class BettingTest extends AppTest {

    /**
     * Row 0 of the competitions list opens the Premier League matches.
     */
    private void openPremierLeague() {
        start();
        click(row(shown().getView(), R.id.recycler_view, 0));
    }

    /** Checks the first two matches of the Premier League and opens the basket. */
    private void basketOfTwo() {
        openPremierLeague();
        // Tapping a match row checks it; the green bar then opens the basket with the checked
        // matches.
        click(row(shown().getView(), R.id.recycler_view, 0));
        click(row(shown().getView(), R.id.recycler_view, 1));
        click(view(R.id.green_pop));
    }

    private void pick(int position, int toggleId) {
        // Pick toggles are driven with touch, an ACTION_UP event, rather than performClick.
        touch(row(shown().getView(), R.id.recycler_view, position).findViewById(toggleId));
    }

    @Test
    public void tappingACompetitionOpensItsMatches() {
        start();
        // Row 1 is the Bundesliga, which opens on the Bundesliga tab of two.
        click(row(shown().getView(), R.id.recycler_view, 1));

        assertTrue(shown() instanceof MatchesFragment);
        TabLayout tabs = view(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Bundesliga", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals(2, rows(shown().getView(), R.id.recycler_view));
    }

    @Test
    public void matchesShowUpcomingGamesByDayAndCountTheChecked() {
        openPremierLeague();
        View list = shown().getView();
        // 1001 and 1002 play the same day, 1003 the next: a day heading on the first and the third.
        assertEquals(3, rows(list, R.id.recycler_view));
        View first = row(list, R.id.recycler_view, 0);
        assertEquals("Arsenal", text(first, R.id.name_team1));
        assertEquals("Chelsea", text(first, R.id.name_team2));
        assertTrue(first.findViewById(R.id.textdate) != null);
        assertTrue(row(list, R.id.recycler_view, 1).findViewById(R.id.textdate) == null);
        assertTrue(row(list, R.id.recycler_view, 2).findViewById(R.id.textdate) != null);

        click(row(list, R.id.recycler_view, 0));
        click(row(list, R.id.recycler_view, 2));
        assertEquals("2 selected", text(shown().getView(), R.id.grey_pop_text));
        // Tapping a checked match again unchecks it, so the count falls back from 2 to 1.
        click(row(list, R.id.recycler_view, 2));
        assertEquals("1 selected", text(shown().getView(), R.id.grey_pop_text));

        click(view(R.id.green_pop));
        assertTrue(shown() instanceof BasketFragment);
        // Only the one match still checked reaches the basket.
        assertEquals(1, rows(shown().getView(), R.id.recycler_view));
    }

    @Test
    public void basketAsksAPickPerMatchAndItsTrashClears() {
        basketOfTwo();
        assertEquals("Basket", activity.getSupportActionBar().getTitle());
        View bar = view(R.id.green_pop);
        float hidden = bar.getTranslationY();

        pick(0, R.id.logo_team1_win);
        // One pick of two leaves the bar hidden; the second slides it up.
        assertEquals(hidden, bar.getTranslationY(), 0.1);
        pick(1, R.id.logo_draw);
        assertTrue(bar.getTranslationY() < hidden);
        assertTrue(((ToggleButton) row(shown().getView(), R.id.recycler_view, 1).findViewById(R.id.logo_draw)).isChecked());

        click(bar);
        assertTrue(shown() instanceof StakeBetFragment);

        activity.onBackPressed();
        idle();
        // The trash, back in the basket, leads to the competitions and sets the second Premier
        // League match's status back to Null.
        menu(R.id.action_basket_trash);
        assertTrue(shown() instanceof CompetitionsFragment);
        assertEquals(Match.Status.Null, activity.getSportArrayList().get(0).getCompetitionArrayList().get(0).getMatchArrayList().get(1).getStatus());
    }

    @Test
    public void basketComingBackWithOnePickKeepsItsPanelDownUntilTheLast() {
        basketOfTwo();
        pick(0, R.id.logo_team1_win);
        navigate(3);
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof BasketFragment);
        View bar = view(R.id.green_pop);
        // Leaving for the profile and coming back rebuilds the basket with its one pick kept. The
        // bar must stay at 0, hidden, until the last match gets a pick.
        assertEquals(0, bar.getTranslationY(), 0.1);
        pick(1, R.id.logo_draw);
        assertTrue(bar.getTranslationY() < 0);
    }

    @Test
    public void anotherCompetitionsTabListsItsMatchesByKickOff() {
        write("sportmonks/soccer/fixtures/82/2003", fixture(7, 8, 1950000000L));
        openPremierLeague();
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        idle();
        // The match written last must lead tab 1, which is league 82, and show Leipzig.
        assertEquals("Leipzig", text(row(shown().getView(), R.id.recycler_view, 0), R.id.name_team1));
    }

    @Test
    public void stakeOffersCashAndActiveItemsThenTheFriendPicker() {
        basketOfTwo();
        pick(0, R.id.logo_team1_win);
        pick(1, R.id.logo_team2_win);
        click(view(R.id.green_pop));

        View stake = shown().getView();
        assertEquals(4, rows(stake, R.id.listview_virtual));
        assertEquals("5 €", text(row(stake, R.id.listview_virtual, 0), R.id.text_virtual_cash_value));
        assertEquals("50 €", text(row(stake, R.id.listview_virtual, 3), R.id.text_virtual_cash_value));
        // Active items in display order; the inactive cinema ticket is left out.
        assertEquals(3, rows(stake, R.id.recycler_view));
        assertEquals("Coffee", text(row(stake, R.id.recycler_view, 0), R.id.name));
        assertEquals("Pizza", text(row(stake, R.id.recycler_view, 2), R.id.name));

        // Item row 1 opens the single-friend picker, and a cash row opens the multi-friend one, as
        // the two titles show.
        click(row(stake, R.id.recycler_view, 1));
        assertTrue(shown() instanceof BetFriendFragment);
        assertEquals("Fun stake: pick a friend", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        idle();
        click(row(shown().getView(), R.id.listview_virtual, 1));
        assertEquals("Money stake: pick friends", activity.getSupportActionBar().getTitle());
    }

    /**
     * Home and draw on the two matches, then the cash row at cashPosition, which leaves the friend
     * picker shown.
     */
    private void stakeOf(int cashPosition) {
        basketOfTwo();
        pick(0, R.id.logo_team1_win);
        pick(1, R.id.logo_draw);
        click(view(R.id.green_pop));
        click(row(shown().getView(), R.id.listview_virtual, cashPosition));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendingACashBetWritesItPushesTheFriendsAndLeadsToTheBets() {
        // Cash row 1 is the 10 € stake, found below by its gain {cash=10}.
        stakeOf(1);
        View friends = shown().getView();
        assertEquals(2, rows(friends, R.id.recycler_view));
        click(row(friends, R.id.recycler_view, 0).findViewById(R.id.layout));
        click(row(friends, R.id.recycler_view, 1).findViewById(R.id.layout));
        click(view(R.id.green_pop));

        // The new key is not known in advance, so the loop picks Alice's bet with a 10 € gain; if
        // several match, the last one iterated is kept.
        Map<String, Object> all = (Map<String, Object>) value("bets/all");
        String key = null;
        for (String k : all.keySet()) {
            if (k.endsWith("-u_alice") && ((Map<String, Object>) all.get(k)).get("gain").toString().equals("{cash=10}")) {
                key = k;
            }
        }
        Map<String, Object> bet = (Map<String, Object>) all.get(key);
        assertEquals("PENDING", bet.get("status"));
        assertEquals("{8-1001=true, 8-1002=true}", bet.get("matches").toString());
        // The creator's picks, H and D, are stored at send time; invited friends start with an
        // empty string.
        assertEquals("{u_alice=8-1001:H/8-1002:D, u_bob=, u_chloe=}", bet.get("players").toString());
        // Alice is filed as validated and Bob as pending; Chloe is checked only under her all
        // index.
        assertEquals(true, value("bets/users/u_alice/validated/" + key));
        assertEquals(true, value("bets/users/u_bob/pending/" + key));
        assertEquals(true, value("bets/users/u_chloe/all/" + key));
        // bets_pending gets the earliest and latest kick-offs of the two matches.
        assertEquals("{firstDate=1950000000, lastDate=1950007200}", value("manager_data/bets_pending/" + key).toString());
        assertEquals("[[\"os_bob\",\"os_chloe\"]: alice sent you a bet]", pushes().toString());

        // The ad dialog opens over the bet; its button leads to the bets.
        DialogFragment ad = (DialogFragment) activity.getFragmentManager().getFragments().get(activity.getFragmentManager().getFragments().size() - 1);
        shadowOf(activity).clearNextStartedActivities();
        click(ad.getDialog().findViewById(R.id.pmu_text_ads));
        assertEquals("https://partner.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
        // Its submit button shows the bets list, which must include a row naming Bob and Chloe.
        click(ad.getDialog().findViewById(R.id.submit));
        assertTrue(shown() instanceof BetFragment);
        boolean listed = false;
        for (int i = 0; i < rows(shown().getView(), R.id.recycler_view); i++) {
            listed |= text(row(shown().getView(), R.id.recycler_view, i), R.id.name).equals("bob, chloe");
        }
        assertTrue(listed);
    }

    /** Picks the home side of both matches and a coffee: the friend picker. */
    private View friendsOfACoffeeBet() {
        basketOfTwo();
        pick(0, R.id.logo_team1_win);
        pick(1, R.id.logo_team1_win);
        click(view(R.id.green_pop));
        click(row(shown().getView(), R.id.recycler_view, 0));
        return shown().getView();
    }

    /** Sends the bet: the players written for it. */
    @SuppressWarnings("unchecked")
    private String sentCoffeeBetPlayers() {
        // Sends the bet, then finds the one whose gain is one coffee; if none matches, the result
        // is the text "null".
        click(view(R.id.green_pop));
        Object players = null;
        for (Object bet : ((Map<String, Object>) value("bets/all")).values()) {
            if (((Map<String, Object>) bet).get("gain").toString().equals("{coffee=1}")) {
                players = ((Map<String, Object>) bet).get("players");
            }
        }
        return String.valueOf(players);
    }

    @Test
    public void anItemBetGoesToOneFriendOnly() {
        View friends = friendsOfACoffeeBet();
        // Choosing Chloe after Bob moves the single choice: Bob's checkbox hides, and only Chloe
        // is written and pushed.
        click(row(friends, R.id.recycler_view, 0).findViewById(R.id.layout));
        click(row(friends, R.id.recycler_view, 1).findViewById(R.id.layout));
        assertEquals(View.INVISIBLE, row(friends, R.id.recycler_view, 0).findViewById(R.id.checkbox).getVisibility());
        assertEquals("{u_alice=8-1001:H/8-1002:H, u_chloe=}", sentCoffeeBetPlayers());
        assertEquals("[[\"os_chloe\"]: alice sent you a bet]", pushes().toString());
    }

    @Test
    public void theOneFriendOfAnItemBetCanBeChangedFarDownALongList() {
        // Thirty-eight accepted friends, u_f10 to u_f47, join Bob and Chloe for forty rows, so
        // position 39 is the last.
        for (int i = 10; i < 48; i++) {
            write("users/u_f" + i, new HashMap<>(Map.of("username", "f" + i)));
            write("friends/u_alice/u_f" + i + "/status", "ACCEPTED");
        }
        View friends = friendsOfACoffeeBet();
        // The last friend first, then back up to Bob: the rows between were never shown.
        click(row(friends, R.id.recycler_view, 39).findViewById(R.id.layout));
        click(row(friends, R.id.recycler_view, 0).findViewById(R.id.layout));
        // Choosing Bob must clear the last friend's selection even though that row was rebound far
        // out of view, and only Bob is written.
        assertEquals(View.VISIBLE, row(friends, R.id.recycler_view, 0).findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.INVISIBLE, row(friends, R.id.recycler_view, 39).findViewById(R.id.checkbox).getVisibility());
        assertEquals("{u_alice=8-1001:H/8-1002:H, u_bob=}", sentCoffeeBetPlayers());
    }
}
