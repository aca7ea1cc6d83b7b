/*
 * Shows bets as cards in a RecyclerView. The constructor keeps only the non-null bets with at
 * least two players from the given map and sorts them with Bet.betTimestampComparator.
 * getItemCount and onBindViewHolder then read that list. Each bind moves the signed-in user to the
 * front of the bet's player list and fills in the other players' names, an avatar or a player
 * count, the date and the stake. It then picks a status icon from the bet status and from the
 * pending and cancelled key lists held by MainActivity. A tap on a card is passed to the
 * OnBetClickListener given at construction.
 */
package co.melvono.yalla.adapter.bets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.util.CircleTransform;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BetAdapter extends RecyclerView.Adapter<BetAdapter.MyViewHolder> {

    /**
     * This context is cast to MainActivity when a PENDING or VALIDATED bet is bound, so for those
     * bets it must be that activity.
     */
    private Context mCtx;
    /**
     * Filled only in the constructor. The positions passed to onBindViewHolder index into this
     * list, not into the map.
     */
    private ArrayList<Bet> betArrayList = new ArrayList<>();
    private OnBetClickListener onBetClickListener;

    /**
     * Bets with fewer than two players are dropped, so the two-player branch in onBindViewHolder
     * always finds an element at index 1. The map's insertion order is replaced by the sort order.
     */
    public BetAdapter(Context mCtx, LinkedHashMap<String, Bet> betArrayList, OnBetClickListener onBetClickListener) {
        this.mCtx = mCtx;

        for (Map.Entry<String, Bet> entry : betArrayList.entrySet()) {
            if (entry.getValue() != null && entry.getValue().getPlayerArrayList().size() >= 2)
                this.betArrayList.add(entry.getValue());
        }
        Collections.sort(this.betArrayList, Bet.betTimestampComparator);
        this.onBetClickListener = onBetClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position inflates the same bet_card layout, so viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bet_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Without a context nothing is bound, and the holder keeps whatever it showed before.
        if (mCtx == null) return;
        final Bet bet = betArrayList.get(position);
        Drawable drawable = null;

        //mettre l'utilisateur connecté en premier
        Friend friendConnected = null;
        // The loop keeps the last player whose id matches the signed-in uid. The list is then
        // reordered in place, so the change stays in the Bet object and later binds find the user
        // already at index 0.
        for (Friend friend : bet.getPlayerArrayList()) {
            if (friend.getId().equals(FirebaseAuth.getInstance().getUid())) {
                friendConnected = friend;
            }
        }
        if (friendConnected != null) {
            int indexFriendConnected = bet.getPlayerArrayList().indexOf(friendConnected);
            bet.getPlayerArrayList().remove(indexFriendConnected);
            bet.getPlayerArrayList().add(0, friendConnected);
        }
        bet.getPlayersRank();

        if (bet != null) {
            String nameUser = "";
            // Lists every player except the signed-in user, separated by ", ", and then cuts off
            // the trailing separator. For example, players me, Ana and Ben give "Ana, Ben".
            for (Friend player : bet.getPlayerArrayList()) {
                if (!player.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    nameUser += player.getUsername() + ", ";
                }
            }
            nameUser = nameUser.substring(0, nameUser.length() - 2);
            holder.name.setText(nameUser);

            // With more than two players the avatar is hidden and a badge shows the total count,
            // e.g. "+4" for four players. With exactly two, index 1 holds the other player once
            // the user has been moved to index 0, and that player's picture is loaded as a circle.
            if (bet.playerArrayList.size() > 2) {
                holder.logo.setVisibility(View.INVISIBLE);
                holder.logoLayout.setVisibility(View.VISIBLE);

                holder.logoTxt.setText("+" + bet.playerArrayList.size());
            } else {
                holder.logo.setVisibility(View.VISIBLE);
                holder.logoLayout.setVisibility(View.INVISIBLE);

                Picasso.with(mCtx).load(bet.getPlayerArrayList().get(1).getPicture()).transform(new CircleTransform()).into(holder.logo);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("d  MMMM yy");
            // The timestamp is in seconds, so it is scaled to milliseconds. The pattern's double
            // space also appears in the output.
            String dateEvent = sdf.format(bet.timestamp * 1000L);
            String ratio = "";
            if (bet.getGain().getName().equals("cash")) {
                Currency currency = Currency.getInstance("EUR");
                // For group cash bets the pot is the stake times the player count, e.g. stake 5
                // with 4 players gives "Mise 5 | Pot 20". The symbol is the euro's, as the
                // default locale writes it.
                if (bet.playerArrayList.size() > 2) {
                    ratio = " Mise " + bet.getGain().getAmount() + currency.getSymbol(Locale.getDefault()) +
                            " | Pot " + bet.getGain().getAmount() * bet.playerArrayList.size() + currency.getSymbol(Locale.getDefault());
                } else
                    ratio = bet.getGain().getAmount() + currency.getSymbol(Locale.getDefault());
            } else {
                // Non-cash gains show the amount truncated to a whole number, followed by "x " and
                // the gain's resource name. For example, an amount of 2.7 gives "2x " and then the
                // name.
                String resourceName = bet.getGain().getResourceName(mCtx);
                ratio = Float.valueOf(bet.getGain().getAmount()).intValue() + "x " + resourceName;
            }
            holder.ratio.setText(dateEvent + " | " + ratio);

            // With no status, the state icon and the click listener of an earlier bind are cleared.
            if (bet.getStatus() == null) {
                holder.state.setImageDrawable(null);
                holder.betCardView.setOnClickListener(null);
                return;
            }
            int status;

            // Maps the status string to a code. Any other string gives -1, which matches no case
            // below, so the icon is set to null.
            switch (bet.getStatus()) {
                case "PENDING":
                    status = 0;
                    break;
                case "VALIDATED":
                    status = 1;
                    break;
                case "LIVE":
                    status = 2;
                    break;
                case "FINISHED":
                    status = 3;
                    break;
                case "CANCELLED":
                    status = 4;
                    break;
                default:
                    status = -1;
            }
            switch (status) {
                case 0:
                    // A pending bet gets the waiting icon, tinted when its key contains the user's
                    // uid. mutate keeps that tint off other users of the same drawable. If
                    // MainActivity lists the key as cancelled, the cancel icon replaces it.
                    drawable = mCtx.getDrawable(R.drawable.ic_status_waiting);
                    if (bet.getKey().contains(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        drawable.mutate().setTint(ContextCompat.getColor(mCtx, R.color.shamrock));
                    }
                    if (((MainActivity) mCtx).getBetCancelledArrayList().contains(bet.getKey()))
                        drawable = mCtx.getDrawable(R.drawable.ic_status_cancel);
                    break;
                case 1:
                    // Validated bets show the schedule icon. It is replaced by the waiting icon if
                    // the activity lists the key as pending, and by the cancel icon if it lists it
                    // as cancelled. Cancel wins because it is checked last.
                    drawable = mCtx.getDrawable(R.drawable.ic_status_schedule);
                    if (((MainActivity) mCtx).getBetPendingArrayList().contains(bet.getKey()))
                        drawable = mCtx.getDrawable(R.drawable.ic_status_waiting);
                    if (((MainActivity) mCtx).getBetCancelledArrayList().contains(bet.getKey()))
                        drawable = mCtx.getDrawable(R.drawable.ic_status_cancel);
                    break;
                case 2:
                    drawable = mCtx.getDrawable(R.drawable.ic_status_playing);
                    break;
                case 3:
                    // For a finished bet, a missing rank for the user gives the cancel icon;
                    // otherwise a draw, a win or a loss comes from Bet. isLoser is tested after
                    // isWinner, so it decides when both are true. If neither is true, the icon
                    // stays null.
                    if (bet.getPlayersRank().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) == null)
                        drawable = mCtx.getDrawable(R.drawable.ic_status_cancel);
                    else if (bet.isEquality(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                        drawable = mCtx.getDrawable(R.drawable.ic_status_draw);
                    else {
                        if (bet.isWinner(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                            drawable = mCtx.getDrawable(R.drawable.ic_status_win);
                        if (bet.isLoser(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                            drawable = mCtx.getDrawable(R.drawable.ic_status_loss);
                    }
                    break;
                case 4:
                    drawable = mCtx.getDrawable(R.drawable.ic_status_cancel);
                    break;

            }
            holder.state.setImageDrawable(drawable);

            // The new listener replaces the one from the holder's earlier bind and captures this
            // position's bet.
            holder.betCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBetClickListener.onBetClick(bet);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return betArrayList.size();
    }

    /**
     * Looks up the card's views once per inflated layout, so binds do not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView betCardView;
        public ImageView logo;
        public ConstraintLayout logoLayout;
        public TextView logoTxt;
        public TextView name;
        public TextView ratio;
        public ImageView state;

        public MyViewHolder(View view) {
            super(view);
            betCardView = view.findViewById(R.id.bet_card_view);
            logo = view.findViewById(R.id.logo);
            logoLayout = view.findViewById(R.id.logo_layout);
            logoTxt = view.findViewById(R.id.logo_txt);
            name = view.findViewById(R.id.name);
            ratio = view.findViewById(R.id.ratio);
            state = view.findViewById(R.id.state_img);
        }

    }

    /**
     * Receives the bet whose card was tapped.
     */
    public interface OnBetClickListener {
        void onBetClick(Bet bet);
    }
}
