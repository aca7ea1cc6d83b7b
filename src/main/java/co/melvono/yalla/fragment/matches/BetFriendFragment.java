/*
 * Lets the user pick the friends a bet is sent to, then saves that bet to Firebase Realtime
 * Database and notifies the chosen friends. The caller must hand over the bet with setBet before
 * the fragment starts, because onStart and onResume read its gain name to choose the check
 * listener. A cash bet accepts any number of friends, and any other gain accepts just one. Both
 * listeners feed the shared friendArrayList and slide a confirmation panel in or out. A click on
 * that panel opens PmuFragment and runs createBet, which writes the bet under several database
 * paths and sends a OneSignal push.
 */
package co.melvono.yalla.fragment.matches;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.matches.FriendListCheckAdapter;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Match;
import co.melvono.yalla.util.Utils;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab callbacks for its single tab, whose handlers are empty, and handles clicks on
 * the confirmation panel.
 */
public class BetFriendFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private Context mCtx;
    private TabLayout tabs;
    /**
     * Panel-hidden list height, captured on the first show() call; zero means not yet measured.
     */
    private int minHeight = 0;
    private RecyclerView recyclerView;
    private ConstraintLayout constraintLayout;
    private Bet bet;
    private FriendListCheckAdapter adapter;
    private FirebaseDatabase mDatabase;
    private ArrayList<Match> matchArrayList;
    private ArrayList<Friend> friendArrayList = new ArrayList<>();

    /**
     * Measures the gap on first use and slides the panel only while the list still has that gap.
     * Example: a list of 1000 px and a panel of 150 px give minHeight 850, so the first show()
     * slides the panel up by 150 px. If the list height has changed since, the difference no
     * longer equals 850 and the call does nothing.
     */
    private void show() {
        if (minHeight == 0) minHeight = recyclerView.getHeight() - constraintLayout.getHeight();

        if (recyclerView.getHeight() - constraintLayout.getHeight() == minHeight) {
            constraintLayout.animate().translationYBy(-constraintLayout.getHeight()).setDuration(500).start();
            Utils.animateHeight(recyclerView, constraintLayout.getHeight());
        }
    }

    /**
     * Reverses show(): moves the panel down by its own height and makes the list that much taller
     * at once. The cast requires the list's parent to be a RelativeLayout.
     */
    private void hide() {
        constraintLayout.animate().translationYBy(constraintLayout.getHeight()).setDuration(500).start();
        int newHeight = recyclerView.getHeight() + constraintLayout.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        params.height = newHeight;
        recyclerView.setLayoutParams(params);
    }

    public void setMatchArrayList(ArrayList<Match> matchArrayList) {
        this.matchArrayList = matchArrayList;
    }

    /**
     * Single-pick listener used for non-cash gains. Returning false refuses the check, so once one
     * friend is held every further pick is rejected until that friend is unchecked.
     */
    FriendListCheckAdapter.OnFriendCheckListener friendCheckListener = new FriendListCheckAdapter.OnFriendCheckListener() {
        @Override
        public boolean onFriendCheck(Friend friend, boolean animate) {
            if (friendArrayList.size() == 1) {
                return false;
            }
            friendArrayList.add(friend);
            if (animate) {
                show();
            }
            return true;
        }

        @Override
        public void onFriendUncheck(Friend friend, boolean animate) {
            friendArrayList.remove(friend);
            // The panel is hidden only when the last friend is removed and the adapter asks for
            // animation.
            if (friendArrayList.size() == 0 && animate) {
                hide();
            }
        }
    };

    /**
     * Multi-pick listener used for cash bets. It accepts every pick and slides the panel in only
     * on the transition from zero to one friend.
     */
    FriendListCheckAdapter.OnFriendCheckListener friendMultiCheckListener = new FriendListCheckAdapter.OnFriendCheckListener() {
        @Override
        public boolean onFriendCheck(Friend friend, boolean animate) {
            friendArrayList.add(friend);
            if (animate && friendArrayList.size() == 1) {
                show();
            }
            return true;
        }

        @Override
        public void onFriendUncheck(Friend friend, boolean animate) {
            friendArrayList.remove(friend);
            if (friendArrayList.size() == 0 && animate) {
                hide();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bet_friend, container, false);
        mDatabase = FirebaseDatabase.getInstance();

        // A missing bet or a gain named "cash" gives the money-stake title. Any other gain name
        // gives the fun-stake title.
        int titleId = bet == null || bet.getGain().getName().equals("cash") ? R.string.pick_friends_title_money_stake : R.string.pick_friends_title_fun_stake;

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(titleId));

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.addOnTabSelectedListener(this);

        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.friends_by_name)));

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        constraintLayout = (ConstraintLayout) view.findViewById(R.id.green_pop);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCtx);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Tapping the panel is the only way to reach createBet, through onClick.
        constraintLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt over the activity's friend list each time the fragment starts or
        // resumes. The gain name picks which check listener it reports to.
        if (bet.getGain().getName().equals("cash")) {
            adapter = new FriendListCheckAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, ((MainActivity) getActivity()), friendMultiCheckListener);
        } else {
            adapter = new FriendListCheckAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, ((MainActivity) getActivity()), friendCheckListener);
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bet.getGain().getName().equals("cash")) {
            adapter = new FriendListCheckAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, ((MainActivity) getActivity()), friendMultiCheckListener);
        } else {
            adapter = new FriendListCheckAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, ((MainActivity) getActivity()), friendCheckListener);
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views are ignored. The success dialog is shown before the bet is
        // written.
        if (v.equals(constraintLayout)) {
            PmuFragment fragment = PmuFragment.newInstance();
            fragment.show(getFragmentManager(), null);

            YallaAnalytics.hasDisplaySuccessPage();

            createBet();
        }
    }

    /**
     * Writes the bet in one fixed order: the full record, the creator's index entries, each other
     * player's pending entries, the manager's date range, then the push. The match list must not
     * be empty, because its first and last entries give the date range.
     */
    private void createBet() {
        bet.setPlayerArrayList(friendArrayList);
        // toMap() is written before the match statuses are reset below, so the stored record keeps
        // the statuses as they were.
        mDatabase.getReference().child("bets").child("all").child(bet.getKey()).setValue(bet.toMap());

        Map<String, Object> myBets = new HashMap<>();
        myBets.put(bet.getKey(), true);

        mDatabase.getReference().child("bets").child("users").child(bet.getUid()).child("all").child(bet.getKey()).setValue(true);
        // The creator's own copy is filed as validated, while invited friends get theirs under
        // pending.
        mDatabase.getReference().child("bets").child("users").child(bet.getUid()).child("VALIDATED".toLowerCase()).child(bet.getKey()).setValue(true);

        for (Friend f : friendArrayList) {
            // Skips the creator if they are also in the list, so they are never filed as pending.
            if (!f.getId().equals(bet.getUid())) {
                mDatabase.getReference().child("bets").child("users").child(f.getId()).child("all").child(bet.getKey()).setValue(true);
                mDatabase.getReference().child("bets").child("users").child(f.getId()).child("PENDING".toLowerCase()).child(bet.getKey()).setValue(true);
            }
        }

        for (Match m : bet.matchArrayList) {
            // Resets every match of the bet to the Null status once the record has been saved.
            m.setStatus(Match.Status.Null);
        }
        Map<String, Object> betStart = new HashMap<>();
        betStart.put("firstDate", bet.matchArrayList.get(0).getTimestamp());
        betStart.put("lastDate", bet.matchArrayList.get(bet.matchArrayList.size() - 1).getTimestamp());

        mDatabase.getReference().child("manager_data").child("bets_pending").child(bet.getKey()).setValue(betStart);

        try {
            String ids = "";
            // Collects the OneSignal id of every player except the signed-in user whose "bets"
            // notification flag is true, each followed by a comma.
            for (Friend u : bet.getPlayerArrayList()){
                if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(u.getId())){
                    if (u.notifications.get("bets")) {
                        ids += u.getOneSignalID() + ",";
                    }
                }
            }

            // Example: "a,b," is trimmed to "a,b" and split into ["a","b"] for include_player_ids.
            // An empty string means nobody to notify, so nothing is posted.
            if (ids.length() > 0){
                // Strips the trailing comma before the ids are sent.
                ids = ids.substring(0, ids.length() - 1);

                String newIds = ids;
                try {
                    JSONObject content = new JSONObject();
                    content.put("contents", new JSONObject().put("en", getActivity().getString(R.string.notif_ia_betnew, ((MainActivity) getActivity()).getCurrentUser().username)));
                    content.put("include_player_ids", new JSONArray(Arrays.asList(newIds.split(","))));
                    OneSignal.postNotification(content, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e){
            // notification failures are ignored
        }

        // Runs whether or not the notification step threw, because the catch above swallows its
        // exceptions.
        YallaAnalytics.hasSentBet(bet);
    }

    /**
     * Adds the fragment to the content container when it is empty and replaces the current one
     * otherwise. The transaction goes on the back stack so Back returns here.
     */
    public void setFragment(Fragment fragment, String fragmentName) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentById(R.id.content) == null) {
            fragmentTransaction.add(R.id.content, fragment, fragmentName);
        } else {
            fragmentTransaction.replace(R.id.content, fragment, fragmentName);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void setBet(Bet bet) {
        this.bet = bet;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
