/*
 * Shows the signed-in user's profile: name, photo, and a list of friends built from the win and
 * loss gain histories held by MainActivity. While the screen is up it darkens the status bar and
 * the action bar, and onDestroyView puts the primary colors back. onAttach keeps the context, and
 * onStart calls refresh to rebuild the list each time the fragment starts; the host must be
 * MainActivity. Picking a friend opens their BalanceVsFragment on the back stack, and the empty
 * state offers to start a competition.
 */
package co.melvono.yalla.fragment.profil;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.profil.ProfilAdapter;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.util.CircleTransform;
import co.melvono.yalla.util.EmptyView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

public class ProfilFragment extends Fragment {

    private static final String TAG = "ProfilFragment";

    /**
     * Set in onAttach, which runs before onCreateView, so the layout manager and refresh can use
     * it once the fragment is attached.
     */
    private Context mCtx;
    private EmptyView empty;
    private RecyclerView recyclerView;
    private ImageView profilLogo;
    private TextView profilName;
    private ProfilAdapter adapter;

    private ConstraintLayout mainLayout;

    /**
     * Opens a BalanceVsFragment for the chosen friend, adding it when the content container is
     * empty and replacing its occupant otherwise. It goes on the back stack so Back returns to the
     * profile.
     */
    ProfilAdapter.OnUserSelectListener onUserSelectListener = new ProfilAdapter.OnUserSelectListener() {
        @Override
        public void onFriendSelect(Friend friend) {

            BalanceVsFragment balanceVsFragment = new BalanceVsFragment();
            balanceVsFragment.setFriend(friend);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            if (getFragmentManager().findFragmentById(R.id.content) == null) {
                transaction.add(R.id.content, balanceVsFragment, "balance");
            } else {


                // Replace whatever is in the fragment_container view with this fragment,
                // and add the transaction to the back stack so the user can navigate back
                transaction.replace(R.id.content, balanceVsFragment, "balance");

            }

            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.profil_menu, menu);
    }

    /**
     * Restores the status bar and action bar colors that onCreateView changed, so the next screen
     * shows the normal theme colors.
     */
    @Override
    public void onDestroyView(){

        super.onDestroyView();

        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

        ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable( new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkBlueGrey));

        View view = inflater.inflate(R.layout.fragment_profil, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.profile_title));
        ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable( new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.blueGrey)));
        setHasOptionsMenu(true);

        profilName = (TextView) view.findViewById(R.id.profil_name);

        profilLogo = (ImageView) view.findViewById(R.id.profil_logo);

        empty = (EmptyView) view.findViewById(R.id.empty);

        mainLayout = (ConstraintLayout) view.findViewById(R.id.gainandlosslayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mCtx);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The empty-state button starts a competition through MainActivity.
        empty.getSubmit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).launchCompetition();
            }
        });


        // Shows the gain-and-loss layout and hides the empty view as soon as either list has at
        // least one entry. When both lists are empty, the visibility set by the layout is left as
        // it is.
        if (((MainActivity) getActivity()).getGainHistoriesLossArrayList().size() > 0 ||
                ((MainActivity) getActivity()).getGainHistoriesWinArrayList().size() > 0) {

            empty.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    /**
     * Does nothing until the fragment is attached and MainActivity has its win list; otherwise it
     * builds a new adapter from scratch on every call.
     */
    public void refresh() {
        if (mCtx != null && ((MainActivity) mCtx).getGainHistoriesWinArrayList() != null) {

            profilName.setText(((MainActivity) mCtx).getCurrentUser().username);

            // The friend list merges both histories through
            // GainHistory.getFriendListFromArrayGain, and selecting a row goes to
            // onUserSelectListener.
            adapter = new ProfilAdapter(mCtx, GainHistory.getFriendListFromArrayGain(
                    ((MainActivity) mCtx).getGainHistoriesWinArrayList(),
                    ((MainActivity) mCtx).getGainHistoriesLossArrayList()), onUserSelectListener);

            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // A signed-in Firebase user without a photo URL gets an empty logo.
            Picasso.with(mCtx).load(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()).transform(new CircleTransform()).into(profilLogo);

            // With no friends, the list is hidden and the empty view shown; otherwise the reverse.
            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing here rebuilds the list every time the fragment starts, including on return
        // from a friend's balance screen.
        refresh();
    }

}
