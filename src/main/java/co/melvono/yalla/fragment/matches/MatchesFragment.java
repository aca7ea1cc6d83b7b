/*
 * Lists the matches of one competition, with one tab per competition of the activity's current
 * sport, and lets the user build a selection. The first selected match slides in a panel with the
 * running count. Tapping that panel opens BasketFragment with the selected matches.
 * matchSelectedArrayList is a field, so the selection outlives view re-creation, and onCreateView
 * shows the panel again once the layout is measured. A main-thread timer removes a competition's
 * earliest match from the shared activity data once it has started, then reloads the list.
 */
package co.melvono.yalla.fragment.matches;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.matches.MatchSelectAdapter;
import co.melvono.yalla.model.Match;
import co.melvono.yalla.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class MatchesFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private static final String TAG = "MatchesFragment";
    private Context mCtx;
    private TabLayout tabs;
    private int minHeight = 0;
    private RecyclerView recyclerView;
    private ConstraintLayout constraintLayout;
    private MatchSelectAdapter adapter;
    private TextView greyPopText;
    /**
     * reLoad refills this same list object instead of replacing it, so the adapter built in
     * onStart and onResume keeps pointing at it.
     */
    private ArrayList<Match> matchArrayList = new ArrayList<>();
    private ArrayList<Match> matchSelectedArrayList = new ArrayList<>();

    /**
     * show() fires only on the zero-to-one transition and hide() only on reaching zero, so the
     * panel moves once per selection cycle.
     */
    MatchSelectAdapter.OnMatchCheckListener matchCheckListener = new MatchSelectAdapter.OnMatchCheckListener() {
        @Override
        public void onMatchCheck(Match match) {
            int preSize = matchSelectedArrayList.size();
            // Skips a match that is already selected, so a repeated check adds no duplicate and
            // leaves the count unchanged.
            if (!matchSelectedArrayList.contains(match)) {
                matchSelectedArrayList.add(match);
            }

            greyPopText.setText(getString(R.string.d_selected_matches, matchSelectedArrayList.size()));

            if (preSize == 0 && matchSelectedArrayList.size() == 1) {
                show();
            }
        }

        @Override
        public void onMatchUncheck(Match match) {
            matchSelectedArrayList.remove(match);

            if (matchSelectedArrayList.size() == 0) {
                hide();
            }

            greyPopText.setText(getString(R.string.d_selected_matches, matchSelectedArrayList.size()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_match, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.competition_tabBar));

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.addOnTabSelectedListener(this);
        // Adds one tab per competition of the current sport and selects the one at
        // getCompetitionIndex. The listener is attached before tabs are added, so that selection
        // calls onTabSelected, but reLoad returns early while no adapter exists yet.
        for (int i = 0; i < ((MainActivity) getActivity()).getSportArrayList().get(((MainActivity) getActivity()).getSportIndex()).getCompetitionArrayList().size(); i++) {
            if (((MainActivity) getActivity()).getCompetitionIndex() == i) {
                tabs.addTab(tabs.newTab().setText(((MainActivity) getActivity()).getSportArrayList().get(((MainActivity) getActivity()).getSportIndex()).getCompetitionArrayList().get(i).name), true);
            } else {
                tabs.addTab(tabs.newTab().setText(((MainActivity) getActivity()).getSportArrayList().get(((MainActivity) getActivity()).getSportIndex()).getCompetitionArrayList().get(i).name), false);
            }
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        constraintLayout = (ConstraintLayout) view.findViewById(R.id.green_pop);
        greyPopText = (TextView) view.findViewById(R.id.grey_pop_text);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCtx);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // onClick reacts only to the panel, so clicks on the list itself do nothing.
        recyclerView.setOnClickListener(this);

        constraintLayout.setOnClickListener(this);

        // show() needs measured heights, so it waits for the first layout pass and then removes
        // the listener so it runs once.
        if (matchSelectedArrayList.size() >= 1) {
            greyPopText.setText(getString(R.string.d_selected_matches, matchSelectedArrayList.size()));

            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    show();
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }
    
    /**
     * Copies the given matches into this fragment's list, resets each one to the Null status, and
     * sorts them by Match's natural order.
     */
    public void setMatchArrayList(ArrayList<Match> matchArrayList) {
        this.matchArrayList.clear();
        this.matchArrayList.addAll(matchArrayList);
        for (Match m : this.matchArrayList) {
            m.setStatus(Match.Status.Null);
        }
        Collections.sort(this.matchArrayList);
    }

    /**
     * Reloads the selected tab's competition from the activity and reschedules the start timer.
     * The timer is always cancelled first, so at most one callback is pending.
     */
    public void reLoad() {
        if (matchArrayList == null || adapter == null) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();

        setMatchArrayList(activity.getSportArrayList().get(activity.getSportIndex()).getCompetitionArrayList().get(tabs.getSelectedTabPosition()).getMatchArrayList());
        handler.removeCallbacks(runnable);
        if (matchArrayList.size() > 0) {
            // Timestamps are in seconds and the clock in milliseconds. Example: a start at 1000 s
            // with the clock at 990000 ms gives a 10000 ms delay. A match that has already started
            // gives a delay of zero or less, so it runs as soon as the main looper can.
            handler.postDelayed(runnable, (matchArrayList.get(0).getTimestamp() * 1000) - System.currentTimeMillis());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Builds the adapter before reLoad, because reLoad returns early while the adapter is
        // null.
        adapter = new MatchSelectAdapter(mCtx, ((MainActivity) getActivity()), matchArrayList, this.matchSelectedArrayList, matchCheckListener);
        reLoad();

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter = new MatchSelectAdapter(mCtx, ((MainActivity) getActivity()), matchArrayList, this.matchSelectedArrayList, matchCheckListener);
        reLoad();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the timer so the runnable cannot run after the fragment has lost its activity.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        reLoad();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        // Passes the selected matches to the basket and puts the transaction on the back stack.
        if (v.equals(constraintLayout)) {
            BasketFragment basketFragment = new BasketFragment();
            basketFragment.setMatchArrayList(matchSelectedArrayList);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (getFragmentManager().findFragmentById(R.id.content) == null) {
                fragmentTransaction.add(R.id.content, basketFragment, "basket");
            } else {
                fragmentTransaction.replace(R.id.content, basketFragment, "basket");
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Measures the gap on first use and slides only while the list still has it. Example: a list
     * of 1200 px and a panel of 100 px give minHeight 1100. Later calls do nothing once the list
     * height has changed.
     */
    private void show() {
        if (minHeight == 0) minHeight = recyclerView.getHeight() - constraintLayout.getHeight();

        if (recyclerView.getHeight() - constraintLayout.getHeight() == minHeight) {
            constraintLayout.animate().translationYBy(-constraintLayout.getHeight()).setDuration(500).start();
            Utils.animateHeight(recyclerView, constraintLayout.getHeight());
        }
    }

    /**
     * Slides the panel down by its height and makes the list that much taller. The cast requires
     * the list's parent to be a RelativeLayout.
     */
    private void hide() {
        constraintLayout.animate().translationYBy(constraintLayout.getHeight()).setDuration(500).start();
        int newHeight = recyclerView.getHeight() + constraintLayout.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        params.height = newHeight;
        recyclerView.setLayoutParams(params);
    }

    /**
     * Bound to the main looper, so the runnable can safely touch the tabs and the adapter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // Drops the first match of the selected competition once it has started, then reloads the list
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MainActivity activity = (MainActivity) getActivity();
            // Stops if the current sport has no competitions, the selected competition has no
            // matches, or its first match has not started yet.
            if (activity.getSportArrayList().size() <= 0 || activity.getSportArrayList().get(activity.getSportIndex()).getCompetitionArrayList().size() <= 0 ||
                    activity.getSportArrayList().get(activity.getSportIndex()).getCompetitionArrayList().get(tabs.getSelectedTabPosition()).getMatchArrayList().size() <= 0 ||
                    activity.getSportArrayList().get(activity.getSportIndex()).getCompetitionArrayList().get(tabs.getSelectedTabPosition()).getMatchArrayList().get(0).getTimestamp() * 1000 >= System.currentTimeMillis()) {
                return;
            }
            activity.getSportArrayList().get(activity.getSportIndex()).getCompetitionArrayList().get(tabs.getSelectedTabPosition()).getMatchArrayList().remove(activity.getSportArrayList().get(activity.getSportIndex()).getCompetitionArrayList().get(tabs.getSelectedTabPosition()).getMatchArrayList().get(0));
            // The removal changes the activity's shared data. reLoad then schedules the timer for
            // the new first match, so started matches are dropped one after another.
            reLoad();
        }
    };
}
