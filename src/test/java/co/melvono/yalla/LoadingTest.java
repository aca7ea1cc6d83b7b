/*
 * Checks what MainActivity has built from the seeded database after start(). This covers the bet
 * map keyed by a millisecond number and the creator's uid, the pending, cancelled and finished bet
 * lists, and the won and lost gain histories. Tests that damage the data write before start, so
 * the load sees the change. describe() flattens a history list into one comparable string.
 */
package co.melvono.yalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.model.Match;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** How MainActivity reads the bets and the gains book of the database. */
public class LoadingTest extends AppTest {

    /**
     * Writes each entry as key, friend uid, gain name and amount, each followed by ", ". An empty
     * list gives "".
     */
    private static String describe(ArrayList<GainHistory> histories) {
        StringBuilder text = new StringBuilder();
        for (GainHistory history : histories) {
            text.append(history.getKey()).append(' ').append(history.getFriend().getId()).append(' ')
                    .append(history.getGain().getName()).append(' ').append(history.getGain().getAmount()).append(", ");
        }
        return text.toString();
    }

    @Test
    public void betsAreReadWithTheirPlayersMatchesAndTheUsersPicks() {
        start();
        Bet bet = activity.getBetMap().get("1795000000000-u_alice");
        assertEquals("u_alice", bet.getUid());
        // The timestamp is held in seconds: 1795000000, a thousandth of the number leading the
        // key.
        assertEquals(Long.valueOf(1795000000L), bet.timestamp);
        assertEquals("coffee", bet.getGain().getName());
        assertEquals(2f, bet.getGain().getAmount(), 0);
        assertEquals("VALIDATED", bet.getStatus());
        assertEquals(2, bet.getPlayerArrayList().size());
        // Match keys give league and id; Alice's picks give each match its status.
        Match first = bet.matchArrayList.get(0);
        assertEquals("8", first.getLeagueID());
        assertEquals("1002", first.getId());
        // Alice's picks give the first match H and the second D.
        assertEquals(Match.Status.H, first.getStatus());
        assertEquals(Match.Status.D, bet.matchArrayList.get(1).getStatus());
        assertEquals("Everton", first.getVisitorTeam().getName());
        assertEquals(Match.TimeStatus.FT, activity.getBetMap().get("1700000000000-u_alice").matchArrayList.get(0).getTimeStatus());

        // The lists print as bet keys, in the order shown.
        assertEquals("[1796000000000-u_bob, 1796100000000-u_chloe]", activity.getBetPendingArrayList().toString());
        assertEquals("[1795500000000-u_bob]", activity.getBetCancelledArrayList().toString());
        assertEquals(4, activity.getBetFinishedArrayList().size());
    }

    @Test
    public void betsWithoutCreationDateAreLeftOutAndOddDatesReadAsZero() {
        Map<String, Object> dates = new HashMap<>();
        // A fractional creation value still loads the bet, with timestamp 0. A bet whose dates are
        // removed is not loaded at all.
        dates.put("creation", 1.5);
        write("bets/all/1796000000000-u_bob/dates", dates);
        write("bets/all/1796100000000-u_chloe/dates", null);
        start();
        assertEquals(Long.valueOf(0), activity.getBetMap().get("1796000000000-u_bob").timestamp);
        assertFalse(activity.getBetMap().containsKey("1796100000000-u_chloe"));
    }

    @Test
    public void gainsBookGivesWinsAndLossesWithTheirFriendAndGain() {
        start();
        // A single bet takes its gain and friend from the bet; a multibet entry from its own fields.
        assertEquals("1700000000000-u_alice u_bob cash 10.0, 1700200000000-u_alice-1 u_bob cash 5.0, 1700200000000-u_alice-2 u_chloe cash 5.0, ",
                describe(activity.getGainHistoriesWinArrayList()));
        // Losses follow the same rule: Chloe's pizza and Bob's 20 cash come from their single
        // bets.
        assertEquals("1700100000000-u_chloe u_chloe pizza 1.0, 1700300000000-u_bob u_bob cash 20.0, ",
                describe(activity.getGainHistoriesLossArrayList()));
        // No win has been marked paid yet, so the historic list is empty.
        assertEquals(0, activity.getGainHistoriesWinHistoricArrayList().size());
    }

    @Test
    public void aMultibetCounterpartWithoutAccountLeavesTheOthersLoaded() {
        write("gains_book/u_alice/won_waiting/1700200000000-u_alice-1/counter_part", "u_gone");
        start();
        // All three win entries still load, and Chloe's stays third, so an unknown counterpart
        // does not stop the entries read after it.
        assertEquals(3, activity.getGainHistoriesWinArrayList().size());
        assertEquals("u_chloe", activity.getGainHistoriesWinArrayList().get(2).getFriend().getId());
    }

    @Test
    public void entriesOfBetsNotLoadedAreSkipped() {
        // Removing Alice's link to the bet keeps it out of the bet map, and its loss entry is then
        // skipped.
        write("bets/users/u_alice/all/1700300000000-u_bob", null);
        start();
        assertEquals("1700100000000-u_chloe u_chloe pizza 1.0, ", describe(activity.getGainHistoriesLossArrayList()));
        assertNull(activity.getBetMap().get("1700300000000-u_bob"));
    }
}
