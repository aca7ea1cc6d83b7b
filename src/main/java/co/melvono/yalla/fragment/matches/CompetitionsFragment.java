/*
 * Shows the competitions of the first sport held by MainActivity, with one tab per sport name.
 * Tapping a competition records its position in the activity and opens a MatchesFragment loaded
 * with that competition's matches. The sport is looked up through the activity's current sport
 * index, so the activity state and the listed sport must agree. updateFragment lets outside code
 * redraw the list after the shared sport data changes.
 */
package co.melvono.yalla.fragment.matches;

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
import co.melvono.yalla.adapter.matches.CompetitionAdapter;
import co.melvono.yalla.model.Sport;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class CompetitionsFragment extends Fragment {
    private Context mCtx;
    private TabLayout tabs;
    private RecyclerView recyclerView;
    private ArrayList<Sport> sportArrayList = new ArrayList<>();
    private CompetitionAdapter adapter;
    private DatabaseReference mDatabase;

    /**
     * Stores the index before building the next screen, because MatchesFragment reads
     * getCompetitionIndex to select its starting tab.
     */
    CompetitionAdapter.OnCompetitionClickListener onCompetitionClickListener = new CompetitionAdapter.OnCompetitionClickListener() {
        @Override
        public void onCompetitionClick(int position) {
            ((MainActivity) getActivity()).setCompetitionIndex(position);

            MatchesFragment matchesFragment = new MatchesFragment();
            matchesFragment.setMatchArrayList(sportArrayList.get(((MainActivity) getActivity()).getSportIndex()).getCompetitionArrayList().get(position).getMatchArrayList());

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Adds the fragment when the content container is empty and replaces the current one
            // otherwise. Either way it goes on the back stack under the tag "matchFragment".
            if (getFragmentManager().findFragmentById(R.id.content) == null) {
                fragmentTransaction.add(R.id.content, matchesFragment, "matchFragment");
            } else {
                fragmentTransaction.replace(R.id.content, matchesFragment, "matchFragment");
            }

            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition, container, false);

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setElevation(1);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        mCtx = getActivity();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setElevation(1);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(mCtx.getString(R.string.competition_title));

        // The activity's sport list must hold at least one sport, since the adapter below reads
        // index 0.
        sportArrayList = ((MainActivity) getActivity()).getSportArrayList();

        for (int i = 0; i < sportArrayList.size(); i++) {
            tabs.addTab(tabs.newTab().setText(sportArrayList.get(i).name));
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mCtx);

        adapter = new CompetitionAdapter(mCtx, sportArrayList.get(0).getCompetitionArrayList(), onCompetitionClickListener);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void updateFragment() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mCtx is set here and set again in onCreateView from getActivity().
        mCtx = context;
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }
}
