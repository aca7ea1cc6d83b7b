/*
 * Lists the user's bets in a scrolling list filtered by one of five tabs, and shows an empty view
 * with a button that launches a competition when the filter matches nothing. The bet data lives in
 * MainActivity as a map keyed by bet key, plus one list of keys per status. Each tab selection
 * builds a new BetAdapter, either over the whole map or over a LinkedHashMap of only the keys in
 * that status list. refresh reruns the selected tab's handler and is called from onStart and
 * onResume. Tapping a bet or the info menu item puts a detail or info fragment into R.id.content
 * on the back stack.
 */
package co.melvono.yalla.fragment.bets;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.bets.BetAdapter;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.util.EmptyView;

import java.util.LinkedHashMap;

public class BetFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private static final String TAG = "BetFragment";

    private TabLayout tabs;
    private RecyclerView betRecyclerView;
    private Context mCtx;
    private BetAdapter betAdapter;
    private EmptyView empty;

    /**
     * Opens the detail screen for the tapped bet; the bet is passed with setBet before the
     * transaction is committed.
     */
    BetAdapter.OnBetClickListener betClickListener = new BetAdapter.OnBetClickListener() {
        @Override
        public void onBetClick(Bet bet) {
            BetDetailFragment detailFragment = new BetDetailFragment();
            detailFragment.setBet(bet);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content);

            // An empty container gets an add, an occupied one a replace, so exactly one fragment
            // ends up in R.id.content; addToBackStack lets back return to the list.
            if (currentFragment == null) {
                transaction.add(R.id.content, detailFragment, "betDetail");
            } else {
                transaction.replace(R.id.content, detailFragment, "betDetail");
            }

            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bet_info, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the info item opens a screen here; every item, handled or not, still goes on to the
        // superclass.
        if (item.getItemId() == R.id.action_bet_info) {
            BetInfoFragment betInfoFragment = new BetInfoFragment();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment currentFragment = getFragmentManager().findFragmentById(R.id.content);

            if (currentFragment == null) {
                transaction.add(R.id.content, betInfoFragment, "fragmentFriendRequest");
            } else {
                transaction.replace(R.id.content, betInfoFragment, "fragmentFriendRequest");
            }

            transaction.addToBackStack(null);
            transaction.commit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bet, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.bets_title));
        // Without this, onCreateOptionsMenu is not called and the info item never appears.
        setHasOptionsMenu(true);

        empty = (EmptyView) view.findViewById(R.id.empty);

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is registered before the tabs are added. Adding the first tab to an empty
        // TabLayout selects it and calls onTabSelected while betRecyclerView is still null, so
        // that call returns at once and the list is filled later by refresh.
        tabs.addOnTabSelectedListener(this);

        // The tags are the keys onTabSelected matches on; the tab positions 0 to 4 are all,
        // pending, confirmed, in_progress and finished.
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.bets_all_filter)).setTag("all"));
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.bets_pending_filter)).setTag("pending"));
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.bets_validated_filter)).setTag("confirmed"));
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.bets_inProgress_filter)).setTag("in_progress"));
        tabs.addTab(tabs.newTab().setText(getActivity().getString(R.string.bets_finished_filter)).setTag("finished"));

        betRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        betRecyclerView.setLayoutManager(llm);
        betRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The empty view's button hands off to the activity so the user can start a competition
        // when there are no bets to show.
        empty.getSubmit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).launchCompetition();
            }
        });

        return view;
    }

    /**
     * Shows the bets of the selected tab. Does nothing before attach or while the activity has no
     * map yet.
     */
    public void refresh() {
        if (getActivity() != null && ((MainActivity) getActivity()).getBetMap() != null) {
            // The tab currently selected is looked up by its index, so the filter the user chose
            // stays in place across a refresh.
            onTabSelected(tabs.getTabAt(tabs.getSelectedTabPosition()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both onStart and onResume refresh, so the list is rebuilt from the activity's current
        // data each time the fragment becomes visible.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for building adapters in onTabSelected.
        this.mCtx = context;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This guards calls made before onCreateView has found the list, such as the one triggered
        // by the first addTab.
        if (betRecyclerView == null) {
            return;
        }

        if (tab.getTag().equals("all")) {
            // The "all" tab hands the activity's map itself to the adapter, while the other tabs
            // build a filtered map.
            betAdapter = new BetAdapter(mCtx, ((MainActivity) getActivity()).getBetMap(), betClickListener);
            betRecyclerView.setAdapter(betAdapter);
            betAdapter.notifyDataSetChanged();
        } else if (tab.getTag().equals("pending")) {

            // A LinkedHashMap keeps the order of the key list: for the keys [b3, b1], b3 shows
            // first, and a key repeated in the list appears once.
            LinkedHashMap<String, Bet> betFiltered = new LinkedHashMap<>();

            for (String betPending : ((MainActivity) getActivity()).getBetPendingArrayList()) {
                betFiltered.put(betPending, ((MainActivity) getActivity()).getBetMap().get(betPending));
            }

            betAdapter = new BetAdapter(mCtx, betFiltered, betClickListener);
            betRecyclerView.setAdapter(betAdapter);
            betAdapter.notifyDataSetChanged();
        } else if (tab.getTag().equals("confirmed")) {

            // The "confirmed" tab is filled from the activity's validated list.
            LinkedHashMap<String, Bet> betFiltered = new LinkedHashMap<>();

            for (String betValidated : ((MainActivity) getActivity()).getBetValidatedArrayList()) {
                betFiltered.put(betValidated, ((MainActivity) getActivity()).getBetMap().get(betValidated));
            }

            betAdapter = new BetAdapter(mCtx, betFiltered, betClickListener);
            betRecyclerView.setAdapter(betAdapter);
            betAdapter.notifyDataSetChanged();
        } else if (tab.getTag().equals("in_progress")) {

            LinkedHashMap<String, Bet> betFiltered = new LinkedHashMap<>();

            for (String betInProgress : ((MainActivity) getActivity()).getBetInProgressArrayList()) {
                betFiltered.put(betInProgress, ((MainActivity) getActivity()).getBetMap().get(betInProgress));
            }

            betAdapter = new BetAdapter(mCtx, betFiltered, betClickListener);
            betRecyclerView.setAdapter(betAdapter);
            betAdapter.notifyDataSetChanged();
        } else if (tab.getTag().equals("finished")) {

            LinkedHashMap<String, Bet> betFiltered = new LinkedHashMap<>();

            for (String betFinished : ((MainActivity) getActivity()).getBetFinishedArrayList()) {
                betFiltered.put(betFinished, ((MainActivity) getActivity()).getBetMap().get(betFinished));
            }

            betAdapter = new BetAdapter(mCtx, betFiltered, betClickListener);
            betRecyclerView.setAdapter(betAdapter);
            betAdapter.notifyDataSetChanged();
        }
        // Shows either the selected tab's bets or the empty view, never both.
        if (betAdapter.getItemCount() > 0) {
            empty.setVisibility(View.GONE);
            betRecyclerView.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.VISIBLE);
            betRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
