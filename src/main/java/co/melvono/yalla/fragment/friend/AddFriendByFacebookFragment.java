/*
 * Lists the signed-in user's Facebook friends who also have an account in the app and can still be
 * added. A Graph request for /me/friends runs asynchronously. For each returned id, a Firebase
 * read under manager_data/facebook_ids turns it into a user key, and a second read of users/<key>
 * builds a Friend. Friends already ACCEPTED in the activity's global friend map, and the current
 * user, are left out. The others are appended to friendList, the list the adapter displays, and
 * the adapter is refreshed after every read, so rows arrive one at a time and in no fixed order.
 */
package co.melvono.yalla.fragment.friend;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.friend.FriendAddAdapter;
import co.melvono.yalla.model.Friend;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendByFacebookFragment extends Fragment {

    private FriendAddAdapter adapter;
    /**
     * The adapter is given this same list instance, so appending here and then calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private List<Friend> friendList = new ArrayList<>();
    private RecyclerView recyclerView;

    private DatabaseReference mDatabase;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same plain layout as the username search screen, a single RecyclerView with id
        // recycler_view.
        View view = inflater.inflate(R.layout.fragment_without_tab, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.add_friends_find_facebook);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Asks the Graph API for the friends of the user behind the current access token, with no
        // extra parameters.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            // The response holds a "data" array of friend objects, each read for
                            // its "id". Any exception while reading it, such as a missing array or
                            // JSON object, is caught below and only printed, so the list simply
                            // stays empty.
                            JSONArray arrayFriends = response.getJSONObject().getJSONArray("data");

                            for (int i = 0; i < arrayFriends.length(); i++) {
                                JSONObject friend = arrayFriends.getJSONObject(i);
                                // manager_data/facebook_ids maps a Facebook id to the app's user
                                // key. One single-value read is made per friend, so ten friends
                                // start ten independent reads.
                                mDatabase.child("manager_data").child("facebook_ids").child(friend.getString("id")).addListenerForSingleValueEvent(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // No entry means this Facebook friend has no linked
                                                // account, so nothing is shown for them.
                                                if (dataSnapshot.getValue() == null) {
                                                    return;
                                                }
                                                mDatabase.child("users").child((String) dataSnapshot.getValue()).addListenerForSingleValueEvent(
                                                        new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot snapshot) {

                                                                // The user node comes back as a map. Its username,
                                                                // picture, notifications and statistics entries feed
                                                                // the Friend, and the oneSignal id is read from the
                                                                // nested ids node.
                                                                Map mapSnapshot = (HashMap) snapshot.getValue();
                                                                // A read that comes back once the screen is left is dropped.
                                                                if (mapSnapshot == null || getActivity() == null) {
                                                                    return;
                                                                }
                                                                Friend user = new Friend(
                                                                        snapshot.getKey(),
                                                                        (String) mapSnapshot.get("username"),
                                                                        (String) mapSnapshot.get("picture"),
                                                                        (String) snapshot.child("ids").child("oneSignal").getValue(),
                                                                        (Map) mapSnapshot.get("notifications"),
                                                                        (Map) mapSnapshot.get("statistics"));
                                                                // A status held in the activity's global friend map
                                                                // for this user key replaces the Friend's own
                                                                // status.
                                                                if (((MainActivity) getActivity()).getGlobalFriendMap().get(snapshot.getKey()) != null) {
                                                                    user.setStatus(((MainActivity) getActivity()).getGlobalFriendMap().get(snapshot.getKey()));
                                                                }
                                                                // For example, a friend whose map status is ACCEPTED
                                                                // is skipped, while one with another status or none
                                                                // is added. The current user is also skipped.
                                                                if (!Objects.equals(user.getStatus(), Friend.statusFriend.ACCEPTED.toString()) &&
                                                                        !Objects.equals(user.getId(), FirebaseAuth.getInstance().getCurrentUser().getUid()))
                                                                    friendList.add(user);

                                                                // Refreshes the whole list after each completed
                                                                // read, even when nothing was added.
                                                                adapter.notifyDataSetChanged();

                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // Both Firebase reads happen later than this line, so the adapter assigned below already
        // exists by the time any callback uses it.
        request.executeAsync();

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        // The adapter also gets the activity, and it shares friendList with the callbacks above.
        adapter = new FriendAddAdapter(friendList, getActivity().getApplicationContext(), (MainActivity) getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        setHasOptionsMenu(true);

        return view;
    }
}
