/*
 * Checks the Bet and Match rules on hand-built data: scoring and ranking, the bet string, the map
 * written for a bet, and how matches sort and group by day. finished gives players p0, p1 and so
 * on one pick string each. A pick names a match as the third Match constructor argument, a dash
 * and the match id, then a colon and H, D or A.
 */
package co.melvono.yalla.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The rules a bet rests on: scoring the picks, who wins, what is written, and match order. */
@RunWith(RobolectricTestRunner.class)
public class BetRulesTest {

    private static Match played(String id, long timestamp, long home, long away) {
        Match match = new Match(id, timestamp, "8");
        match.setLocalteamScore(home);
        match.setVisitorteamScore(away);
        return match;
    }

    private static Friend player(String id) {
        return new Friend(id, id, null, "os_" + id, null, null);
    }

    /** Home won 101 (2-1), 102 was a draw (1-1), away won 103 (0-3). */
    private static Bet finished(String... picks) {
        ArrayList<Friend> players = new ArrayList<>();
        LinkedHashMap<String, String> betMap = new LinkedHashMap<>();
        for (int i = 0; i < picks.length; i++) {
            players.add(player("p" + i));
            betMap.put("p" + i, picks[i]);
        }
        // Matches are passed out of kick-off order (300, then 100, then 200), so the bet's own
        // sorting shows; the creator is p0.
        Bet bet = new Bet("k", 1L, "p0", players, new Gain(), new ArrayList<>(Arrays.asList(
                played("103", 300L, 0, 3), played("101", 100L, 2, 1), played("102", 200L, 1, 1))));
        bet.setBetMap(betMap);
        return bet;
    }

    @Test
    public void eachRightPickScoresOneAndEachWrongOneLosesOne() {
        // p0 is right three times for 3, and p1 is wrong on all three for -3. p2 gets 1 for match
        // 101 and nothing for X or match 999. p0 alone wins, and the three others all count as
        // losers, p2 included even though it scored above zero.
        Bet bet = finished("8-101:H/8-102:D/8-103:A", "8-101:A/8-102:H/8-103:D", "8-101:H/8-102:X/8-999:A", "");
        // An unknown letter and a match outside the bet change nothing; no picks score 0.
        assertEquals("{p0=3, p1=-3, p2=1, p3=0}", bet.getPlayersRank().toString());
        assertTrue(bet.isWinner("p0"));
        assertFalse(bet.isLoser("p0"));
        assertTrue(bet.isLoser("p2"));
        assertFalse(bet.isEquality("p0"));
        assertEquals(1, bet.getNbWinner());
        assertEquals(3, bet.getNbLoser());
    }

    @Test
    public void aPickScoresOnlyTheMatchItNames() {
        // Match 1 of league 8 lies inside the text "8-101:H"; away won it 0-2.
        Bet bet = new Bet("k", 1L, "p0", new ArrayList<>(Arrays.asList(player("p0"))), new Gain(),
                new ArrayList<>(Arrays.asList(played("1", 100L, 0, 2), played("101", 200L, 2, 1))));
        LinkedHashMap<String, String> picks = new LinkedHashMap<>();
        picks.put("p0", "8-101:H");
        bet.setBetMap(picks);
        // Only match 101 counts, and home won it, so H scores 1. Had match 1 also counted, the
        // away win there would have taken one away and the total would be 0.
        assertEquals("{p0=1}", bet.getPlayersRank().toString());
    }

    @Test
    public void tiedPlayersAllWinAndAnAllEqualBetIsADraw() {
        // p0 and p1 each score +1 and -1 for 0, and p2 scores -2, so two players share the top and
        // both win. p0's bet is no draw because p2 scored lower; in the second bet each player
        // scores 1, so all are equal and it is a draw.
        Bet tie = finished("8-101:H/8-102:A", "8-101:A/8-102:D", "8-101:A/8-102:H");
        assertEquals(2, tie.getNbWinner());
        assertTrue(tie.isWinner("p1"));
        assertFalse(tie.isEquality("p0"));
        assertTrue(finished("8-101:H", "8-102:D").isEquality("p0"));
    }

    @Test
    public void matchesAreSortedByKickOffAndWrittenWithTheCreatorsPicks() {
        Bet bet = finished("", "");
        assertEquals("101", bet.matchArrayList.get(0).getId());
        bet.matchArrayList.get(0).setStatus(Match.Status.H);
        bet.matchArrayList.get(1).setStatus(Match.Status.D);
        bet.matchArrayList.get(2).setStatus(Match.Status.A);
        bet.setStatus(Bet.finished);
        // The bet string is built from the matches' statuses in kick-off order.
        assertEquals("8-101:H/8-102:D/8-103:A", bet.getBetString());

        Map<String, Object> written = bet.toMap();
        // TreeMaps fix the key order for the string comparison. The creator p0 is written with the
        // bet string and p1 with its empty pick.
        assertEquals("{p0=8-101:H/8-102:D/8-103:A, p1=}", new java.util.TreeMap<>((Map<?, ?>) written.get("players")).toString());
        assertEquals("{8-101=true, 8-102=true, 8-103=true}", new java.util.TreeMap<>((Map<?, ?>) written.get("matches")).toString());
        // The creation value comes from the constructor, and firstDate and lastDate are the
        // earliest and latest kick-offs, 100 and 300.
        assertEquals("{creation=1, firstDate=100, lastDate=300}", new java.util.TreeMap<>((Map<?, ?>) written.get("dates")).toString());
        // Pending is written even though the bet's status was set to finished.
        assertEquals(Bet.pending, written.get("status"));
    }

    @Test
    public void matchesOrderByKickOffAndGroupByDay() {
        Match evening = new Match("1", 1950000000L, "8");
        Match sameNight = new Match("2", 1950000000L + 3600, "8");
        Match nextDay = new Match("3", 1950000000L + 86400, "8");
        ArrayList<Match> matches = new ArrayList<>(Arrays.asList(nextDay, sameNight, evening));
        Collections.sort(matches);
        assertEquals(Arrays.asList(evening, sameNight, nextDay), matches);
        // A match whose fixture has not arrived has no kick-off yet and sorts without failing.
        Collections.sort(new ArrayList<>(Arrays.asList(new Match(), evening)));
        assertFalse(sameNight.isAnotherDay(evening));
        assertTrue(nextDay.isAnotherDay(sameNight));
        assertFalse(nextDay.isAnotherDay(null));
        assertFalse(new Match().isAnotherDay(evening));
    }
}
