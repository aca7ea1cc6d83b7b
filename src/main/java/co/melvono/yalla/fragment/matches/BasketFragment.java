/*
 * Shows the matches passed to setMatchArrayList, sorted by league, and lets the user give each one
 * a status through BasketAdapter. Once every match has a non-Null status, a panel slides up from
 * the bottom and the list grows shorter; tapping the panel opens StakeBetFragment with the same
 * matches. setMatchArrayList has to be called before onCreateView, which counts the picks in that
 * list. The trash menu action resets every status to Null and asks MainActivity to launch the
 * competition screen.
 */
package co.melvono.yalla.fragment.matches;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.matches.BasketAdapter;
import co.melvono.yalla.model.Match;
import co.melvono.yalla.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class BasketFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BasketFragment";
    private RecyclerView recyclerView;
    private BasketAdapter adapter;
    private Context mCtx;
    private ConstraintLayout constraintLayout;
    private ArrayList<Match> matchArrayList;
    /**
     * Number of matches with a non-Null status at the last count; the listener compares the new
     * count with it to tell when the basket becomes fully picked.
     */
    private int nbSelect = 0;
    /**
     * List height minus panel height, recorded on the first call to show. With a list 1000 high
     * and a panel 200 high it is 800; if the list is later 800 high, the difference is 600, so
     * show does nothing.
     */
    private int minHeight = 0;
    public BasketFragment() {

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The clone shares its Match objects with the caller's list, so resetting them here also
        // changes the caller's matches.
        if (item.getItemId() == R.id.action_basket_trash) {
            for(Match m : matchArrayList){
                m.setStatus(Match.Status.Null);
            }
            if(mCtx != null)
                ((MainActivity) mCtx).launchCompetition();
            else if (getActivity() != null)
                ((MainActivity) getActivity()).launchCompetition();
        }
        // The super result is returned even when the trash action was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.basket_menu,menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.basket_title));
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        constraintLayout = (ConstraintLayout) view.findViewById(R.id.green_pop);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        constraintLayout.setOnClickListener(BasketFragment.this);

        nbSelect = 0;
        // This starting count lets the listener know whether the panel was already full when the
        // view was created.
        for (Match m : matchArrayList){
            if(!m.getStatus().equals(Match.Status.Null))
                nbSelect++;
        }
        // The panel shows once every match has a pick. Heights are 0 until the first layout, so
        // show() waits for it. The listener removes itself so it runs once.
        if (nbSelect == matchArrayList.size()){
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

    public void setMatchArrayList(ArrayList<Match> matchArrayList) {
        // ArrayList.clone is shallow, so sorting here leaves the caller's order alone while the
        // Match objects stay shared. An empty list counts as fully picked in onCreateView, so the
        // panel is shown.
        this.matchArrayList = (ArrayList<Match>) matchArrayList.clone();
        Collections.sort(this.matchArrayList,Match.matchLeagueComparator);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter is rebuilt on both start and resume from the same list and listener.
        adapter = new BasketAdapter(mCtx, matchArrayList, onMatchCheckListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter = new BasketAdapter(mCtx,matchArrayList, onMatchCheckListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }



    BasketAdapter.OnMatchCheckListener onMatchCheckListener = new BasketAdapter.OnMatchCheckListener() {
        @Override
        public void onMatchCheck(Match match) {

            // Count the number of checked items
            int nb = 0;
            for(Match m : matchArrayList){
                if(!m.getStatus().equals(Match.Status.Null))
                    nb ++;
            }
            // Shows the panel only when the count reaches the full size from below. With 3
            // matches, going from 2 to 3 shows it; changing a pick while the count stays at 3 does
            // not.
            if ( nbSelect != matchArrayList.size() && nb == matchArrayList.size())
                show();
            nbSelect = nb;
        }

        @Override
        public void onMatchUncheck(Match match) {

            // Count the number of checked items
            int nb = 0;
            for(Match m : matchArrayList){
                if(!m.getStatus().equals(Match.Status.Null))
                    nb ++;
            }
            // Hides the panel when exactly one match is unpicked, as when going from 3 to 2 of 3;
            // the earlier count is not checked.
            if (nb == matchArrayList.size()-1)
                hide();
            nbSelect = nb;
        }
    };


    @Override
    public void onClick(View v) {
        // Only the panel opens the stake screen; any other view passed in is ignored.
        if (v.equals(constraintLayout)){
            StakeBetFragment stake = new StakeBetFragment();
            stake.setMatchArrayList(matchArrayList);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Adds the fragment if the container is empty and replaces its contents otherwise; the
            // back stack entry lets Back return to the basket.
            if (fragmentManager.findFragmentById(R.id.content) == null){
                fragmentTransaction.add(R.id.content,stake, "stake");
            }else{
                fragmentTransaction.replace(R.id.content,stake, "stake");
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private void show(){
        if(minHeight == 0)
            minHeight = recyclerView.getHeight() - constraintLayout.getHeight();
        if (recyclerView.getHeight() - constraintLayout.getHeight() == minHeight){
            // Over 500 ms the panel rises by its own height, and Utils.animateHeight is given the
            // panel height for the list.
            constraintLayout.animate().translationYBy(-constraintLayout.getHeight()).setDuration(500).start();
            Utils.animateHeight(recyclerView,constraintLayout.getHeight());
        }
    }

    /**
     * Drops the panel by its height and sets the list height at once to its current height plus
     * the panel height. The cast means the list must sit in a RelativeLayout.
     */
    private void hide(){
        constraintLayout.animate().translationYBy(constraintLayout.getHeight()).setDuration(500).start();
        int newHeight = recyclerView.getHeight() + constraintLayout.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = newHeight;
        recyclerView.setLayoutParams(layoutParams);
    }
}
