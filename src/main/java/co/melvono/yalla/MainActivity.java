/*
 * Runs the app's main screen: a bottom navigation bar swaps the competitions, bets, friends and
 * profile fragments in one container, and the fragments read in-memory data through the getters
 * here. Loading starts in onCreate through initData: the soccer leagues and their upcoming
 * matches, the user record, the active gains and, for a signed-in user, the friend list. Each
 * friend change calls initBet, and each bet it loads calls initGainHistory. Most reads are
 * Realtime Database listeners that stay attached and rebuild the shared lists and maps on each
 * change, then refresh a fragment or a badge. Friend requests and acceptances are written to both
 * users' friend nodes and announced through OneSignal.
 */
package co.melvono.yalla;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import co.melvono.yalla.fragment.bets.BetFragment;
import co.melvono.yalla.fragment.friend.AddFriendFragment;
import co.melvono.yalla.fragment.friend.FriendFragment;
import co.melvono.yalla.fragment.matches.CompetitionsFragment;
import co.melvono.yalla.fragment.profil.ProfilFragment;
import co.melvono.yalla.fragment.profil.SettingsFragment;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Competition;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Gain;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.model.Match;
import co.melvono.yalla.model.Sport;
import co.melvono.yalla.model.Team;
import co.melvono.yalla.model.User;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Listens for its own bottom navigation selections and is registered as the application's
 * notification listener in onCreate. Every shared collection below is filled by database callbacks
 * after onCreate returns. A getter called before the matching data arrives returns an empty or
 * partly filled collection.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, NotificationReceivedHandler.NotificationReceived {

    private static final String TAG = "MainActivity";

    /**
     * Set in onCreate after initData. Items are addressed by position: 0 shows competitions, 1
     * shows bets and carries the bet badge, 2 carries the friend badge, as launchCompetition,
     * launchBet and onActivityResult select them.
     */
    private BottomNavigationViewEx bottomNavigationView;

    private FirebaseAuth mAuth;
    /**
     * Root reference of the realtime database; every path here starts from it, such as
     * friends/<uid>, bets/users/<uid>, gains_book/<uid> or users/<id>.
     */
    private DatabaseReference mDatabase;

    /**
     * Each screen is created once in onCreate and reused on every tab switch, so database
     * callbacks call refresh or updateFragment on the same instances the container shows. They are
     * assigned after initData has attached its listeners, and those listeners only touch them from
     * callbacks.
     */
    private CompetitionsFragment competitionFragment;
    private BetFragment betFragment;
    private ProfilFragment profilFragment;
    private FriendFragment friendFragment;
    private AddFriendFragment addFriendFragment;
    private SettingsFragment settingsFragment;

    /**
     * True only between onResume and onPause. setFragment commits its transaction only while this
     * is true, and onActivityResult sets it early because that callback runs before onResume.
     */
    private boolean isRunning;

    /***
     * The list of sports. Only soccer is added for now.
     */
    private ArrayList<Sport> sportArrayList = new ArrayList<>();

    /**
     * The current user object.
     */
    private User currentUser;

    /***
     * A map of all teams by identifier, so each team is created only once.
     */
    private Map<String, Team> teamsMap = new HashMap<>();

    /***
     * The status of every friend relation, by friend identifier.
     */
    private Map<String, String> globalFriendMap = new HashMap<>();

    /***
     * The list of accepted friend buddies.
     */
    private ArrayList<Friend> friendArrayList = new ArrayList<>();

    /***
     * The list of waiting friend buddies.
     */
    private ArrayList<Friend> friendWaitingArrayList = new ArrayList<>();

    /***
     * The list of active gains, sorted.
     */
    private ArrayList<Gain> gainArrayList = new ArrayList<>();

    /***
     * The list of amounts available for the cash gain.
     */
    private ArrayList<Gain> virtualCashArrayList = new ArrayList<>();

    /***
     * This map contains all the bets the user is part of.
     * We have the bet identifier as key and the bet value as value.
     * This map has LinkedHashMap type to keep the insertion order.
     */
    private LinkedHashMap<String, Bet> betMap = new LinkedHashMap<>();

    /***
     * The keys of the pending bets of the current user.
     */
    private ArrayList<String> betPendingArrayList = new ArrayList<>();

    /***
     * The keys of the validated bets of the current user.
     */
    private ArrayList<String> betValidatedArrayList = new ArrayList<>();

    /***
     * The keys of the live bets of the current user.
     */
    private ArrayList<String> betInProgressArrayList = new ArrayList<>();

    /***
     * The keys of the finished bets of the current user.
     */
    private ArrayList<String> betFinishedArrayList = new ArrayList<>();

    /***
     * The keys of the cancelled bets of the current user.
     */
    private ArrayList<String> betCancelledArrayList = new ArrayList<>();

    /***
     * The keys of all the bets in the current user's index.
     */
    private ArrayList<String> betAllArrayList = new ArrayList<>();

    /***
     * The listener on the current user's bet index, and those on each of its bets, by key.
     */
    private ValueEventListener betIndexListener;
    private Map<String, ValueEventListener> betListeners = new HashMap<>();

    /***
     * This list contains the won amounts waiting for the current user.
     */
    private ArrayList<GainHistory> gainHistoriesWinArrayList = new ArrayList<>();

    /***
     * This list contains the lost amounts of the current user.
     */
    private ArrayList<GainHistory> gainHistoriesLossArrayList = new ArrayList<>();

    /***
     * This list contains the historic won amounts of the current user.
     */
    private ArrayList<GainHistory> gainHistoriesWinHistoricArrayList = new ArrayList<>();

    /***
     * This list contains the historic lost amounts of the current user.
     */
    private ArrayList<GainHistory> gainHistoriesLossHistoricArrayList = new ArrayList<>();

    /**
     * Bound in onCreate to items 1 and 2. initBet sets the first to the number of pending bets
     * whose key lacks the current user's id, and initFriend sets the second to the number of
     * pending friend requests.
     */
    private Badge badgeBet;
    private Badge badgeFriend;

    /**
     * Used only to resolve league logo download URLs in initSport.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Nothing here changes this value, so getSportIndex returns 0, the position of the soccer
     * entry, which is the only entry initSport adds.
     */
    private int sportIndex = 0;

    /**
     * Recounted from zero on each change of the friend node: the number of entries whose status is
     * PENDING, shown on the friend badge.
     */
    private int nbFriendWaiting = 0;
    private int competitionIndex = 0;
    private int matchIndex = 0;

    public int getSportIndex() {
        return sportIndex;
    }

    /**
     * The friend getters return whichever list is current at the time of the call. initFriend puts
     * new list instances in place on each change, so a list obtained earlier keeps its old
     * contents.
     */
    public ArrayList<Friend> getFriendArrayList() {
        return friendArrayList;
    }

    public ArrayList<Friend> getFriendWaitingArrayList() {
        return friendWaitingArrayList;
    }

    public ArrayList<Gain> getGainArrayList() {
        return gainArrayList;
    }

    public ArrayList<Gain> getVirtualCashArrayList() {
        return virtualCashArrayList;
    }

    public int getNbFriendWaiting() {
        return nbFriendWaiting;
    }

    /**
     * Returns the map itself, which initBet clears and refills without replacing it, so a caller
     * holding it sees later changes.
     */
    public LinkedHashMap<String, Bet> getBetMap() {
        return betMap;
    }

    public ArrayList<String> getBetPendingArrayList() {
        return betPendingArrayList;
    }

    public ArrayList<String> getBetValidatedArrayList() {
        return betValidatedArrayList;
    }

    public ArrayList<String> getBetFinishedArrayList() {
        return betFinishedArrayList;
    }

    public ArrayList<String> getBetCancelledArrayList() {
        return betCancelledArrayList;
    }

    public ArrayList<String> getBetInProgressArrayList() {
        return betInProgressArrayList;
    }

    /**
     * Replaced by a new map on each friend change, like the friend lists, so a reference taken
     * earlier goes stale.
     */
    public Map<String, String> getGlobalFriendMap() {
        return globalFriendMap;
    }

    /**
     * The four gain history lists are cleared and refilled in place by initGainHistory, so
     * references to them stay current.
     */
    public ArrayList<GainHistory> getGainHistoriesWinArrayList() {
        return gainHistoriesWinArrayList;
    }

    public ArrayList<GainHistory> getGainHistoriesWinHistoricArrayList() {
        return gainHistoriesWinHistoricArrayList;
    }

    public ArrayList<GainHistory> getGainHistoriesLossHistoricArrayList() {
        return gainHistoriesLossHistoricArrayList;
    }

    public ArrayList<GainHistory> getGainHistoriesLossArrayList() {
        return gainHistoriesLossArrayList;
    }

    public int getCompetitionIndex() {
        return competitionIndex;
    }

    public void setCompetitionIndex(int competitionIndex) {
        this.competitionIndex = competitionIndex;
    }

    private String CHANNEL_ID = "my_channel_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Received push notifications are passed to notificationReceived below, since the
        // application's handler keeps this activity as its listener.
        YallaApplication.getNotificationReceivedHandler().setmListener(this);

        // Analytics is set up here, before any friend request or acceptance can report to it.
        YallaAnalytics.init(getApplicationContext());

        // get to the database
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // get to the current running user
        mAuth = FirebaseAuth.getInstance();

        // we get all the data we need to our application
        initData();

        // The layout is set only after initData. Its listeners use the badges and fragments from
        // their callbacks, which the database delivers after onCreate has created them below.
        setContentView(R.layout.main_layout);
        bottomNavigationView = findViewById(R.id.navigation);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Both shifting modes are turned off, so tabs keep a fixed layout when one is selected.
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);


        // Badges are attached to item views by position. Item 1 is the bets tab and item 2 the tab
        // that onActivityResult selects for adding friends.
        badgeBet = new QBadgeView(this).bindTarget(bottomNavigationView.getBottomNavigationItemView(1));

        badgeFriend = new QBadgeView(this).bindTarget(bottomNavigationView.getBottomNavigationItemView(2));

        competitionFragment = new CompetitionsFragment();
        profilFragment = new ProfilFragment();
        betFragment = new BetFragment();
        friendFragment = new FriendFragment();
        addFriendFragment = new AddFriendFragment();
        settingsFragment = new SettingsFragment();

        /**
         * Code handling the displayage of the onboarding screen.
         */
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written right after onboarding is started, so onboarding is shown only on
        // the first launch that uses these default preferences, whether or not the user finishes
        // it.
        if (!pref.getBoolean(ONBOARDING, false)) {
            OnBoardingActivity.newInstance(this);
            pref.edit().putBoolean(ONBOARDING, true).apply();
        }

        // A launch intent that carries data is treated as a payment return. Its host picks the
        // success or failure toast, and any other host shows nothing.
        Uri data = getIntent().getData();
        if (data != null) {
            if (data.getHost().equals("lydia_payment_success")){
                Toast.makeText(this, getString(R.string.payment_success), Toast.LENGTH_SHORT).show();
            } else if (data.getHost().equals("lydia_payment_failure")){
                Toast.makeText(this, getString(R.string.payment_failure), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Initiates the bets with their necessary information
     */
    private void initBet() {
        // This listener persists and fires on every change under the user's bet index. Each time,
        // betMap and the key lists are cleared and rebuilt from the "all", "validated", "pending",
        // "live", "finished" and "cancelled" children. Each key of "all" reloads its bet from
        // bets/all, which is listed only while the key is still in the index. The listeners of an
        // earlier call and of the index's earlier children are removed first.
        DatabaseReference betIndex = mDatabase.child("bets").child("users").child(mAuth.getCurrentUser().getUid());
        // initFriend calls this method on every friend change. Without this removal, each change
        // would add one more index listener, and the bet lists would be rebuilt once per attached
        // listener.
        if (betIndexListener != null) betIndex.removeEventListener(betIndexListener);
        betIndexListener = betIndex.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (Map.Entry<String, ValueEventListener> listener : betListeners.entrySet()) {
                    mDatabase.child("bets").child("all").child(listener.getKey()).removeEventListener(listener.getValue());
                }
                betListeners.clear();
                // Stays true when the index has no pending child, so the bet badge is reset to
                // zero after the loop. A pending child sets its own count instead.
                boolean noPending = true;
                betValidatedArrayList.clear();
                betPendingArrayList.clear();
                betFinishedArrayList.clear();
                betInProgressArrayList.clear();
                betCancelledArrayList.clear();
                betAllArrayList.clear();
                // betMap is emptied here and refilled only as each bet's own listener answers, so
                // a fragment refreshed in between sees a partial map.
                betMap.clear();
                for (DataSnapshot bets : dataSnapshot.getChildren()) {
                    Log.d(TAG, "onDataChange: " + bets.getKey());
                    if (bets.getKey().equals("all")) {
                        for (DataSnapshot betPendingSnapshot : bets.getChildren()) {
                            betAllArrayList.add(betPendingSnapshot.getKey());
                            // Stored under the bet key so that the next index change can detach
                            // it. Its callback can still run after later index changes, which is
                            // why the check below looks up the key in betAllArrayList again.
                            betListeners.put(betPendingSnapshot.getKey(), mDatabase.child("bets").child("all").child(betPendingSnapshot.getKey()).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The bet is read as an untyped map for dates.creation, gain
                                    // and status, while players and matches are read as child
                                    // snapshots.
                                    Map bet = (HashMap) dataSnapshot.getValue();
                                    Long timestamp;

                                    // Only bets with a creation date, still in the user's
                                    // index, are considered
                                    if (bet != null && betAllArrayList.contains(dataSnapshot.getKey()) && bet.get("dates") != null && ((HashMap) bet.get("dates")).get("creation") != null) {
                                        String betCreationIdentifierRaw = dataSnapshot.getKey();
                                        try {
                                            // A creation value stored as anything other than a
                                            // whole number, such as a decimal that the database
                                            // returns as a Double, fails the cast and falls back
                                            // to 0.
                                            timestamp = (Long) ((HashMap) bet.get("dates")).get("creation");
                                        } catch (ClassCastException ce) {
                                            timestamp = 0L;
                                        }

                                        // The display identifier is the part of the key after its
                                        // first dash: "ab-42" gives "42" and "ab-42-7" gives
                                        // "42-7". A key with no dash is kept whole, since indexOf
                                        // returns -1 and the substring then starts at 0.
                                        String betCreationIdentifier = dataSnapshot.getKey().substring(dataSnapshot.getKey().indexOf("-") + 1, dataSnapshot.getKey().length());
                                        Map<String, Long> gainMap = (HashMap) bet.get("gain");
                                        // Only the first entry of the gain node is used, as name
                                        // and value, and the value is narrowed to int. A gain node
                                        // with several entries keeps whichever one the HashMap
                                        // iterates first.
                                        Map.Entry<String, Long> entry = gainMap.entrySet().iterator().next();
                                        String gainName = entry.getKey();
                                        Long gainValue = entry.getValue();
                                        Gain gain = new Gain(gainName, 0, gainValue.intValue());

                                        ArrayList<Match> matchArrayList = new ArrayList<>();
                                        ArrayList<Friend> playerArrayList = new ArrayList<>();
                                        // This local map shadows the betMap field. It holds each
                                        // player's pick string by user id, which is why the field
                                        // is reached below as MainActivity.this.betMap.
                                        LinkedHashMap<String, String> betMap = new LinkedHashMap<String, String>();

                                        for (DataSnapshot playerSnapshot : dataSnapshot.child("players").getChildren()) {
                                            // Players are looked up among accepted friends first.
                                            // That list holds only the friends whose user reads
                                            // have already answered, so a friend can still take
                                            // the path below.
                                            Friend friend = Friend.getFriendByIdFromFriendArrayList(playerSnapshot.getKey(), getFriendArrayList());
                                            if (friend == null) {
                                                // A player not found is loaded from users/<id> by a
                                                // listener that stays attached. It adds the player
                                                // to this bet's list once and refreshes the bet
                                                // screen on every change of that record.
                                                mDatabase.child("users").child(playerSnapshot.getKey()).addValueEventListener(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot dataSnapshotUser) {
                                                        Map userMap = (HashMap) dataSnapshotUser.getValue();
                                                        if (userMap != null) {
                                                            boolean isAlreadyIn = false;
                                                            // Comparing ids keeps repeat callbacks of this
                                                            // listener from adding the same player twice.
                                                            for (Friend friend : playerArrayList) {
                                                                if (friend.getId().equals(dataSnapshotUser.getKey())) {
                                                                    isAlreadyIn = true;
                                                                }
                                                            }
                                                            Friend friend = new Friend(dataSnapshotUser.getKey(), (String) userMap.get("username"), (String) userMap.get("picture"), (String) dataSnapshotUser.child("ids").child("oneSignal").getValue(), (Map) userMap.get("notifications"), (Map) userMap.get("statistics"));
                                                            if (!isAlreadyIn) {
                                                                playerArrayList.add(friend);
                                                            }
                                                        }
                                                        betFragment.refresh();
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                                    }
                                                });
                                            } else {
                                                playerArrayList.add(friend);
                                            }
                                            // The pick string is recorded for every player,
                                            // whether or not the player was found yet, keyed by
                                            // user id.
                                            betMap.put(playerSnapshot.getKey(), (String) playerSnapshot.getValue());
                                        }
                                        String[] betMapArray = null;
                                        // Only the current user's own picks set match statuses
                                        // below. An absent or empty string leaves betMapArray null
                                        // and the statuses untouched, and the string is split on
                                        // slashes into one entry per match.
                                        if (betMap.get(mAuth.getCurrentUser().getUid()) != null && betMap.get(mAuth.getCurrentUser().getUid()).length() > 0) {
                                            betMapArray = betMap.get(mAuth.getCurrentUser().getUid()).split("/");
                                        }
                                        for (DataSnapshot match : dataSnapshot.child("matches").getChildren()) {
                                            String matchKey = match.getKey();
                                            // Match keys have the form league-match and are split
                                            // at the first dash: "8-77" gives league "8" and match
                                            // "77".
                                            String leagueIdentifier = matchKey.substring(0, matchKey.indexOf("-"));
                                            String matchIdentifier = matchKey.substring(matchKey.indexOf("-") + 1, matchKey.length());
                                            // The returned Match starts empty and is filled by a
                                            // later single read. It is added to the list and given
                                            // its status now, and its other fields arrive
                                            // afterwards.
                                            Match match1 = getMatchByLeagueIdByMatchId(leagueIdentifier, matchIdentifier, "soccer");
                                            matchArrayList.add(match1);
                                            if (betMapArray != null) {
                                                for (String s : betMapArray) {
                                                    // Each pick entry carries the match id between its
                                                    // first dash and its colon, and the status after the
                                                    // colon. For "L-77:S", "77" matches the match above
                                                    // and "S" goes to Bet.getStatusFromString. Every
                                                    // entry is compared, so if two entries name the same
                                                    // match, the later one wins.
                                                    if (matchIdentifier.equals(s.substring(s.indexOf("-") + 1, s.indexOf(":")))) {
                                                        match1.setStatus(Bet.getStatusFromString(s.substring(s.indexOf(":") + 1, s.length())));
                                                    }
                                                }
                                            }
                                        }

                                        // Players loaded asynchronously above still join this same
                                        // list after the bet is built, so the bet gains them
                                        // later.
                                        Bet newBet = new Bet(betCreationIdentifierRaw, timestamp, betCreationIdentifier, playerArrayList, gain, matchArrayList);

                                        // We set the picks of each player
                                        newBet.setBetMap(betMap);

                                        // We set the bet status
                                        newBet.setStatus((String) bet.get("status"));

                                        // Putting under the bet's key replaces any earlier object
                                        // for it, so repeated callbacks for one bet leave a single
                                        // entry. Insertion order follows the first arrival of each
                                        // key since the last clear.
                                        MainActivity.this.betMap.put(newBet.getKey(), newBet);
                                        betFragment.refresh();
                                        // Gain history is rebuilt after each bet is stored,
                                        // because a history entry is kept only when its bet is
                                        // found in betMap.
                                        initGainHistory();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            }));
                        }
                    } else if (bets.getKey().equals("validated")) {
                        for (DataSnapshot betUniqueSnapshot : bets.getChildren()) {
                            betValidatedArrayList.add(betUniqueSnapshot.getKey());
                        }
                    } else if (bets.getKey().equals("pending")) {
                        noPending = false;
                        for (DataSnapshot betPendingSnapshot : bets.getChildren()) {
                            betPendingArrayList.add(betPendingSnapshot.getKey());
                        }
                        // Only pending keys that do not contain the current user's id are counted.
                        // With keys "u1-a" and "u2-b" for user u1, the badge shows 1.
                        int counter = 0;
                        for (String s : betPendingArrayList) {
                            if (!s.contains(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                counter++;
                            }
                        }
                        Log.d(TAG, "onDataChange: " + counter);
                        badgeBet.setBadgeNumber(counter);

                    } else if (bets.getKey().equals("live")) {
                        for (DataSnapshot betInProgressSnapshot : bets.getChildren()) {
                            betInProgressArrayList.add(betInProgressSnapshot.getKey());
                        }
                    } else if (bets.getKey().equals("finished")) {
                        for (DataSnapshot betFinishedSnapshot : bets.getChildren()) {
                            betFinishedArrayList.add(betFinishedSnapshot.getKey());
                        }
                    } else if (bets.getKey().equals("cancelled")) {
                        for (DataSnapshot betCancelledSnapshot : bets.getChildren()) {
                            betCancelledArrayList.add(betCancelledSnapshot.getKey());
                        }
                    }
                }

                if (noPending) {
                    badgeBet.setBadgeNumber(0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Rebuilds the gain history lists from gains_book/<uid> on every change, through a listener
     * that stays attached. Each entry's key names its bet, either directly or, for a multibet,
     * with an extra dash suffix. An entry is listed only when that bet is already in betMap, which
     * is why initBet calls this method after storing each bet.
     */
    private void initGainHistory() {
        mDatabase.child("gains_book").child(mAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                gainHistoriesLossArrayList.clear();
                gainHistoriesWinArrayList.clear();
                gainHistoriesLossHistoricArrayList.clear();
                gainHistoriesWinHistoricArrayList.clear();
                for (DataSnapshot alphaGainSnapshot : dataSnapshot.getChildren()) {
                    // Only the won_waiting and losses children are read; any other child takes the
                    // empty branch and is skipped.
                    if (!alphaGainSnapshot.getKey().equals("won_waiting") && !alphaGainSnapshot.getKey().equals("losses")) {
                    } else {
                        for (DataSnapshot gainsSnapshot : alphaGainSnapshot.getChildren()) {
                            final GainHistory gainHistoryTmp = new GainHistory(gainsSnapshot.getKey());

                            // Empty gain, filled for a multibet and used as fallback
                            final Gain gain = new Gain();

                            // We get the bet identifier
                            String betIdentifier = gainsSnapshot.getKey();

                            // In the case we are working with a multibet instead, we have to get the real
                            // betIdentifier.

                            if (gainHistoryTmp.isMultiBet()) {
                                // A multibet key ends with an extra dash suffix, which is dropped
                                // here to find the bet: "ab-42-3" gives "ab-42".
                                betIdentifier = gainsSnapshot.getKey().substring(0, gainsSnapshot.getKey().lastIndexOf("-"));
                                for (DataSnapshot multibetSnapshot : gainsSnapshot.getChildren()) {
                                    // counter_part holds the other player's user id. An accepted
                                    // friend with that id is used directly; otherwise the user
                                    // record is loaded, and the profile screen is refreshed once
                                    // the friend is set.
                                    if (multibetSnapshot.getKey().equals("counter_part")) {
                                        for (Friend friend : friendArrayList) {
                                            if (friend.getId().equals(multibetSnapshot.getValue())) {
                                                gainHistoryTmp.setFriend(friend);
                                            }
                                        }
                                        if (gainHistoryTmp.getFriend() == null) {
                                            mDatabase.child("users").child((String) multibetSnapshot.getValue()).addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshotUser) {
                                                    Map userMap = (HashMap) dataSnapshotUser.getValue();
                                                    if (userMap == null) return;
                                                    Friend friend = new Friend(dataSnapshotUser.getKey(), (String) userMap.get("username"), (String) userMap.get("picture"), (String) dataSnapshotUser.child("ids").child("oneSignal").getValue(), (Map) userMap.get("notifications"), (Map) userMap.get("statistics"));
                                                    gainHistoryTmp.setFriend(friend);
                                                    profilFragment.refresh();
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    } else if (multibetSnapshot.getKey().equals("gain_name")) {
                                        String gainName = (String) multibetSnapshot.getValue();
                                        gain.setName(gainName);
                                    } else if (multibetSnapshot.getKey().equals("gain_qty")) {
                                        // gain_qty is read through the Float class, so whole and
                                        // decimal amounts both convert. The shared gain collects
                                        // its name and amount from sibling children in whatever
                                        // order they come.
                                        Float gainQty = 0f;
                                        gainQty = multibetSnapshot.getValue(Float.class);
                                        gain.setAmount(gainQty);
                                    }
                                }
                            } else {
                                // For a single bet, the gain is the bet's own gain. The friend is
                                // the last player in the bet's list whose id is not the current
                                // user's.
                                if (betMap.get(betIdentifier) != null) {
                                    gainHistoryTmp.setGain(betMap.get(betIdentifier).gain);

                                    // we also set the friend here
                                    for (Friend friend : betMap.get(betIdentifier).playerArrayList) {
                                        if (!friend.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                            gainHistoryTmp.setFriend(friend);
                                        }
                                    }

                                }
                            }

                            // Set the bet linked to the historic entry
                            gainHistoryTmp.setBet(betMap.get(betIdentifier));

                            // We set the gain
                            if (gainHistoryTmp.getGain() == null) {
                                gainHistoryTmp.setGain(gain);
                            }
                            if (gainHistoryTmp.getBet() != null) {
                                if (alphaGainSnapshot.getKey().equals("won_waiting")) {
                                    gainHistoriesWinArrayList.add(gainHistoryTmp);

                                } else if (alphaGainSnapshot.getKey().equals("losses")) {
                                    gainHistoriesLossArrayList.add(gainHistoryTmp);
                                } else if (alphaGainSnapshot.getKey().equals("historic_lost")) {
                                    gainHistoriesLossHistoricArrayList.add(gainHistoryTmp);
                                } else if (alphaGainSnapshot.getKey().equals("historic_won")) {
                                    gainHistoriesWinHistoricArrayList.add(gainHistoryTmp);
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Handles the initialization of the data needed for the application.
     *
     * - initSport: initiate the scores information
     * - initUser: add information to the current user
     * - initGain: init all the possibles amount for the gains
     * - initFriend: init the friends and friend requests
     */
    private void initData() {
        // These calls only attach listeners, so their data can arrive in any order. initFriend is
        // the only one that goes further, into initBet and from there into initGainHistory.
        initSport();
        initUser();
        initGain();
        // Without a signed-in user, initUser's dialog closes the app; nothing is loaded for a user.
        if (mAuth.getCurrentUser() != null) initFriend();
    }

    /**
     * Get all the information of the current user
     */
    private void initUser() {

        // We ensure a user is logged in before initiating the user bundle.
        if (mAuth != null && mAuth.getCurrentUser() != null) {
            Log.d(TAG, "initUser: " + mAuth.getCurrentUser().getUid());
            // A single read, so currentUser is set once per onCreate, and later changes to the
            // record are not seen here. Until it answers, getCurrentUser returns null and the
            // friend notifications below are skipped.
            mDatabase.child("users").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Map user = (HashMap) dataSnapshot.getValue();
                    if (user == null) return;
                    boolean dataShare = false;
                    if (user.get("data_share") != null) {
                        dataShare = (Boolean) user.get("data_share");
                    }
                    // data_share is optional and defaults to false. lastcnx is stored as a whole
                    // number and converted to double for the User constructor.
                    currentUser = new User((String) user.get("email"), (String) user.get("country"), (Map) user.get("ids"), (Double) ((Long) user.get("lastcnx")).doubleValue(), (String) user.get("picture"), (String) user.get("provider"), (String) user.get("username"), (String) user.get("version"), dataShare);
                    currentUser.setStatistics((Map) user.get("statistics"));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } else {
            // We invite the user to relaunch the application
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // Shown before the layout is set, because initData runs first in onCreate. Its only
            // button finishes the activity, while initData still goes on to initGain.
            builder.setMessage(R.string.error_message_relaunch_app);
            builder.setPositiveButton(R.string.success_page_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();


        }
    }

    /**
     * Handles the initialization of the main parent category of the scores, the sports.
     * The leagues are read from the sportmonks selection node.
     */
    private void initSport() {
        // Soccer is the only sport added. Its competition list is filled by the callbacks below,
        // and repeated callbacks reuse entries by id instead of adding new ones.
        final Sport sportTmp = new Sport("soccer");
        sportArrayList.add(sportTmp);

        // Get the leagues
        mDatabase.child("sportmonks").child("soccer").child("selection").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // We get only the leagues with up coming matches
                for (final DataSnapshot snapshotId : dataSnapshot.getChildren()) {

                    // Now we check if the league we have has any upcoming matches
                    mDatabase.child("sportmonks").child("soccer").child("last_fixtures").orderByKey().equalTo(snapshotId.getKey()).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Each child of the query is the league's last fixture entry: a string
                            // whose part after its first colon is a time later multiplied by 1000.
                            for (DataSnapshot fixtureSnapshot : snapshot.getChildren()) {
                                String value = (String) fixtureSnapshot.getValue();
                                String timestampRaw = value.substring(value.indexOf(":") + 1);

                                // We check if the fixture has yet to take place
                                Long lastFixture = (long) Float.parseFloat(timestampRaw) * 1000;
                                Long currentTimestamp = System.currentTimeMillis();
                                // The cast applies to the parsed float before the multiplication,
                                // so the value is truncated and then scaled: "a:12.7" gives 12,
                                // then 12000. Only a league whose last fixture is still ahead of
                                // the clock is loaded.
                                if (lastFixture > currentTimestamp) {

                                    // A single read of the league record with that key. Each new
                                    // answer from the outer listeners starts another such read.
                                    mDatabase.child("sportmonks").child("soccer").child("leagues").orderByKey().equalTo(fixtureSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            // for each league we get the basic info
                                            for (DataSnapshot leagueSnapshot : dataSnapshot.getChildren()) {

                                                // The league name is taken from the record, and the
                                                // logo is fetched from storage under the league key.
                                                // Both the success and the failure path build the
                                                // competition, the failure path without a logo URL.
                                                final String leagueName = (String) ((HashMap) leagueSnapshot.getValue()).get("name");
                                                final String leagueKey = leagueSnapshot.getKey();
                                                storage.getReferenceFromUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/competitions_sm_soccer%2F" + leagueKey + ".png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                    @Override
                                                    public void onSuccess(Uri uri) {
                                                        Competition competition = new Competition(leagueName, uri.toString(), leagueKey);
                                                        // An existing competition with the same id takes the
                                                        // new one's place, so repeated callbacks update a
                                                        // single object and the contains check below adds it
                                                        // only once.
                                                        for (Competition c : sportTmp.getCompetitionArrayList()) {
                                                            if (competition.id.equals(c.id)) {
                                                                competition = c;
                                                            }
                                                        }

                                                        competitionFragment.updateFragment();
                                                        // Matches are reloaded into this competition on
                                                        // every callback. getMatchByLeagueId clears the list
                                                        // before refilling it, so the list does not collect
                                                        // duplicates.
                                                        getMatchByLeagueId(competition.id, sportTmp.name, competition);
                                                        if (!sportTmp.getCompetitionArrayList().contains(competition)) {
                                                            sportTmp.getCompetitionArrayList().add(competition);
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception exception) {
                                                        // Same steps as the success path, with a null logo
                                                        // URL.
                                                        Competition competition = new Competition(leagueName, null, leagueKey);
                                                        for (Competition c : sportTmp.getCompetitionArrayList()) {
                                                            if (competition.id.equals(c.id)) {
                                                                competition = c;
                                                            }
                                                        }

                                                        competitionFragment.updateFragment();
                                                        getMatchByLeagueId(competition.id, sportTmp.name, competition);
                                                        if (!sportTmp.getCompetitionArrayList().contains(competition)) {
                                                            sportTmp.getCompetitionArrayList().add(competition);
                                                        }
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
                // The first league selection shows the competitions screen, if the activity is
                // running; later changes leave the screen the user is on.
                if (getFragmentManager().findFragmentById(R.id.content) == null) setFragment(competitionFragment, "competitionFragment");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Initializes all the possible gains and their info for our bets.
     */
    private void initGain() {
        // A single read of the gains whose isActive is true. Each non-cash gain becomes one entry
        // with its displayOrder. The cash gain instead yields one entry per key of its amounts
        // child, numbered by position: keys "5" and "10" give amounts 5 and 10 with orders 0 and
        // 1.
        mDatabase.child("gains").orderByChild("isActive").equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot gainSnapshot : dataSnapshot.getChildren()) {
                    if (!gainSnapshot.getKey().equals("cash")) {
                        Gain gain = new Gain(gainSnapshot.getKey(), ((Long) gainSnapshot.child("displayOrder").getValue()).intValue());
                        gainArrayList.add(gain);
                    } else {
                        int displayOrder = 0;
                        for (DataSnapshot cashSnapshot : gainSnapshot.child("amounts").getChildren()) {
                            // Each amount key is parsed as an integer, so amounts are whole
                            // numbers.
                            Gain gain = new Gain(gainSnapshot.getKey(), displayOrder, Integer.parseInt(cashSnapshot.getKey()));
                            virtualCashArrayList.add(gain);
                            displayOrder++;
                        }
                    }
                }
                // Only the non-cash list is sorted, by Gain's own ordering; the cash list keeps
                // the order of its keys.
                Collections.sort(gainArrayList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads the friends and pending friend requests of the current user, then the bets.
     */
    private void initFriend() {
        // A listener that stays attached to friends/<uid>. Each change replaces the friend lists
        // and the status map with new instances, so a reference obtained earlier through a getter
        // keeps the previous contents. The callbacks below write through the fields, so a late
        // answer lands in the newest list.
        mDatabase.child("friends").child(mAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                nbFriendWaiting = 0;
                friendWaitingArrayList = new ArrayList<>();
                friendArrayList = new ArrayList<>();
                globalFriendMap = new HashMap<>();
                for (final DataSnapshot friendSnapshot : dataSnapshot.getChildren()) {
                    Map friendKeyMap = (HashMap) friendSnapshot.getValue();
                    // The status is recorded even when it is null, so globalFriendMap has every
                    // child key; only entries with a status go on to the lists.
                    globalFriendMap.put(friendSnapshot.getKey(), (String) friendKeyMap.get("status"));
                    if (friendKeyMap.get("status") == null) continue;
                    // we create a list of all pending and waiting requests
                    if (friendKeyMap.get("status").equals(Friend.statusFriend.PENDING.toString())) {
                        // Counted as soon as the status is seen, so the badge number is set before
                        // the user reads below answer.
                        nbFriendWaiting++;
                        // A single read: this snapshot's list gets each request once.
                        mDatabase.child("users").child(friendSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                Map userKeyMap = (HashMap) dataSnapshot.getValue();
                                if (userKeyMap == null) return;
                                Friend friend = new Friend(friendSnapshot.getKey(), (String) userKeyMap.get("username"), (String) userKeyMap.get("picture"), (String) dataSnapshot.child("ids").child("oneSignal").getValue(), (Map) userKeyMap.get("notifications"), (Map) userKeyMap.get("statistics"));
                                friendWaitingArrayList.add(friend);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                    // We create an array of all accepted friend requests
                    if (friendKeyMap.get("status").equals(Friend.statusFriend.ACCEPTED.toString())) {
                        mDatabase.child("users").child(friendSnapshot.getKey()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                Map userKeyMap = (HashMap) dataSnapshot.getValue();
                                if(userKeyMap == null) return;
                                Friend friend = new Friend(friendSnapshot.getKey(), (String) userKeyMap.get("username"), (String) userKeyMap.get("picture"), (String) dataSnapshot.child("ids").child("oneSignal").getValue(), (Map) userKeyMap.get("notifications"), (Map) userKeyMap.get("statistics"));
                                // An earlier object with the same id is replaced by the new one,
                                // which moves it to the end of the list. Returning right after the
                                // removal ends the loop before the iterator can detect the change.
                                for (Friend f : friendArrayList) {
                                    if (f.getId().equals(friend.getId())) {
                                        friendArrayList.remove(f);
                                        friendArrayList.add(friend);
                                        return;
                                    }
                                }
                                friendArrayList.add(friend);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }
                // Called on every friend change, after the user reads have started but possibly
                // before they answer, so bets may look up players in a friend list that is still
                // filling. initBet detaches its own earlier listeners.
                initBet();
                badgeFriend.setBadgeNumber(nbFriendWaiting);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /*
     * Returns a match base on its league ID and match ID.
     */
    public Match getMatchByLeagueIdByMatchId(String leagueid, String matchID, String sport) {
        // Returns a Match before the read of fixtures/<league>/<match> answers. The caller holds
        // an object that gains its fields when the read answers, or stays empty if the fixture is
        // missing.
        final Match m = new Match();
        mDatabase.child("sportmonks").child(sport).child("fixtures").child(leagueid).child(matchID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map matchMap = (HashMap) dataSnapshot.getValue();
                if (matchMap == null) return;
                Map time = (HashMap) matchMap.get("time");
                Map scores = (HashMap) matchMap.get("scores");
                // The start is the fixture's starting_at timestamp, the same value that
                // getMatchByLeagueId multiplies by 1000 before comparing it with the clock.
                Long start = (Long) ((HashMap) time.get("starting_at")).get("timestamp");
                m.setLeagueID(leagueid);
                m.setTimestamp(start);
                m.setId(matchID);

                // Scores are optional; without them, the four score fields keep the values Match
                // starts with.
                if (scores != null) {
                    m.setLocalteamPenScore((Long) scores.get("localteam_pen_score"));
                    m.setLocalteamScore((Long) scores.get("localteam_score"));
                    m.setVisitorteamPenScore((Long) scores.get("visitorteam_pen_score"));
                    m.setVisitorteamScore((Long) scores.get("visitorteam_score"));
                }

                // we add a the team information if not already existing in the map of teams
                String visiteurId = matchMap.get("visitorteam_id").toString();
                if (teamsMap.get(visiteurId) == null) {
                    teamsMap.put(visiteurId, new Team(visiteurId));
                }

                // we add a the team information if not already existing in the map of teams
                String hoteId = matchMap.get("localteam_id").toString();
                if (teamsMap.get(hoteId) == null) {
                    teamsMap.put(hoteId, new Team(hoteId));
                }

                // we add the home and away team to the match
                m.setVisitorTeam(teamsMap.get(visiteurId));
                m.setLocalTeam(teamsMap.get(hoteId));

                // The status string must equal the name of a Match.TimeStatus constant, as valueOf
                // requires. A missing status leaves the time status unset.
                String status = (String) time.get("status");
                if (status != null) {
                    m.setTimeStatus(Match.TimeStatus.valueOf(status));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return m;
    }


    /*
     * Get the upcoming matchs per league and add them to the competition
     */
    public void getMatchByLeagueId(String leagueId, String sport, final Competition competition) {
        // A single read of every fixture of one league. The competition's match list is cleared
        // first, then only fixtures starting after now are added, in key order.
        mDatabase.child("sportmonks").child(sport).child("fixtures").child(leagueId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                competition.getMatchArrayList().clear();
                for (DataSnapshot matchSnapshot : dataSnapshot.getChildren()) {
                    Map matchMap = (HashMap) matchSnapshot.getValue();

                    Map time = (HashMap) matchMap.get("time");
                    Map startingAt = (HashMap) time.get("starting_at");
                    final String mId = matchSnapshot.getKey();
                    final Long start = (Long) startingAt.get("timestamp");
                    long currentTimestamp = System.currentTimeMillis();

                    // we keep only the matches that haven't started yet
                    if (start * 1000 > currentTimestamp) {
                        Match m = new Match(mId, start, competition.id);

                        // we add a the team information if not already existing in the map of teams
                        String visiteurId = matchMap.get("visitorteam_id").toString();
                        if (teamsMap.get(visiteurId) == null) {
                            teamsMap.put(visiteurId, new Team(visiteurId));
                        }

                        // we add a the team information if not already existing in the map of teams
                        String hoteId = matchMap.get("localteam_id").toString();
                        if (teamsMap.get(hoteId) == null) {
                            teamsMap.put(hoteId, new Team(hoteId));
                        }

                        // we add the home and away team to the match
                        m.setVisitorTeam(teamsMap.get(visiteurId));
                        m.setLocalTeam(teamsMap.get(hoteId));

                        String status = (String) time.get("status");
                        if (status != null) {
                            m.setTimeStatus(Match.TimeStatus.valueOf(status));
                        }
                        competition.getMatchArrayList().add(m);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Transparently sets the fragment on the page.
     * Adds the fragment if the container is empty, replaces the current one otherwise.
     *
     * @param fragment      - The fragment we wish to impose within the Main Activity.
     * @param fragmentTitle - The tag of the fragment.
     */
    public void setFragment(final Fragment fragment, final String fragmentTitle) {
        // Each call adds an entry to the back stack, so back returns through earlier screens. A
        // transaction built while the activity is not running is never committed, and the screen
        // then stays as it is.
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        if (this.getFragmentManager().findFragmentById(R.id.content) == null) {
            fragmentTransaction.add(R.id.content, fragment, fragmentTitle);
        } else {
            fragmentTransaction.replace(R.id.content, fragment, fragmentTitle);
        }
        fragmentTransaction.addToBackStack(null);
        if (isRunning) {
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returns true for every item, handled or not, so the selected item is shown as selected.
        switch (item.getItemId()) {
            case R.id.action_matches:
                setFragment(competitionFragment, "competitionFragment");
                break;
            case R.id.action_profil:
                setFragment(profilFragment, "profilFragment");
                break;
            case R.id.action_bets:
                setFragment(betFragment, "betFragment");
                break;
            case R.id.action_friends:
                setFragment(friendFragment, "friendFragment");
                break;
            default:
        }

        return true;
    }

    public ArrayList<Sport> getSportArrayList() {
        return sportArrayList;
    }

    public void launchBet() {
        // Position 1 is the bets tab, the one that carries the bet badge.
        bottomNavigationView.setCurrentItem(1);
        setFragment(betFragment, "betFragment");
    }

    public void launchCompetition() {
        bottomNavigationView.setCurrentItem(0);
        setFragment(competitionFragment, "competitionFragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button acts as back, which pops fragments that setFragment
                // added to the back stack.
                super.onBackPressed();
                return true;
            case R.id.action_add_friend:
                setFragment(addFriendFragment, "addFriendFragment");
                break;
            case R.id.action_settings:
                setFragment(settingsFragment, "settingsFragment");
                break;
        }
        // Handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /***
     * Helper method that adds the friendship hierarchy to the current authenticated user.
     * This ensures a particular friend request is both received and sent by the concerned parties.
     *
     * @param friendByid The friend to whom we send this request.
     */
    public void addFriendById(final Friend friendByid) {

        // We request this friend for the current user
        mDatabase.child("friends").child(mAuth.getCurrentUser().getUid()).child(friendByid.getId()).setValue(friendByid);

        // We send a notification to the user we are inviting as friend
        JSONObject notificationContent;
        try {
            // A notification is sent only when the invited user has friend notifications turned
            // on and the user's own record, whose name it gives, has loaded. It is addressed by
            // their OneSignal id.
            if (friendByid.notifications.get("friends") && getCurrentUser() != null) {

                JSONObject contents = new JSONObject();
                contents.put("en", getString(R.string.notif_ia_friendnew, getCurrentUser().username));
                notificationContent = new JSONObject();
                notificationContent.put("contents", contents);
                notificationContent.put("include_player_ids", new JSONArray().put(friendByid.getOneSignalID()));
                // Posted with no response handler, so a failed send is not reported here.
                OneSignal.postNotification(notificationContent, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        YallaAnalytics.hasSentFriendRequest();

        // We get the information of the current user
        mDatabase.child("users").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the statistics child of the current user's record is used to build the
                // entry written into the invitee's node.
                HashMap userMap = (HashMap) dataSnapshot.child("statistics").getValue();
                Friend friendOrigin = new Friend(userMap);

                // We indicate it's an invite
                friendOrigin.setStatus(Friend.statusFriend.PENDING.toString());
                // We add the current user as waiting for the requested friend approval
                mDatabase.child("friends").child(friendByid.getId()).child(mAuth.getCurrentUser().getUid()).setValue(friendOrigin);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Marks the friendship as ACCEPTED in both users' nodes, then sends a OneSignal notification
     * to the friend when they allow friend notifications and the current user's record has loaded,
     * since the message needs its name. Only the status child is written on each side, so other
     * stored fields are kept.
     */
    public void acceptFriendById(final Friend friendByid) {
        // We mark the friendship as accepted on both sides
        mDatabase.child("friends").child(mAuth.getCurrentUser().getUid()).child(friendByid.getId()).child("status").setValue(Friend.statusFriend.ACCEPTED.toString());
        mDatabase.child("friends").child(friendByid.getId()).child(mAuth.getCurrentUser().getUid()).child("status").setValue(Friend.statusFriend.ACCEPTED.toString());
        JSONObject notification_content = null;
        try {
            if (friendByid.notifications.get("friends")) {
                if (getCurrentUser() != null) {
                    JSONObject contents = new JSONObject();
                    contents.put("en", getString(R.string.notif_ia_friendaccepted, getCurrentUser().username));
                    notification_content = new JSONObject();
                    notification_content.put("contents", contents);
                    notification_content.put("include_player_ids", new JSONArray().put(friendByid.getOneSignalID()));
                    OneSignal.postNotification(notification_content, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YallaAnalytics.hasAcceptedFriendRequest();
    }

    public User getCurrentUser() {
        return currentUser;
    }


    private static final String ONBOARDING = "onboarding";

    @Override
    public void notificationReceived(OSNotification notification) {

        // Only logs the body; a received notification changes no data and no screen here.
        Log.d(TAG, "notificationReceived: " + notification.payload.body);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1 for request code 420 opens a new add-friend screen on tab 2. isRunning is
        // set here because this callback runs before onResume; without it, setFragment would not
        // commit.
        if (requestCode == 420 && resultCode == 1) {
            isRunning = true;
            bottomNavigationView.setCurrentItem(2);
            // A fresh instance with no tag, unlike the reused addFriendFragment that the options
            // menu shows.
            setFragment(new AddFriendFragment(), null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, setFragment skips its commit until onResume sets the flag again.
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }
}
