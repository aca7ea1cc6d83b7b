/*
 * Checks Friend's three sort orders and win ratio, GainHistory's multibet key rule, and the
 * per-friend balances GainHistory computes from a MainActivity's win and loss lists. It also
 * checks that PhoneNumbersStore keeps numbers by name across instances. friend builds a Friend
 * from won, draw and lost counts, and entry builds one GainHistory from a friend, a gain name and
 * an amount.
 */
package co.melvono.yalla.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.fragment.profil.PhoneNumbersStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The rules of the friends list and of the balances between friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendAndGainRulesTest {

    private static Friend friend(String id, long won, long draw, long lost) {
        Map<String, Long> statistics = new HashMap<>();
        statistics.put("won", won);
        statistics.put("draw", draw);
        statistics.put("lost", lost);
        return new Friend(id, id, null, null, null, statistics);
    }

    private static String ids(ArrayList<Friend> friends) {
        StringBuilder ids = new StringBuilder();
        for (Friend friend : friends) {
            ids.append(friend.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void friendsSortByWinsByRatioOrByName() {
        Friend many = friend("Zed", 6, 0, 14);
        Friend best = friend("amy", 3, 1, 0);
        Friend none = friend("Bob", 0, 0, 0);
        ArrayList<Friend> friends = new ArrayList<>(Arrays.asList(none, best, many));
        // By wins the order is 6, 3, 0. By ratio, wins over all bets in percent: 3 of 4 gives 75,
        // 6 of 20 gives 30, and 0 of 0 gives 0 without failing. By name, amy comes before Bob, so
        // that order is not case-sensitive.
        Collections.sort(friends, Friend.friendWinComparator);
        assertEquals("Zed amy Bob", ids(friends));
        // Equal wins compare as 0 even though the ratios differ, 75 against 37.5.
        assertEquals(0, Friend.friendWinComparator.compare(best, friend("Ann", 3, 0, 5)));
        Collections.sort(friends, Friend.friendRankingComparator);
        assertEquals("amy Zed Bob", ids(friends));
        Collections.sort(friends, Friend.friendAlphaComparator);
        assertEquals("amy Bob Zed", ids(friends));
        assertEquals(75f, best.getRatio(), 0.001);
        assertEquals(0f, none.getRatio(), 0.001);
    }

    @Test
    public void aMultibetKeyHasOneDashMoreThanABetKey() {
        assertFalse(new GainHistory("1700000000000-u_alice").isMultiBet());
        // The two keys differ only by a trailing -1; the one with the extra dash is the multibet.
        assertTrue(new GainHistory("1700000000000-u_alice-1").isMultiBet());
    }

    private static GainHistory entry(Friend friend, String gain, float amount) {
        GainHistory history = new GainHistory("k");
        Gain g = new Gain();
        g.setName(gain);
        g.setAmount(amount);
        history.setGain(g);
        history.setFriend(friend);
        return history;
    }

    @Test
    public void balancesAddWinsAndSubtractLossesByGain() {
        Friend bob = friend("bob", 0, 0, 0);
        Friend chloe = friend("chloe", 0, 0, 0);
        // Robolectric's get() without setup returns the activity without running its lifecycle;
        // only its win and loss lists are used here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.getGainHistoriesWinArrayList().addAll(Arrays.asList(entry(bob, "cash", 10), entry(bob, "cash", 5), entry(bob, "beer", 2), entry(chloe, "cash", 7)));
        activity.getGainHistoriesLossArrayList().addAll(Arrays.asList(entry(bob, "cash", 20), entry(bob, "pizza", 1)));

        assertArrayEquals(new float[]{-5f, 1f}, GainHistory.getBetStatFromFriend(bob, activity), 0.001f);
        // Wins are summed by gain name for the given friend only: cash is 10 + 5 = 15 and beer is
        // 2, while chloe's cash 7 is left out. Passing false turns the loss amounts negative.
        assertEquals("{beer=2.0, cash=15.0}", new java.util.TreeMap<>(GainHistory.getAggregateListOfGainFromFriend(bob, activity.getGainHistoriesWinArrayList(), true)).toString());
        assertEquals("{cash=-20.0, pizza=-1.0}", new java.util.TreeMap<>(GainHistory.getAggregateListOfGainFromFriend(bob, activity.getGainHistoriesLossArrayList(), false)).toString());

        // Each friend once, by id, sorted by name; an entry without friend is skipped.
        Friend bobAgain = friend("bob", 0, 0, 0);
        ArrayList<GainHistory> losses = new ArrayList<>(Arrays.asList(entry(bobAgain, "cash", 1), entry(null, "cash", 1)));
        ArrayList<Friend> friends = GainHistory.getFriendListFromArrayGain(activity.getGainHistoriesWinArrayList(), losses);
        assertEquals("bob chloe", ids(friends));
        // The same object is kept, not just the same id, so for a repeated id the friend from the
        // wins list is the one returned.
        assertTrue(friends.get(0) == bob);
    }

    @Test
    public void phoneNumbersAreKeptByName() {
        PhoneNumbersStore store = new PhoneNumbersStore(RuntimeEnvironment.getApplication());
        // A name never stored reads as an empty string.
        assertEquals("", store.getPhoneNumber("me"));
        store.setPhoneNumber("me", "0600000001");
        store.setPhoneNumber("bob", "0611223344");
        // A new store on the same application still finds the number, so numbers outlive the store
        // object.
        assertEquals("0600000001", new PhoneNumbersStore(RuntimeEnvironment.getApplication()).getPhoneNumber("me"));
        assertEquals("0611223344", store.getPhoneNumber("bob"));
    }
}
