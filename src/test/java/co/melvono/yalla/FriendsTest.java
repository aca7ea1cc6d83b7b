/*
 * Tests the friends list and the add-friend screens of the app against a seeded database in which
 * Alice is the signed-in user, Bob and Chloe are her friends, and David is among those who sent
 * her requests. Tests reach a screen through openFriends or openAddFriends, which chain start,
 * navigation and a check on the shown fragment. They then drive views by click, menu and tab
 * selection. They check both the rendered rows and the database paths the app wrote. A write
 * before opening changes what is loaded, while a write after opening changes data under a screen
 * already showing.
 */
package co.melvono.yalla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import co.melvono.yalla.fragment.friend.AddFriendFragment;
import co.melvono.yalla.fragment.friend.FriendFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The friends and adding friends. */
public class FriendsTest extends AppTest {

    /**
     * Fails at once if another fragment is showing, so later row lookups never run against the
     * wrong view.
     */
    private void openFriends() {
        start();
        navigate(2);
        assertTrue(shown() instanceof FriendFragment);
    }

    /**
     * Joins every row as rank then name with no gap between them, space-separated. The ranked tab
     * gives "1chloe 3bob" and the name tab gives "bob chloe"; an empty list gives "".
     */
    private String names(View root) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows(root, R.id.recycler_view); i++) {
            View row = row(root, R.id.recycler_view, i);
            // Rows without a ranking view contribute only their name, which is how the by-name tab
            // comes out without numbers.
            names.append(row.findViewById(R.id.ranking) != null ? text(row, R.id.ranking) : "").append(text(row, R.id.name)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void friendsAreRankedByWinsOrSortedByName() {
        openFriends();
        // The same root is read again after the tab switch, so changing tabs must rebind the rows
        // inside this view rather than replace it.
        View list = shown().getView();
        // Alice wins half her bets: second behind Chloe (7 of 9), before Bob (1 of 6).
        assertEquals("1chloe 3bob", names(list));
        // The card holds the signed-in user's own record, and her rank 2 falls in the gap the
        // friends list leaves between Chloe's 1 and Bob's 3.
        View card = view(R.id.player_card);
        assertEquals("alice", text(card, R.id.name));
        assertEquals("3 won / 6 played", text(card, R.id.ratio));
        assertEquals("2", text(card, R.id.ranking));

        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        // The by-name tab drops the rank prefixes and hides the player card.
        idle();
        assertEquals("bob chloe", names(list));
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void userRankedLastGetsTheLastRank() {
        // Alice 1 of 4, Bob 1 of 2, Chloe 7 of 9.
        write("users/u_alice/statistics/won", 1);
        write("users/u_bob/statistics/lost", 0);
        // The rates are 0.25 for Alice, 0.5 for Bob and about 0.78 for Chloe, so Alice is below
        // both friends and gets rank 3, one past the list's two rows.
        openFriends();
        assertEquals("3", text(view(R.id.player_card), R.id.ranking));
    }

    /** Deletes the friend at this position of the list through the confirm dialog. */
    private void deleteFriend(int position) {
        click(row(shown().getView(), R.id.recycler_view, position).findViewById(R.id.friend_card_view));
        // The dialog is found by tag in the framework fragment manager; if the card tap opened
        // nothing, the cast value is null and the next line fails.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("delete_friend");
        assertEquals("Remove this friend?", text(dialog.getDialog().getWindow().getDecorView(), R.id.pop_up_title));
        // The yes button is looked up on the dialog, because it lives in the dialog's window and
        // not in the activity's view tree.
        click(dialog.getDialog().findViewById(R.id.pop_up_yes));
    }

    @Test
    public void deletingAFriendRemovesBothDirections() {
        openFriends();
        // Position 1 is Bob, because the ranked order is "1chloe 3bob".
        deleteFriend(1);
        assertNull(value("friends/u_alice/u_bob"));
        assertNull(value("friends/u_bob/u_alice"));
        assertEquals("1chloe", names(shown().getView()));
    }

    @Test
    public void deletingEveryFriendInOneVisitEndsOnTheEmptyView() {
        openFriends();
        // After the first delete Bob moves up from row 1 to row 0, so the second call only works
        // if the list was refreshed in between.
        deleteFriend(0);
        deleteFriend(0);
        assertNull(value("friends/u_alice/u_bob"));
        // The empty view must appear during the same visit, without reopening the screen.
        assertEquals(View.VISIBLE, view(R.id.empty).getVisibility());
        click(view(R.id.empty_submit));
        assertTrue(shown() instanceof AddFriendFragment);
    }

    @Test
    public void withoutFriendsTheEmptyViewLeadsToAddingThem() {
        // Writing null removes both friend entries before start, so the screen loads with no
        // friends at all.
        write("friends/u_alice/u_bob", null);
        write("friends/u_alice/u_chloe", null);
        openFriends();
        assertEquals(View.VISIBLE, view(R.id.empty).getVisibility());
        click(view(R.id.empty_submit));
        assertTrue(shown() instanceof AddFriendFragment);
    }

    /**
     * The add-friend screen is only reached here through the friends toolbar's menu item.
     */
    private void openAddFriends() {
        openFriends();
        menu(R.id.action_add_friend);
        assertTrue(shown() instanceof AddFriendFragment);
    }

    @Test
    public void friendRequestsAreAccepted() {
        openAddFriends();
        // The badge counts the open requests: two in the seed, with David in row 0.
        assertEquals("2", text(shown().getView(), R.id.badge_txt));
        click(view(R.id.friend_request_layout));
        View requests = shown().getView();
        assertEquals(2, rows(requests, R.id.recycler_view));
        View david = row(requests, R.id.recycler_view, 0);
        assertEquals("david", text(david, R.id.name));
        click(david.findViewById(R.id.user_add));
        // Accepting relabels the button in place and writes ACCEPTED on both sides. It also pushes
        // to David's device id in the form shown by pushes().
        assertEquals("Accepted", text(david, R.id.user_add));
        assertEquals("ACCEPTED", value("friends/u_alice/u_david/status"));
        assertEquals("ACCEPTED", value("friends/u_david/u_alice/status"));
        assertEquals("[[\"os_david\"]: alice accepted your friend request]", pushes().toString());

        navigate(2);
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        // The name tab lists David in alphabetical order with the other friends.
        idle();
        assertEquals("bob chloe david", names(shown().getView()));
        menu(R.id.action_add_friend);
        // Going back to the add screen, the badge has dropped from 2 to 1.
        assertEquals("1", text(shown().getView(), R.id.badge_txt));
    }

    @Test
    public void eachRequestIsListedOnceAfterTheFriendsAndTheirAccountsChange() {
        openAddFriends();
        // These writes change Bob's and Chloe's friend entries and David's username while the
        // add-friend screen is already open. The request list opened afterwards must still hold
        // exactly two rows.
        write("friends/u_alice/u_bob/since", 1);
        write("friends/u_alice/u_chloe/since", 1);
        write("users/u_david/username", "dave");
        click(view(R.id.friend_request_layout));
        assertEquals(2, rows(shown().getView(), R.id.recycler_view));
    }

    private SearchView searchView() {
        // The search view is the action view of a toolbar menu item, so it is found through the
        // toolbar's menu rather than the fragment's view.
        return (SearchView) ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    private void search(String query) {
        // Passing false sets the text without submitting, as typing does; idle() then lets the app
        // act on it before the caller asserts.
        searchView().setQuery(query, false);
        idle();
    }

    @Test
    public void searchByUsernameAddsAFriend() {
        openAddFriends();
        click(view(R.id.friend_username_layout));
        View results = shown().getView();
        search("em");
        // A two-letter query lists nobody, even though emma starts with it.
        assertEquals(0, rows(results, R.id.recycler_view));
        // Neither the user herself nor an accepted friend is offered.
        search("ALI");
        // "ALI" would match alice regardless of case, yet the signed-in user is never offered.
        assertEquals(0, rows(results, R.id.recycler_view));
        search("bob");
        assertEquals(0, rows(results, R.id.recycler_view));
        // A query typed before the reads of the one before came back shows its own users only.
        searchView().setQuery("emm", false);
        // "dav" replaces "emm" before the reads for "emm" return, and the single row must be
        // David.
        search("dav");
        assertEquals("david", text(row(results, R.id.recycler_view, 0), R.id.name));
        assertEquals(1, rows(results, R.id.recycler_view));
        search("MMA");
        // "MMA" finds emma, so matching ignores case and is not limited to the start of the name.
        assertEquals(1, rows(results, R.id.recycler_view));
        View emma = row(results, R.id.recycler_view, 0);
        assertEquals("emma", text(emma, R.id.name));
        click(emma.findViewById(R.id.user_add));
        // A sent request is stored as WAITING on Alice's side and PENDING on Emma's side, and it
        // pushes to Emma's device.
        assertEquals("Pending", text(emma, R.id.user_add));
        assertEquals("WAITING", value("friends/u_alice/u_emma/status"));
        assertEquals("PENDING", value("friends/u_emma/u_alice/status"));
        assertEquals("[[\"os_emma\"]: alice wants to be your friend]", pushes().toString());

        // Left before the accounts of a search answer: the answers are dropped.
        searchView().setQuery("far", false);
        // The back press comes before the answers for "far" arrive; after idle the add screen must
        // still be showing.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof AddFriendFragment);
    }

    @Test
    public void aUserAlreadyAskedOffersNoRequestFarDownALongList() {
        for (int i = 10; i < 40; i++) {
            // Each added user has a username, zeroed statistics and friend pushes turned off. An
            // index entry under manager_data/usernames maps each username back to its uid.
            write("users/u_z" + i, new HashMap<>(Map.of("username", "zed" + i, "statistics", Map.of("won", 0L, "draw", 0L, "lost", 0L), "notifications", Map.of("friends", false))));
            write("manager_data/usernames/zed" + i, "u_z" + i);
        }
        write("friends/u_alice/u_z39/status", "WAITING");
        openAddFriends();
        click(view(R.id.friend_username_layout));
        search("zed");
        // Scrolled down as a finger does, the last row is one that showed an add button.
        RecyclerView list = shown().getView().findViewById(R.id.recycler_view);
        // Scrolling far past the end brings the list to its last rows. Position 29 is the last of
        // the 30 users added, zed10 to zed39.
        list.scrollBy(0, 100000);
        idle();
        View asked = list.findViewHolderForAdapterPosition(29).itemView;
        assertEquals("zed39", text(asked, R.id.name));
        click(asked.findViewById(R.id.user_add));
        // The size check catches any new key under friends/u_alice made by tapping the row of a
        // user already asked.
        assertEquals(5, ((Map<?, ?>) value("friends/u_alice")).size());
    }

    @Test
    public void facebookFriendsWithAnAccountCanBeAdded() {
        openAddFriends();
        click(view(R.id.friend_facebook));
        View list = shown().getView();
        // Bob is already a friend and Zoe has no account.
        assertEquals("emma farid", names(list));
        // Row 1 is Farid, since the list reads "emma farid".
        click(row(list, R.id.recycler_view, 1).findViewById(R.id.user_add));
        assertEquals("PENDING", value("friends/u_farid/u_alice/status"));
        // Farid turned friend notifications off.
        assertEquals("[]", pushes().toString());

        // Left again before Facebook and the accounts answer: the answers are dropped.
        activity.onBackPressed();
        // The second visit is left again straight away, and the screen must come back to the
        // add-friend fragment once the pending work has run.
        view(R.id.friend_facebook).performClick();
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof AddFriendFragment);
    }

    @Test
    public void googleUsersDoNotSeeFacebook() {
        write("users/u_alice/provider", "google.com");
        openAddFriends();
        // The Facebook option is hidden when the account's provider is google.com.
        assertEquals(View.GONE, view(R.id.friend_facebook).getVisibility());
    }

    @Test
    public void invitationIsSharedWithTheUsername() {
        openAddFriends();
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "com.example.messages";
        sharer.activityInfo.name = "Share";
        // A sharer is registered so that a plain-text ACTION_SEND resolves to an app; the app then
        // opens a chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        click(view(R.id.friend_other));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT, and its text names the
        // signed-in user.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Add me on Yalla, my username is alice", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
