/*
 * Searches app users by username while the user types in an action-bar search view. When the view
 * is created, the whole manager_data/usernames node is read once into usernameList as username and
 * user key pairs, leaving out the current user's own name. Each text change of three or more
 * characters clears friendList. For every stored username that contains the text, ignoring case,
 * it reads users/<key> and adds a Friend unless that user is already accepted or is the current
 * user. The latest text is kept in query so that replies to older text are dropped.
 */
package co.melvono.yalla.fragment.friend;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.friend.FriendAddAdapter;
import co.melvono.yalla.model.Friend;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AddFriendByUsernameFragment extends Fragment implements SearchView.OnQueryTextListener {
    private FriendAddAdapter adapter;
    private List<Friend> friendList = new ArrayList<>();
    /**
     * Each entry is {username, user key}. It is filled once per view creation, and searches run
     * against it locally.
     */
    private List<String[]> usernameList = new ArrayList<>();
    private RecyclerView recyclerView;

    private DatabaseReference mDatabase;
    /**
     * The most recent search text. Callbacks compare it with the text they were started for.
     */
    private String query;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_friend_by_username_menu, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The SearchView comes from the action_search menu item and reports each text change to
        // this fragment.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_without_tab, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.add_friends_search_title);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Emptied first so that creating the view again does not keep pairs from an earlier load.
        usernameList.clear();
        mDatabase.child("manager_data").child("usernames").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot d : snapshot.getChildren()) {
                            // The current user's own username is excluded. An entry is also
                            // skipped when the activity or current user is not available as the
                            // reply arrives.
                            if (getActivity() != null && ((MainActivity) getActivity()).getCurrentUser() != null && !((MainActivity) getActivity()).getCurrentUser().username.equals(d.getKey())) {
                                String[] tmp = new String[2];
                                tmp[0] = d.getKey();
                                tmp[1] = (String) d.getValue();
                                usernameList.add(tmp);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );


        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        adapter = new FriendAddAdapter(friendList, getActivity().getApplicationContext(), (MainActivity) getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        query = newText;
        // For example, "ab" only clears the list, while "abc" clears it and starts one read per
        // match. Both "Abcde" and "xABC" match, because both sides are lowercased. If the
        // usernames have not loaded yet, nothing matches until the text changes again.
        if (newText.length() >= 3) {
            friendList.clear();

            // Each match starts its own asynchronous read, so results arrive one at a time and in
            // no fixed order.
            for (String[] username : usernameList) {
                if (username[0].toLowerCase().contains(newText.toLowerCase())) {
                    mDatabase.child("users").child(username[1]).addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    Map mapSnapshot = (HashMap) snapshot.getValue();
                                    // A read of an earlier query, or one that comes back once the
                                    // screen is left, is dropped.
                                    if (mapSnapshot == null || !newText.equals(query) || getActivity() == null) {
                                        return;
                                    }
                                    Friend user = new Friend(snapshot.getKey(),
                                            (String) mapSnapshot.get("username"),
                                            (String) mapSnapshot.get("picture"),
                                            (String) snapshot.child("ids").child("oneSignal").getValue(),
                                            (Map) mapSnapshot.get("notifications"),
                                            (Map)mapSnapshot.get("statistics"));
                                    if (((MainActivity) getActivity()).getGlobalFriendMap().get(snapshot.getKey()) != null) {
                                        user.setStatus(((MainActivity) getActivity()).getGlobalFriendMap().get(snapshot.getKey()));
                                    }
                                    // Users whose status in the global friend map is ACCEPTED, and
                                    // the current user, are left out. Everyone else is appended.
                                    if (!Objects.equals(user.getStatus(), Friend.statusFriend.ACCEPTED.toString()) && !Objects.equals(user.getId(), FirebaseAuth.getInstance().getCurrentUser().getUid()))
                                        friendList.add(user);

                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                }
            }
        } else {
            // Texts shorter than three characters empty the results right away.
            friendList.clear();
            adapter.notifyDataSetChanged();
        }
        // Returning false leaves the SearchView to its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing here, because results already follow each keystroke.
        return false;
    }
}
