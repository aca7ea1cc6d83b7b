/*
 * Shows one bet's matches, players and stake, and lets the signed-in user confirm their picks,
 * cancel or leave the bet, or delete it, with each action written to several Firebase Realtime
 * Database paths. The host must call setBet before the fragment starts, because the menu, onStart
 * and the listeners read the bet without null checks, and onAttach must run first because later
 * steps read mCtx. onCreateView finds the views, builds the animators and starts the ad listener,
 * which onDestroyView removes. onStart fills the stake text, builds the adapters and follows the
 * bet's status node, which onStop stops following. Each status change swaps the match adapter and
 * rebuilds the menu, and the adapter's check callbacks slide the confirm bar in and out.
 */
package co.melvono.yalla.fragment.bets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.bets.BetDetailAdapter;
import co.melvono.yalla.adapter.bets.BetDetailAdapterLive;
import co.melvono.yalla.adapter.bets.BetDetailHeaderAdapter;
import co.melvono.yalla.fragment.chat.ChatFragment;
import co.melvono.yalla.fragment.dialog.BetDetailDialogFragment;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Match;
import co.melvono.yalla.util.Utils;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Always cast to MainActivity for the action bar, current user and navigation, so it only works
 * hosted in that activity.
 */
public class BetDetailFragment extends Fragment {
    private static final String TAG = "BetDetailFragment";
    /**
     * Root reference of the default database, set in onCreateView and used by the ad listener and
     * the write methods.
     */
    private DatabaseReference mDatabase;
    private Context mCtx;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewHeader;
    /**
     * Replaced on every status change: BetDetailAdapterLive for LIVE or FINISHED bets,
     * BetDetailAdapter with betCheckListener for any other status.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter adapterHeader;
    private ImageView ads, close_ads;
    private Bet bet;

    /**
     * Request codes given to a dialog through setTargetFragment and matched in onActivityResult,
     * where BET_CANCEL cancels and BET_VALIDATE validates on RESULT_OK.
     */
    public static final int BET_CANCEL = 0;
    public static final int BET_VALIDATE = 1;

    private TextView stakeLabel;
    private TextView stakeValue;
    private TextView greenPopText;

    private ConstraintLayout redPop;
    private ConstraintLayout greenPop;

    /**
     * Both move greenPop along Y and start with a target of 0. Before each start, animOpen is
     * aimed at minus the bar's height and animClose at plus the bar's height.
     */
    private ObjectAnimator animClose, animOpen;

    /**
     * Number of matches that had a pick after the last check or uncheck. onBetUncheck compares it
     * with the match count to tell whether the list was complete just before this change.
     */
    private int previousSize;
    /**
     * Zero means not measured yet. It is set once, the first time every match has a pick, and
     * later opens compare against it.
     */
    private int minHeight = 0;
    /**
     * Kept so onStop and onDestroyView can detach the same listener objects that were registered.
     */
    private ValueEventListener statusListener, adsListener;

    /**
     * Given only to the editable adapter, which calls it when the user sets or clears a pick on a
     * match. A match whose status is Match.Status.Null has no pick.
     */
    BetDetailAdapter.OnBetCheckListener betCheckListener = new BetDetailAdapter.OnBetCheckListener() {
        @Override
        public void onBetCheck(Match match) {
            // The count is rebuilt from the whole list each time, so it does not depend on which
            // match changed.
            int nb = 0;
            for (Match m : bet.matchArrayList) {
                if (!m.getStatus().equals(Match.Status.Null))
                    nb++;
            }
            // Acts only when the last missing pick is made. For example, with 3 matches and picks
            // on all 3, nb is 3, so the bar opens.
            if (nb == bet.matchArrayList.size()) {

                // Recorded once, from the heights when the list first becomes complete.
                if (minHeight == 0)
                    minHeight = recyclerView.getHeight() - greenPop.getHeight();

                // Opens only when the list height still matches the recorded value, so a later
                // check event does not restart the open once that height has changed.
                if (recyclerView.getHeight() - greenPop.getHeight() == minHeight) {
                    // Ends a running close first, so the two animators are not driving
                    // translationY at the same moment.
                    animClose.end();
                    animOpen.setDuration(500).setFloatValues(-greenPop.getHeight());
                    animOpen.start();
                    Utils.animateHeight(recyclerView, greenPop.getHeight());
                }


            }
            // Stored on every call, including calls that do not open the bar, so onBetUncheck
            // always sees the count from just before its own change.
            previousSize = nb;
        }

        @Override
        public void onBetUncheck(Match match) {
            int nb = 0;
            for (Match m : bet.matchArrayList) {
                if (!m.getStatus().equals(Match.Status.Null))
                    nb++;
            }
            // Closes only on the step from complete to incomplete. For example, with 3 matches and
            // previousSize 3, one uncheck gives nb 2 and closes the bar. A second uncheck finds
            // previousSize 2 and does nothing.
            if (nb != bet.matchArrayList.size() &&
                    previousSize == bet.matchArrayList.size()) {
                animOpen.end();
                animClose.setDuration(500).setFloatValues(greenPop.getHeight());
                animClose.start();

                // Gives the list back the bar's height. The cast needs the list's parent in
                // fragment_bet_detail to be a RelativeLayout.
                int h = recyclerView.getHeight() + greenPop.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                params.height = h;
                recyclerView.setLayoutParams(params);

            }
            previousSize = nb;
        }
    };

    /**
     * Called again after every invalidateOptionsMenu, from the status listener and from
     * onActivityResult, so the menu follows the current status. Needs a signed-in Firebase user.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A user with no entry in the bet's map gets the same menu as a cancelled bet, before the
        // status is even read.
        if (bet.getBetMap().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) == null) {
            inflater.inflate(R.menu.bet_detail_cancel, menu);
            return;
        }

        // A bet whose status is null gets no menu items.
        if (bet.status == null) {
            return;
        }

        // PENDING and VALIDATED share the in-progress menu. Any other non-null status except
        // CANCELLED, such as LIVE or FINISHED, gets the finish menu.
        if (bet.status.equals("PENDING") ||
                bet.status.equals("VALIDATED")) {
            inflater.inflate(R.menu.bet_detail_in_progress, menu);
        } else if (bet.status.equals("CANCELLED")) {
            inflater.inflate(R.menu.bet_detail_cancel, menu);
        } else
            inflater.inflate(R.menu.bet_detail_finish, menu);
    }

    /**
     * Undoes the colours set in onCreateView and detaches the ad listener. adsListener is set by
     * showAds, which onCreateView always calls.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must use the same ads/uibet path the listener was added on, or the removal finds
        // nothing.
        mDatabase.child("ads").child("uibet").removeEventListener(adsListener);
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.colorPrimary)));
    }

    /**
     * Reads mCtx for the title, so onAttach must have run. The status bar and action bar colours
     * set here are put back in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.darkBlueGrey));

        View rootView = inflater.inflate(R.layout.fragment_bet_detail, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(mCtx.getString(R.string.bet_title));
        ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.blueGrey)));
        // Without this call onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
        mDatabase = FirebaseDatabase.getInstance().getReference();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerViewHeader = (RecyclerView) rootView.findViewById(R.id.recycler_view_header);

        ads = (ImageView) rootView.findViewById(R.id.ads);
        close_ads = (ImageView) rootView.findViewById(R.id.close_ads);

        stakeLabel = (TextView) rootView.findViewById(R.id.stake_label);
        stakeValue = (TextView) rootView.findViewById(R.id.stake_value);
        greenPopText  = (TextView) rootView.findViewById(R.id.green_pop_text);

        redPop = (ConstraintLayout) rootView.findViewById(R.id.red_pop);
        redPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteBet();
            }
        });

        greenPop = (ConstraintLayout) rootView.findViewById(R.id.green_pop);
        greenPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateBet();
            }
        });
        // The target of 0 is a placeholder. betCheckListener and closeConfirm set the real targets
        // and durations before each start.
        animClose = ObjectAnimator.ofFloat(greenPop, View.TRANSLATION_Y, 0);
        animOpen = ObjectAnimator.ofFloat(greenPop, View.TRANSLATION_Y, 0);

        // Shows the red bar for a bet that is already cancelled. onActivityResult shows it after a
        // cancel made on this screen.
        if (bet != null && "CANCELLED".equals(bet.status)) {
            redPop.setVisibility(View.VISIBLE);
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManagerHeader = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewHeader.setLayoutManager(mLayoutManagerHeader);
        // The player count is read once here, so the header spacing does not follow later changes
        // to the player list.
        if (bet != null && bet.playerArrayList != null)
            recyclerViewHeader.addItemDecoration(new HorizontalSpaceItemDecoration(bet.playerArrayList.size()));
        recyclerViewHeader.setItemAnimator(new DefaultItemAnimator());

        mDatabase = FirebaseDatabase.getInstance().getReference();

        showAds();
        return rootView;
    }

    /**
     * Loads the ad described at ads/uibet, a map whose "picture" value names a file under "ads" in
     * Firebase Storage and whose "url" value is the link to open.
     */
    private void showAds() {
        final FirebaseStorage storage = FirebaseStorage.getInstance();
        // Fires once with the current value and again on every later change, re-registering the
        // click handlers each time, until onDestroyView removes it.
        adsListener = mDatabase.child("ads").child("uibet").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing node gives null, and then no ad is loaded and no click handlers are
                // set.
                Map<String, String> ad = (HashMap<String, String>) dataSnapshot.getValue();
                if (ad != null) {

                    Log.d(TAG, "onDataChange: " + ad.get("picture"));
                    Log.d(TAG, "onDataChange: " + ad.get("url"));
                    final String url = ad.get("url").toString();
                    final String img = ad.get("picture").toString();
                    // The download URL is resolved asynchronously. Only on success is the image
                    // loaded with Picasso and the ad views shown. No failure listener is attached,
                    // so on failure visibility is left unchanged.
                    storage.getReferenceFromUrl("gs://YOUR_FIREBASE_BUCKET.appspot.com").child("ads").child(img).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Picasso.with(mCtx).load(uri.toString()).into(ads);
                            ads.setVisibility(View.VISIBLE);
                            close_ads.setVisibility(View.VISIBLE);
                            YallaAnalytics.hasLoadedAd();
                        }
                    });

                    // Captures url from this update, so a tap opens the link of the latest change.
                    ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks for Chrome first. NEW_TASK starts the browser in its own task.
                            Intent destIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                            destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            destIntent.setPackage("com.android.chrome");
                            YallaAnalytics.hasClickAd();
                            try {
                                getActivity().startActivity(destIntent);
                            } catch (ActivityNotFoundException ex) {
                                destIntent.setPackage(null);
                                getActivity().startActivity(destIntent);
                            }
                        }
                    });
                    close_ads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Collapses the ad through Utils.animateHeight, and hides both views
                            // only when that animation ends.
                            Utils.animateHeight(ads, ads.getHeight() - 1, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ads.setVisibility(View.GONE);
                                    close_ads.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    });
                }
            }

            // Read errors are ignored, so the ad simply does not show.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Runs on every start, rebuilding the stake text and both adapters from the current bet, then
     * following its status again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Cash bets show money. Other gain types show a count and the gain's resource name.
        if (bet.getGain().getName().equals("cash")) {
            // Cash is in euros; the symbol is written as the device locale writes it.
            Currency currency = Currency.getInstance("EUR");
            // With more than two players the pot is also shown as the amount times the player
            // count. For example, a stake of 5 with 4 players gives a pot of 20.
            if (bet.getPlayerArrayList().size() > 2) {
                stakeLabel.setVisibility(View.GONE);
                stakeValue.setText(mCtx.getString(R.string.bet_gain_title)
                        + bet.getGain().getAmount()
                        + currency.getSymbol(Locale.getDefault())
                        + " | "
                        + mCtx.getString(R.string.bet_pot_title)
                        + " "
                        + bet.getGain().getAmount() * bet.playerArrayList.size()
                        + currency.getSymbol(Locale.getDefault())
                );
            } else {
                stakeLabel.setVisibility(View.VISIBLE);
                stakeValue.setText(bet.getGain().getAmount() + currency.getSymbol(Locale.getDefault()));
            }

        } else {
            // For example, an amount of 3 with a resource name of "beer" gives "3x beer". The int
            // cast keeps only the whole part.
            stakeLabel.setVisibility(View.VISIBLE);
            String name = bet.getGain().getResourceName(mCtx);
            int amount = (int) bet.getGain().getAmount();
            String text = amount + "x " + name;
            stakeValue.setText(text);
        }

        // A loaded bet's matches get their kick-off only after the Bet is built, so they are put
        // in kick-off order here, for the list and for the dates that validateBet writes.
        Collections.sort(bet.matchArrayList);

        // Live and finished bets get the adapter without the check listener, so picks cannot be
        // changed there. Needs a non-null status at this point.
        if (bet.status.equals("LIVE") || bet.status.equals("FINISHED"))
            adapter = new BetDetailAdapterLive(getActivity().getApplication().getApplicationContext(), (MainActivity) getActivity(), bet);
        else
            adapter = new BetDetailAdapter(getActivity().getApplication().getApplicationContext(), (MainActivity) getActivity(), bet, betCheckListener);

        // The header adapter is built with mCtx, while the match adapters are built with the
        // application context.
        adapterHeader = new BetDetailHeaderAdapter(mCtx, bet);
        recyclerViewHeader.setAdapter(adapterHeader);
        adapterHeader.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The listener fires at once with the stored status and replaces the adapter set just
        // above.
        checkStatusChange(bet.getKey());

    }

    /**
     * Must use the same bet key as checkStatusChange, or the listener stays attached.
     */
    @Override
    public void onStop() {
        super.onStop();
        // onStart follows the status again.
        FirebaseDatabase.getInstance().getReference().child("bets").child("all").child(bet.getKey()).child("status").removeEventListener(statusListener);
    }

    /**
     * For each status value, refreshes the menu, stores the new status on the bet and swaps in the
     * matching adapter.
     */
    private void checkStatusChange(String key) {
        statusListener = FirebaseDatabase.getInstance().getReference().child("bets")
                .child("all")
                .child(key)
                .child("status")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The callback can arrive while the fragment is detached, when there is no
                        // activity whose menu could be refreshed.
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                        // A deleted status node gives null. The constant-first equals calls below
                        // then pick the editable adapter without throwing.
                        bet.setStatus((String) dataSnapshot.getValue());

                        if ("LIVE".equals(bet.status) || "FINISHED".equals(bet.status)) {
                            adapter = new BetDetailAdapterLive(mCtx, (MainActivity) getActivity(), bet);
                        } else {
                            adapter = new BetDetailAdapter(mCtx, (MainActivity) getActivity(), bet, betCheckListener);
                        }

                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Takes one of two paths. In a bet with more than two players where another player still has
     * an empty entry, it files only this user's picks and returns early. Otherwise it marks the
     * whole bet VALIDATED for every player.
     */
    public void validateBet() {
        // The user's picks become their entry in this screen's bet too, so a rebuilt list shows
        // them fixed.
        bet.getBetMap().put(FirebaseAuth.getInstance().getCurrentUser().getUid(), bet.getBetString());
        // Created before the size check but only walked when there are more than two players.
        Iterator it = bet.getBetMap().entrySet().iterator();
        if (bet.playerArrayList.size() > 2) {
            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) it.next();
                // This user's own entry was just filled above, so only other players can match.
                // For example, a map of {me: picks, A: "", B: picks} matches on A and takes the
                // early path.
                if (!(pair.getKey()).equals(FirebaseAuth.getInstance().getCurrentUser().getUid()) &&
                        pair.getValue().toString().isEmpty()) {
                    // Runs for the first empty entry found only, since the block ends with return.
                    mDatabase.child("bets").child("all").child(bet.getKey()).child("players").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(bet.getBetString());
                    mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("PENDING".toLowerCase()).child(bet.getKey()).removeValue();
                    mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("VALIDATED".toLowerCase()).child(bet.getKey()).setValue(true);

                    // While the bet is still PENDING, the first player to confirm in a group bet
                    // also moves the creator to validated, sets the bet's status and moves its
                    // manager_data entry from pending to validated.
                    if (bet.status.equals("PENDING")) {
                        mDatabase.child("bets").child("users").child(bet.getUid()).child(bet.status.toLowerCase()).child(bet.getKey()).removeValue();
                        mDatabase.child("bets").child("users").child(bet.getUid()).child("VALIDATED".toLowerCase()).child(bet.getKey()).setValue(true);
                        HashMap<String, Object> map = new HashMap<>();
                        // Index 0 and the last index give the first and last kick-off, so the list
                        // needs at least one match.
                        map.put("firstDate", bet.matchArrayList.get(0).getTimestamp());
                        map.put("lastDate", bet.matchArrayList.get(bet.matchArrayList.size() - 1).getTimestamp());

                        mDatabase.child("bets").child("all").child(bet.getKey()).child("status").setValue("VALIDATED");

                        mDatabase.child("manager_data").child("bets_pending").child(bet.getKey()).removeValue();
                        mDatabase.child("manager_data").child("bets_validated").child(bet.getKey()).setValue(map);
                    }


                    try {
                        String oneSignalID = "";
                        // oneSignalID stays empty when the creator is not in the list or has
                        // "bets" notifications off, and the length check below then sends nothing.
                        for (Friend friend : bet.getPlayerArrayList()) {
                            // We want to check if the player have the notification enable of not
                            if (friend.getId().equals(bet.getUid())
                                    && friend.notifications.get("bets")) {
                                oneSignalID = friend.getOneSignalID();
                                break;
                            }
                        }

                        if (oneSignalID != null && oneSignalID.length() > 0) {
                            JSONObject contents = new JSONObject();
                            // The notification text names the current user, taken from
                            // MainActivity.
                            contents.put("en", mCtx.getString(R.string.notif_ia_betconfirmed, ((MainActivity) getActivity()).getCurrentUser().username));
                            JSONObject notification = new JSONObject();
                            notification.put("contents", contents);
                            notification.put("include_player_ids", new JSONArray().put(oneSignalID));
                            // The null handler means the send result is not observed.
                            OneSignal.postNotification(notification, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Shows the confirmation on the green bar and hides it, for both paths.
                    closeConfirm();

                    return;
                }
            }
        }
        // Reached with two players, or when no other player in a group bet has an empty entry.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        databaseReference.child("bets").child("all").child(bet.getKey()).child("status").setValue("VALIDATED");
        databaseReference.child("bets").child("all").child(bet.getKey()).child("players").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(bet.getBetString());

        // Moves every player, this user included, from the pending list to the validated list.
        for (Friend friend : bet.getPlayerArrayList()) {
            databaseReference.child("bets").child("users").child(friend.getId()).child("PENDING".toLowerCase()).child(bet.getKey()).removeValue();
            databaseReference.child("bets").child("users").child(friend.getId()).child("VALIDATED".toLowerCase()).child(bet.getKey()).setValue(true);
        }

        // Same first and last kick-off dates as in the early path, written to bets_validated.
        HashMap<String, Object> map = new HashMap<>();
        map.put("firstDate", bet.matchArrayList.get(0).getTimestamp());
        map.put("lastDate", bet.matchArrayList.get(bet.matchArrayList.size() - 1).getTimestamp());

        databaseReference.child("manager_data").child("bets_pending").child(bet.getKey()).removeValue();
        databaseReference.child("manager_data").child("bets_validated").child(bet.getKey()).setValue(map);

        try {
            String oneSignalID = "";
            for (Friend friend : bet.getPlayerArrayList()) {
                // We want to check if the player have the notification enable of not
                if (friend.getId().equals(bet.getUid())
                        && friend.notifications.get("bets")) {
                    oneSignalID = friend.getOneSignalID();
                    break;
                }
            }
            if (oneSignalID != null && oneSignalID.length() > 0) {
                JSONObject contents = new JSONObject();
                contents.put("en", mCtx.getString(R.string.notif_ia_betconfirmed, ((MainActivity) getActivity()).getCurrentUser().username));
                JSONObject notification = new JSONObject();
                notification.put("contents", contents);
                notification.put("include_player_ids", new JSONArray().put(oneSignalID));
                OneSignal.postNotification(notification, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        closeConfirm();
    }

    /**
     * Bound to the red bar, which is shown for cancelled bets. The user-list name comes from the
     * lowercased status, so a cancelled bet is removed from "cancelled".
     */
    public void deleteBet() {

        // In a two-player bet, a user with an entry in the bet's map deletes it for both players,
        // removes the shared bet node and its pending manager_data entry, and then
        // MainActivity.launchBet runs.
        if (bet.playerArrayList.size() == 2) {
            if (bet.getBetMap().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null) {
                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                for (Friend friend : bet.getPlayerArrayList()) {
                    ref.child("bets").child("users").child(friend.getId()).child(bet.status.toLowerCase()).child(bet.getKey()).removeValue();
                    ref.child("bets").child("users").child(friend.getId()).child("all").child(bet.getKey()).removeValue();
                }
                ref.child("bets").child("all").child(bet.getKey()).removeValue();
                ref.child("manager_data").child("bets_pending").child(bet.getKey()).removeValue();

                ((MainActivity) getActivity()).launchBet();
            } else {
                // A user without an entry in the bet's map only removes the bet from their own
                // lists.
                mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(bet.status.toLowerCase()).child(bet.getKey()).removeValue();
                mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("all").child(bet.getKey()).removeValue();

            }
        } else {
            // In any bet that does not have exactly two players, deleting only removes the bet
            // from this user's lists.
            mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(bet.status.toLowerCase()).child(bet.getKey()).removeValue();
            mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("all").child(bet.getKey()).removeValue();

        }
    }

    /**
     * Reads bet.status to find the list to remove from, so it must run before the status is
     * changed to CANCELLED, as onActivityResult does.
     */
    public void cancelBet() {
        // With more than two players, this user leaves the bet: their entry moves to cancelled and
        // their picks are removed, while the bet's status stays as it was.
        if (bet.playerArrayList.size() > 2) {
            mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(bet.status.toLowerCase()).child(bet.getKey()).removeValue();
            mDatabase.child("bets").child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("CANCELLED".toLowerCase()).child(bet.getKey()).setValue(true);

            mDatabase.child("bets").child("all").child(bet.getKey()).child("players").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
        } else {
            // With two players or fewer, the whole bet is marked CANCELLED and every player's
            // entry moves to cancelled.
            DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
            ref.child("bets").child("all").child(bet.getKey()).child("status").setValue("CANCELLED");

            for (Friend friend : bet.getPlayerArrayList()) {
                ref.child("bets").child("users").child(friend.getId()).child(bet.status.toLowerCase()).child(bet.getKey()).removeValue();
                // The creator of a pending bet is filed under validated from the start.
                ref.child("bets").child("users").child(friend.getId()).child("VALIDATED".toLowerCase()).child(bet.getKey()).removeValue();
                ref.child("bets").child("users").child(friend.getId()).child("CANCELLED".toLowerCase()).child(bet.getKey()).setValue(true);
            }
            YallaAnalytics.hasDeclinedBet();
        }
    }

    /**
     * Called after either validation path. The list regains the bar's height at once, while the
     * bar shows bet_updated and slides down by its own height.
     */
    private void closeConfirm() {
        // Same height arithmetic as onBetUncheck, so an open bar is taken back out of the list's
        // height.
        int h = recyclerView.getHeight() + greenPop.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        params.height = h;
        recyclerView.setLayoutParams(params);

        greenPopText.setText(R.string.bet_updated);
        // Waits 500 ms, then slides over 1500 ms. The start delay stays set on animClose
        // afterwards.
        animClose.setDuration(1500).setFloatValues(greenPop.getHeight());
        animClose.setStartDelay(500);
        animClose.start();
        // Added after start, but the animator runs asynchronously, so the end callback still fires
        // and switches the text to bet_validated.
        animClose.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (greenPopText != null)
                    greenPopText.setText(R.string.bet_validated);
            }
        });
        YallaAnalytics.hasAcceptedBet();
    }

    /**
     * Stores the context that onCreateView, onStart and the listeners use for strings and
     * adapters.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    /**
     * Returns the base result even for the items it handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = null;

        switch (item.getItemId()) {
            // The dialog reports back through onActivityResult with BET_CANCEL, which goes through
            // setTargetFragment.
            case R.id.action_bet_cancel: {
                BetDetailDialogFragment cancelFragment = new BetDetailDialogFragment();

                cancelFragment.setMyTitle(mCtx.getString(R.string.bet_alert_message));
                cancelFragment.setMySubTitle("");
                cancelFragment.setTargetFragment(this, BET_CANCEL);
                cancelFragment.show(getFragmentManager(), "cancelbet");

                break;
            }
            case R.id.action_bet_chat: {
                fragment = new ChatFragment();
                ((ChatFragment) fragment).setBet(bet);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Adds the chat fragment when the container is empty and replaces its content
                // otherwise. The back stack entry lets back return here.
                if (getFragmentManager().findFragmentById(R.id.content) == null) {
                    ft.add(R.id.content, fragment, "fragmentChat");
                } else {
                    ft.replace(R.id.content, fragment, "fragmentChat");
                }
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only RESULT_OK acts. Any other result, or an unknown request code, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BET_CANCEL:
                if (resultCode == Activity.RESULT_OK) {
                    cancelBet();
                    // Set after cancelBet, which needs the old status to find the user list to
                    // clear. Then the red bar shows and the menu is rebuilt as a cancelled bet.
                    bet.setStatus("CANCELLED");
                    redPop.setVisibility(View.VISIBLE);
                    getActivity().invalidateOptionsMenu();
                }
                break;
            case BET_VALIDATE:
                if (resultCode == Activity.RESULT_OK) {
                    validateBet();
                }
                break;
        }
    }

    /**
     * Must be called before the fragment starts, because onCreateOptionsMenu, onStart and the
     * listeners read the bet without null checks.
     */
    public void setBet(Bet bet) {
        this.bet = bet;
    }

    /**
     * Inner class, so it reads the screen size through the fragment's getActivity.
     */
    public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int nbItem;

        public HorizontalSpaceItemDecoration(int items) {
            this.nbItem = items;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a two-player header gets spacing, and then only to the right of its first item.
            if (nbItem == 2 && parent.getChildAdapterPosition(view) == 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Offset is the screen width minus 280 dp in pixels. For example, a 1080 px wide
                // screen at density 3 gives 1080 - 840 = 240 px.
                outRect.right = displayMetrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, displayMetrics);
            }
        }
    }
}
