/*
 * Builds one header row per player in a bet, with name, circular picture, a green or red ring for
 * a finished bet, and the number of correct picks out of the player's total when the bet is live
 * or finished. When a finished bet has more than two players, it also shows money. Each winner
 * gets the stake times the number of losers divided by the number of winners, each loser gets
 * minus the stake, and a draw gets 0.00, all with the euro symbol in the default locale. With two
 * or fewer players only the ring colour is set.
 */
package co.melvono.yalla.adapter.bets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.R;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Match;
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class BetDetailHeaderAdapter extends RecyclerView.Adapter<BetDetailHeaderAdapter.MyViewHolder> {

    private Bet bet;
    private Context mCtx;

    public BetDetailHeaderAdapter(Context mCtx, Bet bet) {
        this.bet = bet;
        this.mCtx = mCtx;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bet_detail_header, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Friend f = bet.getPlayerArrayList().get(position);
        holder.name.setText(f.getUsername());
        Picasso.with(mCtx).load(f.getPicture()).transform(new CircleTransform()).into(holder.logo);
        // In the two-or-fewer-player finished case the gain views' visibility is not changed here,
        // so it stays as the layout or an earlier bind left it.
        if (bet.status.equals("FINISHED") && bet.getPlayerArrayList().size() > 2) {
            Currency currency = Currency.getInstance("EUR");
            holder.gainLabel.setVisibility(View.VISIBLE);
            holder.gainValue.setVisibility(View.VISIBLE);
            // A player counted as both winner and loser keeps whatever ring and texts the view
            // already had.
            if (bet.isWinner(f.getId()) && bet.isLoser(f.getId())) {
                //do nothing;
            } else if (bet.isEquality(f.getId())) {
                holder.logoLayout.setBackground(mCtx.getDrawable(R.drawable.circle_green));
                holder.gainLabel.setText(mCtx.getString(R.string.user_gain) + ":");
                holder.gainValue.setTextColor(ContextCompat.getColor(mCtx, R.color.shamrock));
                // A draw shows 0.00 with the euro symbol.
                holder.gainValue.setText(String.format("%.2f", 0F) + currency.getSymbol(Locale.getDefault()));
            } else {
                if (bet.isWinner(f.getId())) {
                    holder.logoLayout.setBackground(mCtx.getDrawable(R.drawable.circle_green));
                    holder.gainLabel.setText(mCtx.getString(R.string.user_gain) + ":");
                    holder.gainValue.setTextColor(ContextCompat.getColor(mCtx, R.color.shamrock));
                    // Example: a stake of 10 with 2 losers and 1 winner gives 10 × 2 / 1 = 20.00.
                    float val = bet.getGain().getAmount();
                    val = val * bet.getNbLoser() / bet.getNbWinner();
                    holder.gainValue.setText(String.format("%.2f", val) + currency.getSymbol(Locale.getDefault()));
                }
                // A loser's amount is the negated stake, e.g. "-10.00" followed by the currency
                // symbol.
                if (bet.isLoser(f.getId())) {
                    holder.logoLayout.setBackground(mCtx.getDrawable(R.drawable.circle_red));
                    holder.gainLabel.setText(mCtx.getString(R.string.user_loss) + ":");
                    holder.gainValue.setTextColor(ContextCompat.getColor(mCtx, R.color.redyalla));
                    holder.gainValue.setText("-" + String.format("%.2f", bet.getGain().getAmount()) + currency.getSymbol(Locale.getDefault()));
                }
            }
        } else if (bet.status.equals("FINISHED")) {
            if (bet.isEquality(f.getId())) {
                holder.logoLayout.setBackground(mCtx.getDrawable(R.drawable.circle_green));
            } else {
                if (bet.isWinner(f.getId())) {
                    holder.logoLayout.setBackground(mCtx.getDrawable(R.drawable.circle_green));
                }
                if (bet.isLoser(f.getId())) {
                    holder.logoLayout.setBackground(mCtx.getDrawable(R.drawable.circle_red));
                }
            }
        } else {
            holder.gainLabel.setVisibility(View.GONE);
            holder.gainValue.setVisibility(View.GONE);
        }
        if (bet.status.equals("LIVE") || bet.status.equals("FINISHED")) {
            String myBet = "";
            // If the player has several entries the last one wins; if none, myBet stays empty,
            // "".split("/") gives one empty segment, and the row shows "0/1".
            for (Map.Entry<String, String> e : bet.getBetMap().entrySet()) {
                if (e.getKey().equals(f.getId())) {
                    myBet = e.getValue().toString();
                }
            }
            String[] betsSplit = myBet.split("/");
            int betCounter = 0;
            for (String match : betsSplit) {
                if (match != null && match.length() > 0) {
                    // The match id lies between the first '-' and the first ':', and the choice is
                    // the one character after ':'. So "12-345:H" gives "345" and "H". A non-empty
                    // segment without ':' makes substring throw StringIndexOutOfBoundsException.
                    String matchId = match.substring(match.indexOf("-") + 1, match.indexOf(":"));
                    String choice = match.substring(match.indexOf(":") + 1, match.indexOf(":") + 2);
                    // Matches are found by id only; the league part of the segment is not
                    // compared. Each pick is scored against the match's stored local and visitor
                    // scores.
                    for (Match m : bet.matchArrayList) {
                        if (m != null && m.getId() != null && m.getId().equals(matchId)) {
                            switch (choice) {
                                case "A":
                                    if (m.getLocalteamScore() < m.getVisitorteamScore()) {
                                        betCounter++;
                                    }
                                    break;
                                case "H":
                                    if (m.getLocalteamScore() > m.getVisitorteamScore()) {
                                        betCounter++;
                                    }
                                    break;
                                case "D":
                                    if (Objects.equals(m.getLocalteamScore(), m.getVisitorteamScore())) {
                                        betCounter++;
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            // The total counts every split segment, including empty ones; for "12-1:H/12-2:A" with
            // only the first correct, it shows "1/2".
            holder.prono.setText(betCounter + "/" + betsSplit.length);

        }
    }

    @Override
    public int getItemCount() {
        return bet.getPlayerArrayList().size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, prono,gainLabel,gainValue;
        public ConstraintLayout logoLayout;
        public ImageView logo;

        public MyViewHolder(View itemView) {
            super(itemView);
            logoLayout = itemView.findViewById(R.id.logo_layout);
            gainLabel = itemView.findViewById(R.id.gain_label);
            gainValue = itemView.findViewById(R.id.gain_value);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            prono = itemView.findViewById(R.id.prono);
        }
    }

}
