/*
 * Shows balance cards built from a map of gain names to amounts, in one of two modes set at
 * construction. With isCash, there is at most one card, for the "cash" key. It is coloured by
 * isGain and labelled with the euro symbol. Otherwise there is one card per non-"cash" key. Its
 * label and logo are looked up in the activity's gain list. getItemCount and onBindViewHolder must
 * agree on that count, because the bind walks the map to find the pos-th non-cash entry. The
 * context must be a MainActivity, since both modes cast it to read gain lists.
 */
package co.melvono.yalla.adapter.profil;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Gain;
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.MyViewHolder> {

    private static final String TAG = "BalanceAdapter";

    private Map<String, Float> gainMap;
    private Context mCtx;
    private boolean isCash;
    private boolean isGain;
    private OnBalanceClickListener onBalanceClickListener;

    public BalanceAdapter(Context mCtx, Map<String, Float> gainMap, boolean isCash, boolean isGain, OnBalanceClickListener onBalanceClickListener){
        this.mCtx = mCtx;
        this.gainMap = gainMap;
        this.isCash = isCash;
        this.isGain = isGain;
        this.onBalanceClickListener = onBalanceClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.balance_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int pos) {
        // i counts only non-cash entries, so it is each entry's display position. With iteration
        // order cash, gold, silver, pos 0 binds gold and pos 1 binds silver. The map's iteration
        // order must stay the same between binds, or rows shift.
        int i = 0;
        if(!isCash){
            // Non-cash gains are shown in map order, skipping the "cash" entry
            for (final Map.Entry<String, Float> entry: gainMap.entrySet()){
                if(!entry.getKey().equals("cash")){
                    if(pos == i){
                        ArrayList<Gain> gainArrayList = ((MainActivity) mCtx).getGainArrayList();

                        // Looks up the Gain whose name equals the map key. If none matches, the
                        // name and logo views keep whatever they already held.
                        for(Gain gain: gainArrayList){
                            if(entry.getKey().equals(gain.getName())){
                                holder.name.setText(gain.getResourceName(mCtx));
                                Picasso.with(mCtx).load(gain.getUriString())
                                        .transform(new CircleTransform()).into(holder.logo);
                                break;
                            }
                        }
                        // intValue truncates, so a stored 2.7 is shown as "2".
                        holder.amount.setText(String.format("%d", entry.getValue().intValue()));

                        holder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBalanceClickListener.onBalanceClick(entry.getKey());
                            }
                        });

                        // Stops once the row's entry is bound. Without this, later entries would
                        // keep being counted for no purpose.
                        break;
                    }

                    i++;
                }

            }
        } else {
            if(isGain){
                holder.amount.setTextColor(mCtx.getResources().getColor(R.color.shamrock));
            } else {
                holder.amount.setTextColor(mCtx.getResources().getColor(R.color.redyalla));
            }
            // The "cash" key exists here because getItemCount returns 0 in cash mode without it.
            // "%.2f" uses the default locale, so 12.5 gives "12.50" or "12,50".
            holder.amount.setText(String.format("%.2f", gainMap.get("cash")));
                        // Cash is in euros, whatever the device locale.
                        holder.name.setText(Currency.getInstance("EUR").getSymbol());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBalanceClickListener.onBalanceClick("cash");
                }
            });

            ArrayList<Gain> gainArrayList = ((MainActivity) mCtx).getVirtualCashArrayList();

            // No break, so if several entries are named "cash" the last one's logo is the one that
            // ends up loaded.
            for(Gain gain: gainArrayList){
                if(gain.getName().equals("cash")){
                    Picasso.with(mCtx).load(gain.getUriString())
                            .transform(new CircleTransform()).into(holder.logo);
                }
            }
        }


    }

    /**
     * For the map {cash, gold, silver}, this returns 1 in cash mode and 2 otherwise. An empty map
     * gives 0 in both modes.
     */
    @Override
    public int getItemCount() {
        if(isCash){
            if(gainMap.containsKey("cash")){
                return 1;
            } else {
                return 0;
            }

        } else {
            if(gainMap.containsKey("cash")){
                return gainMap.size() - 1;
            } else {
                return gainMap.size();
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView layout;
        public ImageView logo;
        public TextView amount;
        public TextView name;

        public MyViewHolder(View view) {
            super(view);

            this.layout = (CardView) view.findViewById(R.id.profil_card_view);
            this.logo = (ImageView) view.findViewById(R.id.logo);
            this.amount = (TextView) view.findViewById(R.id.text_amount);
            this.name = (TextView) view.findViewById(R.id.text_gain);
        }
    }

    /**
     * Receives the tapped entry's map key, which is always "cash" in cash mode.
     */
    public interface OnBalanceClickListener{
        void onBalanceClick(String balanceName);
    }
}
