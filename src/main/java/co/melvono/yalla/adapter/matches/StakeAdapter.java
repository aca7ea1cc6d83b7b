/*
 * Shows each Gain as a card with a label taken from its resource name and an image loaded from its
 * URI string. A tap hands that Gain to StakeBetFragment's OnStakeSelectListener.
 */
package co.melvono.yalla.adapter.matches;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.R;
import co.melvono.yalla.fragment.matches.StakeBetFragment;
import co.melvono.yalla.model.Gain;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StakeAdapter extends RecyclerView.Adapter<StakeAdapter.MyViewHolder> {
    private Context mCtx;
    /**
     * Held by reference and indexed by adapter position.
     */
    private ArrayList<Gain> gainArrayList;
    private StakeBetFragment.OnStakeSelectListener onStakeSelectListener;

    public StakeAdapter(Context ctx, ArrayList<Gain> list, StakeBetFragment.OnStakeSelectListener listener) {
        this.mCtx = ctx;
        this.gainArrayList = list;
        this.onStakeSelectListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView textValue;
        private ImageView logo;
        private CardView cardView;

        public MyViewHolder(View v) {
            super(v);
            textValue = (TextView) v.findViewById(R.id.name);
            logo = (ImageView) v.findViewById(R.id.logo);
            cardView = (CardView) v.findViewById(R.id.stake_card_view);
        }
    }

    @Override
    public StakeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stake_card, parent, false);
        return new StakeAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StakeAdapter.MyViewHolder holder, int position) {
        final Gain gain = gainArrayList.get(position);
        // The label is resolved through a Context, so the adapter's own context is passed here.
        String textValue = gain.getResourceName(mCtx);
        holder.textValue.setText(textValue);
        Picasso.with(mCtx).load(gain.getUriString()).into(holder.logo);
        // The whole card is the tap target, and the listener gets the Gain object itself rather
        // than its position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStakeSelectListener.onStakeSelect(gain);
            }
        });

    }

    @Override
    public int getItemCount() {
        return gainArrayList.size();
    }
}
