/*
 * Shows the signed-in user's card and a list of friends taken from MainActivity, in two tabs that
 * order the list by win ratio or by name. onCreateView builds the tabs, list and empty view, and
 * fills the card, which also computes the user's ratio and rank. refresh runs on every start and
 * resume and hands the activity's friend list, the current comparator and that ratio to a new
 * FriendListAdapter. Checking a friend in the adapter stores it and opens a confirm dialog, whose
 * result comes back to onActivityResult under FRIEND_DELETE; on OK the friendship is removed from
 * the database and from the shared list.
 */
package co.melvono.yalla.fragment.friend;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.friend.FriendListAdapter;
import co.melvono.yalla.fragment.dialog.BetDetailDialogFragment;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.User;
import co.melvono.yalla.util.CircleTransform;
import co.melvono.yalla.util.EmptyView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;

public class FriendFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabs;
    private Context mCtx;
    private RecyclerView recyclerView;
    private FriendListAdapter adapter;
    private LinearLayout userCard;
    private EmptyView empty;
    /**
     * Starts as the ratio order, matching the first tab added; onTabSelected swaps it, and every
     * adapter built afterwards gets the new one.
     */
    private Comparator comparator = Friend.friendWinComparator;
    /**
     * Percentage of bets won over won plus draw plus lost, so it lies between 0 and 100; it stays
     * 0 unless initPlayerCard finds a user with at least one win.
     */
    private float ratioUser;
    /**
     * Built once per view and reused for each removal; its target is this fragment, so its answer
     * arrives in onActivityResult.
     */
    private BetDetailDialogFragment newFragment;
    /**
     * Set by the check listener and cleared when the dialog is not confirmed; deleteFriend reads
     * its id.
     */
    private Friend friendToDelete = null;
    /**
     * Request code that marks the confirm dialog's result in onActivityResult.
     */
    public static final int FRIEND_DELETE = 0;



    public FriendFragment() {
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friend_menu,menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        tabs = (TabLayout) view.findViewById(R.id.tabs);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.friends_title);
        // Each tab is tagged with its own label string, so onTabSelected can compare the tag with
        // the same resource.
        tabs.addTab(tabs.newTab().setText(R.string.friends_by_ratio).setTag(getActivity().getString(R.string.friends_by_ratio)));
        tabs.addTab(tabs.newTab().setText(R.string.friends_by_name).setTag(getActivity().getString(R.string.friends_by_name)));
        tabs.addOnTabSelectedListener(this);
        // Without this, onCreateOptionsMenu is not called and friend_menu is not shown.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        userCard = (LinearLayout) view.findViewById(R.id.player_card);
        empty = (EmptyView) view.findViewById(R.id.empty);
        // The empty view's button opens AddFriendFragment through the activity.
        empty.getSubmit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setFragment(new AddFriendFragment(), null);
            }
        });
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        newFragment = new BetDetailDialogFragment ();
        // Links the dialog to FRIEND_DELETE, so onActivityResult can tell its result apart from
        // any other request.
        newFragment.setTargetFragment(this, FRIEND_DELETE);

        //Add the player card for the logged user

        initPlayerCard();


        return view;
    }

    /**
     * Fills the card from MainActivity's current user, using the context saved in onAttach and
     * falling back to getActivity when that is null. The played count adds won, draw and lost from
     * the statistics map: 6 won, 2 draw and 2 lost shows 6 won of 10 played.
     */
    private void initPlayerCard() {

        User user = null;
        TextView name = (TextView) userCard.findViewById(R.id.name);
        ImageView logo = (ImageView) userCard.findViewById(R.id.logo);
        TextView ratio = (TextView)  userCard.findViewById(R.id.ratio);
        TextView ranking = (TextView) userCard.findViewById(R.id.ranking);

        if (mCtx != null){
            user = ((MainActivity) mCtx).getCurrentUser();
            if (user != null){
                //load name + ratio + logo and number of won bets
                name.setText(user.username);
                Picasso.with(mCtx).load(user.picture).transform(new CircleTransform()).into(logo);
                ratio.setText(mCtx.getString(R.string.bets_won_d_played_d,user.statistics.get("won"),user.statistics.get("won").longValue() +user.statistics.get("draw").longValue()+user.statistics.get("lost").longValue()));
            }
        }else{
            user = ((MainActivity) getActivity()).getCurrentUser();
            if(user != null){
                //load name + ratio + logo and number of won bets
                name.setText(user.username);
                Picasso.with(getActivity()).load(user.picture).transform(new CircleTransform()).into(logo);
                ratio.setText(getActivity().getString(R.string.bets_won_d_played_d,user.statistics.get("won"),user.statistics.get("won").longValue() +user.statistics.get("draw").longValue()+user.statistics.get("lost").longValue()));
            }
        }

        // With no user the card stays unfilled, no rank is shown, and ratioUser keeps its earlier
        // value.
        if(user == null)
            return;

        // Find the ranking of the player

        int won = user.statistics.get("won").intValue();
        // Casting to float before dividing avoids integer division: with 6 won of 10, the ratio is
        // 60.0 rather than 0.
        int total = user.statistics.get("won").intValue() +user.statistics.get("draw").intValue()+user.statistics.get("lost").intValue();
        int rank = 1;
        // A user with no wins keeps ratioUser unchanged, and a total of 0 is never used as a
        // divisor.
        if (won != 0)
            ratioUser = (float)won / total * 100;

        if(mCtx != null && ((MainActivity) mCtx).getFriendArrayList() != null){
            // Sorts the activity's shared list in place, so the adapter built later sees this
            // order. The rank is one plus the number of friends listed before the first one whose
            // ratio does not exceed the user's. Example: ratios 80, 60, 40 with the user at 50
            // gives rank 3. If no friend qualifies, the user is last: friends plus one.
            Collections.sort(((MainActivity) mCtx).getFriendArrayList(),comparator);
            for(Friend friend : ((MainActivity) mCtx).getFriendArrayList()){
                if(friend.getRatio() <= ratioUser){
                    break;
                }
                rank++;
            }
            // The rank is turned into a String because setText given an int looks it up as a
            // resource id.
            ranking.setText(rank+"");
        }else if(((MainActivity) getActivity()).getFriendArrayList() != null){
            Collections.sort(((MainActivity) getActivity()).getFriendArrayList(),comparator);
            for(Friend friend : ((MainActivity) getActivity()).getFriendArrayList()){
                if(friend.getRatio() <= ratioUser){
                    break;
                }
                rank++;
            }
            ranking.setText(rank+"");
        }

    }

    /**
     * Builds a fresh adapter from the activity's current list, the active comparator, ratioUser
     * and the check listener. It then shows either the list or the empty view: with no friends,
     * only the empty view and its add-friend button are visible.
     */
    private void refresh(){
        adapter = new FriendListAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, (MainActivity) getActivity(),comparator,ratioUser,onFriendCheckListener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if(adapter.getItemCount() > 0){
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }




    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume both rebuild the adapter, so a normal start builds it twice.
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
        // Saved here so initPlayerCard and every adapter receive the attached context.
        mCtx = context;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Name order hides the user card and ratio order shows it again; both rebuild the adapter
        // with the new comparator.
        if(tab.getTag().equals(getActivity().getString(R.string.friends_by_name))){

            comparator = Friend.friendAlphaComparator;
            adapter = new FriendListAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, (MainActivity) getActivity(),comparator,ratioUser,onFriendCheckListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            userCard.setVisibility(View.GONE);
        }else if(tab.getTag().equals(getActivity().getString(R.string.friends_by_ratio))){

            comparator = Friend.friendWinComparator;

            adapter = new FriendListAdapter(((MainActivity) getActivity()).getFriendArrayList(), mCtx, (MainActivity) getActivity(),comparator,ratioUser,onFriendCheckListener);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            userCard.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Only FRIEND_DELETE results are handled: OK runs deleteFriend, and any other result code
     * drops the pending friend.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == FRIEND_DELETE){
            if (resultCode == Activity.RESULT_OK){
                deleteFriend();
            }else{
                friendToDelete = null;
            }
        }

    }

    /**
     * Passed to every adapter built here; it remembers the checked friend and shows the dialog
     * titled with the removal message under the tag delete_friend.
     */
    FriendListAdapter.OnFriendCheckListener onFriendCheckListener = new FriendListAdapter.OnFriendCheckListener() {
        @Override
        public void onFriendCheck(Friend friend) {
            friendToDelete = friend;
            newFragment.setMyTitle(getString(R.string.messagebox_cell_remove));
            newFragment.show(getFragmentManager(), "delete_friend");
        }
    };

    /**
     * Removes the friendship in both directions, friends/{friend}/{me} and friends/{me}/{friend}.
     * It then drops the friend, found by id, from the activity's current list and shows that list,
     * without waiting for the database. It needs a signed-in user and a friendToDelete set by the
     * check listener.
     */
    private void deleteFriend(){
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        ref.child("friends").child(friendToDelete.getId()).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
        ref.child("friends").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(friendToDelete.getId()).removeValue();
        ((MainActivity) getActivity()).getFriendArrayList().remove(Friend.getFriendByIdFromFriendArrayList(friendToDelete.getId(), ((MainActivity) getActivity()).getFriendArrayList()));
        refresh();
    }

}
