/*
 * Serves as the hub screen for adding friends. It shows four tappable rows and hides the Facebook
 * row when the current user's provider is google.com. A badge shows the number of waiting friend
 * requests reported by the activity. Tapping the request, username or Facebook row puts the
 * matching fragment into the R.id.content container and adds it to the back stack. The fourth row
 * opens a share chooser with an invite text that contains the user's username.
 */
package co.melvono.yalla.fragment.friend;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.util.YallaAnalytics;

public class AddFriendFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AddFriendFragment";

    ConstraintLayout friendRequest;
    ConstraintLayout friendByUsername;
    ConstraintLayout friendByFacebook;
    ConstraintLayout friendByOthers;

    ImageView friendRequestBadgeImg;
    TextView friendRequestBadgeTxt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friend, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.add_friends_title);

        setHasOptionsMenu(true);

        friendRequest = (ConstraintLayout) view.findViewById(R.id.friend_request_layout);
        friendByUsername = (ConstraintLayout) view.findViewById(R.id.friend_username_layout);
        friendByFacebook = (ConstraintLayout) view.findViewById(R.id.friend_facebook);
        friendByOthers = (ConstraintLayout) view.findViewById(R.id.friend_other);
        friendRequestBadgeImg = (ImageView) view.findViewById(R.id.badge_img);
        friendRequestBadgeTxt = (TextView) view.findViewById(R.id.badge_txt);

        friendRequest.setOnClickListener(this);
        friendByUsername.setOnClickListener(this);
        friendByFacebook.setOnClickListener(this);
        friendByOthers.setOnClickListener(this);

        // Users whose provider is google.com do not see the Facebook option. If the activity or
        // current user is missing, the row stays visible.
        if (getActivity() != null && ((MainActivity) getActivity()).getCurrentUser() != null && ((MainActivity) getActivity()).getCurrentUser().provider.equals("google.com"))
            friendByFacebook.setVisibility(View.GONE);

        // Read once when the view is built, so the badge does not change while this screen stays
        // open.
        int countFriendWaiting = ((MainActivity) getActivity()).getNbFriendWaiting();
        // Zero hides both badge views. Any other count, such as 3, shows the number as text along
        // with the badge image.
        if (countFriendWaiting == 0) {
            friendRequestBadgeTxt.setText("0");
            friendRequestBadgeTxt.setVisibility(View.INVISIBLE);
            friendRequestBadgeImg.setVisibility(View.INVISIBLE);
        } else {
            friendRequestBadgeTxt.setText(countFriendWaiting + "");
            friendRequestBadgeTxt.setVisibility(View.VISIBLE);
            friendRequestBadgeImg.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // Each tap opens a new transaction. Whatever currently sits in R.id.content decides
        // whether the new fragment is added (container empty) or replaces it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content);

        switch (v.getId()) {
            case R.id.friend_request_layout:
                FriendRequestFragment friendRequestFragment = new FriendRequestFragment();
                if (fragment == null) {
                    transaction.add(R.id.content, friendRequestFragment, "fragmentFriendRequest");
                } else {
                    transaction.replace(R.id.content, friendRequestFragment, "fragmentFriendRequest");
                }
                // Putting the change on the back stack lets Back return to this hub.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.friend_username_layout:
                AddFriendByUsernameFragment addFriendByUsernameFragment = new AddFriendByUsernameFragment();
                if (fragment == null) {
                    transaction.add(R.id.content, addFriendByUsernameFragment, "addFriendByUserNameFragment");
                } else {
                    transaction.replace(R.id.content, addFriendByUsernameFragment, "addFriendByUserNameFragment");
                }
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.friend_facebook:
                AddFriendByFacebookFragment addFriendByFacebookFragment = new AddFriendByFacebookFragment();
                if (fragment == null) {
                    transaction.add(R.id.content, addFriendByFacebookFragment, "addFriendByFacebookFragment");
                } else {
                    transaction.replace(R.id.content, addFriendByFacebookFragment, "addFriendByFacebookFragment");
                }
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.friend_other:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The invite text comes from the add_me_on_yalla string resource, with the current
                // user's username filled in.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getApplicationContext().getString(R.string.add_me_on_yalla, ((MainActivity) getActivity()).getCurrentUser().username));
                sendIntent.setType("text/plain");
                // If no installed app can take plain text, nothing opens and no analytics event is
                // logged.
                if (sendIntent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sendIntent, "share"));
                    // The referral event is logged as soon as the chooser starts, whether or not
                    // anything is actually shared.
                    YallaAnalytics.hasReferralYalla();
                }
                break;
            default:
                break;
        }
    }
}
