/*
 * Lists the individual bet histories behind one balance entry and lets the user open a bet or
 * settle a payment. The caller supplies the list and the gain/loss flag through the setters before
 * the fragment starts, and onStart builds a BalanceDetailAdapter from them. Row clicks push a
 * BetDetailFragment, show a pay-confirmation dialog, or push a LydiaInitFragment. The dialog and
 * the Lydia screen report back through onActivityResult with request codes PAID and LYDIA_PAYMENT,
 * and clickedGainHistory carries the chosen entry across that round trip. A confirmed PAID result
 * moves the entry to history records for both users, notifies the loser and drops it locally; a
 * confirmed Lydia result only drops it locally.
 */
package co.melvono.yalla.fragment.profil;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.profil.BalanceDetailAdapter;
import co.melvono.yalla.fragment.bets.BetDetailFragment;
import co.melvono.yalla.fragment.dialog.BetDetailDialogFragment;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceDetailFragment extends Fragment {

    private BalanceDetailAdapter adapter;

    private Context mCtx;

    /**
     * Assigned by reference from the caller, so removals in onActivityResult shrink the caller's
     * list object as well.
     */
    private ArrayList<GainHistory> historyByGainArrayList;
    private RecyclerView recyclerView;

    /**
     * Forwarded to the adapter unchanged each time it is rebuilt.
     */
    private boolean isGain;
    /**
     * Set by the paid and Lydia click handlers and read in onActivityResult, linking a click to
     * its later result.
     */
    private GainHistory clickedGainHistory;
    /**
     * Request codes passed to setTargetFragment; onActivityResult switches on them to decide which
     * settlement to apply.
     */
    public static final int PAID = 0;
    public static final int LYDIA_PAYMENT = 7;

    /**
     * Created in onCreateView with this fragment as its target, so onBalancePaidClick relies on
     * the view having been created.
     */
    private BetDetailDialogFragment paidFragment;

    BalanceDetailAdapter.OnBalanceDetailClickListener onBalanceDetailClickListener = new BalanceDetailAdapter.OnBalanceDetailClickListener() {
        @Override
        public void onBalanceDetailClick(GainHistory gainHistory) {
            BetDetailFragment betDetailFragment = new BetDetailFragment();
            // Opens the bet behind the tapped row in the content container, added or replaced and
            // placed on the back stack.
            betDetailFragment.setBet(gainHistory.getBet());

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (getFragmentManager().findFragmentById(R.id.content) == null ) {
                ft.add(R.id.content, betDetailFragment, "betDetail");
            } else {
                ft.replace(R.id.content, betDetailFragment, "betDetail");
            }
            ft.addToBackStack(null);
            ft.commit();
        }

        @Override
        public void onBalanceClaimClick(GainHistory gainHistory) {

        }

        @Override
        public void onBalancePaidClick(GainHistory gainHistory) {
            // Stored before showing the dialog so that a later PAID result is applied to this
            // entry.
            clickedGainHistory = gainHistory;

            // open Paid Form for paiement
            paidFragment.show(getFragmentManager(), "paid");
        }

        @Override
        public void onBalanceClick() {

        }

        @Override
        public void onBalancePayLydiaClick(GainHistory gainHistory) {
            clickedGainHistory = gainHistory;

            LydiaInitFragment lydiaInitFragment = new LydiaInitFragment();
            lydiaInitFragment.setGainHistory(gainHistory);
            // The LYDIA_PAYMENT request code lets the Lydia screen report its outcome back to
            // onActivityResult here.
            lydiaInitFragment.setTargetFragment(BalanceDetailFragment.this, LYDIA_PAYMENT);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (getFragmentManager().findFragmentById(R.id.content) == null ) {
                ft.add(R.id.content, lydiaInitFragment, "lydiaInit");
            } else {
                ft.replace(R.id.content, lydiaInitFragment, "lydiaInit");
            }
            ft.addToBackStack(null);
            ft.commit();
        }

        @Override
        public void onBalancePayPaypalClick(GainHistory gainHistory) {

        }
    };

    public void setHistoryByGainArrayList(ArrayList<GainHistory> historyArrayList) {
        this.historyByGainArrayList = historyArrayList;
    }

    public void setIsGain(boolean isGain) {
        this.isGain = isGain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // INIT
        View v = inflater.inflate(R.layout.fragment_without_tab, container, false);


         ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         ((MainActivity) getActivity()).getSupportActionBar().setTitle(mCtx.getString(R.string.List_of_bets_title));

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mCtx);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        paidFragment = new BetDetailDialogFragment();
        // Registers this fragment as the dialog's target with the PAID code, so a confirmation
        // lands in onActivityResult.
        paidFragment.setTargetFragment(this, PAID);
        paidFragment.setMyTitle(mCtx.getString(R.string.entry_pay));

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Builds the adapter from the list and flag given through the setters, so both must be set
        // before the fragment starts.
        refreshAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK; any other result code leaves the database and the
        // local list unchanged.
        switch (requestCode) {
            case PAID:
                if(resultCode == Activity.RESULT_OK) {
                    YallaAnalytics.hasPaidBet(clickedGainHistory.getBet());
                    DatabaseReference myDatabaseRef = FirebaseDatabase.getInstance().getReference();

                    // Both branches issue the same four separate writes. They remove the key from
                    // the current user's won_waiting and write it to historic_won, then remove it
                    // from the friend's losses and write it to historic_lost. Multi bets store the
                    // full toMap data in both history nodes, while single bets store just true
                    // under the key.
                    if (clickedGainHistory.isMultiBet()) {
                        // delete from winner won_waiting
                        myDatabaseRef.child("gains_book")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("won_waiting")
                                .child(clickedGainHistory.getKey())
                                .removeValue();

                        // add to historic_won
                        myDatabaseRef.child("gains_book")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("historic_won")
                                .child(clickedGainHistory.getKey())
                                .setValue(clickedGainHistory.toMap());

                        // delete from book losses on loser
                        myDatabaseRef.child("gains_book")
                                .child(clickedGainHistory.getFriend().getId())
                                .child("losses")
                                .child(clickedGainHistory.getKey())
                                .removeValue();

                        // write to historic_lost on loser
                        myDatabaseRef.child("gains_book")
                                .child(clickedGainHistory.getFriend().getId())
                                .child("historic_lost")
                                .child(clickedGainHistory.getKey())
                                .setValue(clickedGainHistory.toMap());
                    } else {
                        // delete from winner won_waiting
                        myDatabaseRef.child("gains_book")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("won_waiting")
                                .child(clickedGainHistory.getKey())
                                .removeValue();

                        // add to historic_won
                        myDatabaseRef.child("gains_book")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("historic_won")
                                .child(clickedGainHistory.getKey())
                                .setValue(true);

                        // delete from book losses on loser
                        myDatabaseRef.child("gains_book")
                                .child(clickedGainHistory.getFriend().getId())
                                .child("losses")
                                .child(clickedGainHistory.getKey())
                                .removeValue();

                        // write to historic_lost on loser
                        myDatabaseRef.child("gains_book")
                                .child(clickedGainHistory.getFriend().getId())
                                .child("historic_lost")
                                .child(clickedGainHistory.getKey())
                                .setValue(true);
                    }

                    // send notif to Loser
                    try {
                        Friend friend = clickedGainHistory.getFriend();
                        // The loser's notification preferences decide whether a push is sent at
                        // all.
                        Map<String, Boolean> notifMap = friend.notifications;
                        // A push goes out only when the loser's gains preference is true.
                        if (notifMap.get("gains")) {
                            JSONObject contents = new JSONObject();
                            // The message, stored under the en key, is built from a string
                            // resource that includes the current user's username.
                            contents.put("en", mCtx.getString(R.string.notif_ia_entrypayment,
                                    ((MainActivity) getActivity()).getCurrentUser().username));
                            JSONObject json = new JSONObject();
                            json.put("contents", contents);
                            // The notification targets only the loser's OneSignal player id.
                            json.put("include_player_ids",
                                    new JSONArray().put(clickedGainHistory.getFriend().getOneSignalID()));
                            // A null handler is passed, so the outcome of the post is not observed
                            // here.
                            OneSignal.postNotification(json, null);
                        }
                    } catch (JSONException e) {
                        // JSON errors are only logged; the database writes above were already
                        // issued, and the local removal below still runs.
                        e.printStackTrace();
                    }

                    // local delete
                    historyByGainArrayList.remove(clickedGainHistory);
                    // Rebuilds the adapter so the removed entry disappears from the screen.
                    refreshAdapter();
                }
                break;

            case LYDIA_PAYMENT:
                // Lydia settlement only updates the local list; this fragment writes nothing to
                // the database for it.
                if(resultCode == Activity.RESULT_OK) {
                    // local delete
                    historyByGainArrayList.remove(clickedGainHistory);
                    refreshAdapter();
                }
                break;
        }
    }

    /**
     * Creates a fresh adapter on each call instead of notifying the existing one; it needs
     * recyclerView from onCreateView and the list from the setter.
     */
    private void refreshAdapter() {
        adapter = new BalanceDetailAdapter(mCtx, historyByGainArrayList, onBalanceDetailClickListener, isGain);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
