/*
 * Shows the balances between the current user and one friend under two tabs, gains and losses.
 * setFriend must be called before the view is created, because the title and the aggregation both
 * read the friend. Selecting a tab, which onStart replays for the current tab, does three things.
 * It takes MainActivity's win or loss history list, sets isGain, and rebuilds two BalanceAdapters
 * over the friend's aggregated entries. Tapping an aggregated row filters the history to that gain
 * name and this friend and opens a BalanceDetailFragment with the subset and the current isGain.
 */
package co.melvono.yalla.fragment.profil;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.profil.BalanceAdapter;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.GainHistory;

import java.util.ArrayList;

public class BalanceVsFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private BalanceAdapter adapterCash;
    private BalanceAdapter adapterGain;

    private Context mCtx;

    private RecyclerView recyclerViewCash;
    private RecyclerView recyclerViewGain;
    /**
     * Replaced with MainActivity's win or loss list on each tab selection; the row click handler
     * filters this list.
     */
    private ArrayList<GainHistory> historyArrayList;
    private TabLayout tabs;
    private Friend friend;
    /**
     * True while the gains tab is active; passed to both adapters and to the detail screen.
     */
    private boolean isGain = true;

    /**
     * Tab tags; onTabSelected compares the selected tag to GAIN_TAG, so any other tag is treated
     * as losses.
     */
    private static final String GAIN_TAG = "gains";
    private static final String LOSSE_TAG = "losses";

    BalanceAdapter.OnBalanceClickListener onBalanceClickListener = new BalanceAdapter.OnBalanceClickListener() {
        @Override
        public void onBalanceClick(String gain) {
            ArrayList<GainHistory> historyByGainArrayList = new ArrayList<>();
            BalanceDetailFragment balanceDetailFragment = new BalanceDetailFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            // gain le mien / perte le siens
            for (GainHistory history:historyArrayList) {
                // Keeps entries whose gain name matches the tapped row and whose friend is this
                // fragment's friend. For example, with histories (Pizza, A), (Pizza, B) and (Beer,
                // A), viewing friend A and tapping Pizza keeps only the first.
                if (gain.equals(history.getGain().getName()) && friend.getId().equals(history.getFriend().getId())) {
                    historyByGainArrayList.add(history);
                }
            }
            balanceDetailFragment.setHistoryByGainArrayList(historyByGainArrayList);
            // The detail screen receives the active tab's flag so its adapter matches the gains or
            // losses view.
            balanceDetailFragment.setIsGain(isGain);

            // Adds when the content container is empty and replaces otherwise, keeping this screen
            // on the back stack.
            if (getFragmentManager().findFragmentById(R.id.content) == null ) {
                fragmentTransaction.add(R.id.content, balanceDetailFragment, "balanceDetail");
            } else {
                fragmentTransaction.replace(R.id.content, balanceDetailFragment, "balanceDetail");
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // INIT
        View v = inflater.inflate(R.layout.fragment_balance_vs, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.balances_title, friend.getUsername()));
        setHasOptionsMenu(true);

        tabs = (TabLayout) v.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Registered before the tabs exist, so adding the first tab triggers onTabSelected while
        // the RecyclerViews are still null; the guard there skips that call, and onStart performs
        // the first load.
        tabs.addOnTabSelectedListener(this);
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.gains_tab)).setTag(GAIN_TAG));
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.losses_tab)).setTag(LOSSE_TAG));

        recyclerViewCash = (RecyclerView) v.findViewById(R.id.recycler_view_cash);
        recyclerViewGain = (RecyclerView) v.findViewById(R.id.recycler_view_gain);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mCtx);
        recyclerViewCash.setLayoutManager(mLayoutManager);
        recyclerViewCash.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(mCtx);
        recyclerViewGain.setLayoutManager(mLayoutManager2);
        recyclerViewGain.setItemAnimator(new DefaultItemAnimator());

        return v;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Skips selections that arrive before onCreateView has looked up both RecyclerViews.
        if (recyclerViewCash != null && recyclerViewGain != null) {
            if (GAIN_TAG.equals(tab.getTag().toString())) {
                historyArrayList = ((MainActivity)mCtx).getGainHistoriesWinArrayList();
                isGain = true;
            } else {
                historyArrayList = ((MainActivity)mCtx).getGainHistoriesLossArrayList();
                isGain = false;
            }
            // Passes the field just set, so the aggregation flag and the adapter flag always agree
            // on this path.
            refreshAdapter(isGain);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart reloads the list of the tab that is showing.
        onTabSelected(tabs.getTabAt(tabs.getSelectedTabPosition()));
    }

    /**
     * Computes the friend's aggregate twice from the same history list, once per adapter. The cash
     * adapter receives true and the gain adapter false as the third argument. The isWon parameter
     * drives the aggregation, while the isGain field goes to the constructors.
     */
    private void refreshAdapter(boolean isWon) {
        adapterCash = new BalanceAdapter(mCtx,
                GainHistory.getAggregateListOfGainFromFriend(friend, historyArrayList, isWon),
                true, isGain, onBalanceClickListener);
        adapterGain = new BalanceAdapter(mCtx,
                GainHistory.getAggregateListOfGainFromFriend(friend, historyArrayList, isWon),
                false, isGain, onBalanceClickListener);
        recyclerViewGain.setAdapter(adapterGain);
        recyclerViewCash.setAdapter(adapterCash);
        adapterGain.notifyDataSetChanged();
        adapterCash.notifyDataSetChanged();
    }
}
