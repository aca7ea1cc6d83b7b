/*
 * Lists the friend requests that MainActivity holds in a vertical RecyclerView, reusing the layout
 * of screens without tabs. The list belongs to the activity, so the adapter shows the activity's
 * own list and does not load one. The host must be MainActivity.
 */
package co.melvono.yalla.fragment.friend;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.friend.FriendRequestAdapter;

/**
 * Lists the friend requests waiting for the user, each with an accept button.
 */
public class FriendRequestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_without_tab, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.friend_requests_title);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The activity fills two of the adapter's constructor arguments, next to the shared list
        // from getFriendWaitingArrayList.
        recyclerView.setAdapter(new FriendRequestAdapter(activity.getFriendWaitingArrayList(), activity, activity));
        return view;
    }
}
