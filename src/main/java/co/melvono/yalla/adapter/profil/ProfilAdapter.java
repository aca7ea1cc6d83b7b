/*
 * Shows one card per Friend with their username, circle-cropped picture, cash balance and gain
 * count. The balance and count come from GainHistory.getBetStatFromFriend, which is given the
 * context cast to MainActivity, so the context must be one. Tapping a card passes that friend to
 * OnUserSelectListener.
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
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.GainHistory;
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class ProfilAdapter extends RecyclerView.Adapter<ProfilAdapter.MyViewHolder> {

    private final static String TAG = "ProfilAdapter";

    /**
     * Read by position on each bind, so its size must match what the RecyclerView was last told.
     */
    private ArrayList<Friend> friendArrayList;
    private Context mCtx;
    private OnUserSelectListener onUserSelectListener;

    public ProfilAdapter(Context mCtx, ArrayList<Friend> friendArrayList, OnUserSelectListener onUserSelectListener){
        this.mCtx = mCtx;
        this.friendArrayList = friendArrayList;
        this.onUserSelectListener = onUserSelectListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profil_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Friend friend = friendArrayList.get(position);

        // stat[0]: cash balance, stat[1]: gain count
        float[] stat = GainHistory.getBetStatFromFriend(friend, (MainActivity)mCtx);
        // Only a strictly positive balance is green. A balance of 0.00 or below is shown in red.
        if(stat[0] > 0){
            holder.cash.setTextColor(mCtx.getResources().getColor(R.color.shamrock));
        } else {
            holder.cash.setTextColor(mCtx.getResources().getColor(R.color.redyalla));
        }
        holder.name.setText(friend.getUsername());
        // Two decimals, then the euro symbol and a trailing space, so -3.0 gives "-3.00"
        // followed by the symbol.
        holder.cash.setText(String.format("%.2f", stat[0]) + Currency.getInstance("EUR").getSymbol(Locale.getDefault()) + " ");
        // The float count is truncated to int before being turned into text, so 4.0 shows as "4"
        // and 4.9 also shows as "4".
        holder.gain.setText(((Integer)((int) stat[1]))+"");
        // Loaded in the background by Picasso and cropped to a circle by CircleTransform.
        Picasso.with(mCtx).load(friend.getPicture()).transform(new CircleTransform()).into(holder.logo);

        // Reset on each bind because holders are recycled. The captured final friend makes a tap
        // report the row currently shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserSelectListener.onFriendSelect(friend);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One card per friend. An empty list shows no cards.
        return friendArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView logo;
        public TextView cash;
        public TextView gain;
        public CardView layout;

        public MyViewHolder(View view) {
            super(view);

            this.name = (TextView) view.findViewById(R.id.name);
            this.logo = (ImageView) view.findViewById(R.id.logo);
            this.cash = (TextView) view.findViewById(R.id.stat_cash_value);
            this.gain = (TextView) view.findViewById(R.id.stat_gain_value);
            this.layout = (CardView) view.findViewById(R.id.profil_card_view);
        }
    }


    /**
     * Receives the Friend whose card was tapped.
     */
    public interface OnUserSelectListener{
        void onFriendSelect(Friend friend);
    }
}
