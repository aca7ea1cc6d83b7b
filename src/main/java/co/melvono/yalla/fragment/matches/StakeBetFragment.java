/*
 * Lets the user pick a stake for a bet from two lists: a horizontal list of virtual cash amounts
 * and a vertical list of gains, both backed by lists held in MainActivity. Both adapters report a
 * pick through one shared OnStakeSelectListener. It builds a Bet from the signed-in user, the
 * chosen Gain and the matches passed in through setMatchArrayList, then pushes a BetFriendFragment
 * carrying that bet onto the back stack. onCreateView only prepares layout managers and animators.
 * The adapters are built in refresh, which runs in both onStart and onResume so the lists follow
 * the activity's current data. setMatchArrayList must be called before a pick, or the bet receives
 * a null match list.
 */
package co.melvono.yalla.fragment.matches;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.matches.StakeAdapter;
import co.melvono.yalla.adapter.matches.VirtualCashAdapter;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Gain;
import co.melvono.yalla.model.Match;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class StakeBetFragment extends Fragment {

    private FirebaseAuth mAuth;
    /**
     * Context saved in onAttach; refresh prefers it over getActivity and casts it to MainActivity.
     */
    private Context mCtx;

    private ArrayList<Match> matchArrayList;
    private StakeAdapter stakeAdapter;
    private VirtualCashAdapter virtualCashAdapter;

    private RecyclerView virtualCashListView;
    private RecyclerView stakeRecyclerView;

    /**
     * One instance is passed to both adapters, so a pick in either list goes through the same
     * bet-creation path.
     */
    private OnStakeSelectListener onStakeSelectListener = new OnStakeSelectListener() {
        @Override
        public void onStakeSelect(Gain gain) {

            String idUser = mAuth.getCurrentUser().getUid();
            // The id joins the current time in milliseconds with the user id, and the second
            // argument is that clock in seconds. For example, 1234567 ms and uid abc give id
            // 1234567-abc and timestamp 1234. The two clock reads are separate calls and can
            // differ slightly.
            Bet bet = new Bet(System.currentTimeMillis() + "-" + idUser, System.currentTimeMillis() / 1000,
                    idUser, null, gain, matchArrayList);

            BetFriendFragment betFriendFragment = new BetFriendFragment();
            betFriendFragment.setBet(bet);

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // Adds the fragment when the content container is empty and replaces its fragment
            // otherwise; either way the transaction goes on the back stack, so Back returns to
            // this screen.
            if (getFragmentManager().findFragmentById(R.id.content) == null) {
                fragmentTransaction.add(R.id.content, betFriendFragment, "bet_friend");
            } else {
                fragmentTransaction.replace(R.id.content, betFriendFragment, "bet_friend");
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();


        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_stake_bet, container, false);

        virtualCashListView = (RecyclerView) view.findViewById(R.id.listview_virtual);
        stakeRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mAuth = FirebaseAuth.getInstance();

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.gains_title));

        // Init adapter & layout for VirtualCash
        LinearLayoutManager mLayoutVirtualCashManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Horizontal, non-reversed layout for the virtual cash row; the stake list below uses the
        // default vertical layout.
        virtualCashListView.setLayoutManager(mLayoutVirtualCashManager);
        virtualCashListView.setItemAnimator(new DefaultItemAnimator());

        // Init adapter & layout for stake
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        stakeRecyclerView.setLayoutManager(mLayoutManager);
        stakeRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    /**
     * Builds new adapters from MainActivity's current lists rather than updating the old ones. It
     * uses the attached context when onAttach has set it and falls back to getActivity otherwise.
     * When neither is available, it returns without touching the views.
     */
    public void refresh() {

        if (mCtx != null) {

            virtualCashAdapter = new VirtualCashAdapter(mCtx, ((MainActivity) mCtx).getVirtualCashArrayList(), onStakeSelectListener);
            stakeAdapter = new StakeAdapter(mCtx, ((MainActivity) mCtx).getGainArrayList(), onStakeSelectListener);

        } else if ((MainActivity) getActivity() == null) {
            return;
        } else {
            virtualCashAdapter = new VirtualCashAdapter(getActivity(), ((MainActivity) getActivity()).getVirtualCashArrayList(), onStakeSelectListener);
            stakeAdapter = new StakeAdapter(getActivity(), ((MainActivity) getActivity()).getGainArrayList(), onStakeSelectListener);

        }
        // Both adapters were created by one of the two branches above; the RecyclerViews come from
        // onCreateView, so refresh needs the view to exist.
        virtualCashListView.setAdapter(virtualCashAdapter);
        virtualCashAdapter.notifyDataSetChanged();
        stakeRecyclerView.setAdapter(stakeAdapter);
        stakeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart, so on a fresh start the adapters are built twice in a row.
        refresh();
    }

    public void setMatchArrayList(ArrayList<Match> matchArrayList) {
        this.matchArrayList = matchArrayList;
    }

    /**
     * Callback the two adapters invoke with the Gain chosen by the user.
     */
    public interface OnStakeSelectListener {
        public void onStakeSelect(Gain gain);
    }
}
