/*
 * Shows a list of Gain objects as tappable tiles, each with its amount as a whole number in the
 * d_euro string format. The RecyclerView gets the row count from getItemCount, inflates the
 * virtual_cash layout in onCreateViewHolder, and fills one tile per position in onBindViewHolder.
 * A tap passes the tile's Gain to the stake listener given at construction.
 */
package co.melvono.yalla.adapter.matches;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.melvono.yalla.R;
import co.melvono.yalla.fragment.matches.StakeBetFragment;
import co.melvono.yalla.model.Gain;

import java.util.ArrayList;

public class VirtualCashAdapter extends RecyclerView.Adapter<VirtualCashAdapter.MyViewHolder> {

    /**
     * Read by position on every bind, so each index below getItemCount() must be valid.
     */
    private ArrayList<Gain> virtualCashArrayList;
    private Context mCtx;
    private StakeBetFragment.OnStakeSelectListener onStakeSelectListener;

    public VirtualCashAdapter(Context mCtx, ArrayList<Gain> virtualCashArrayList, StakeBetFragment.OnStakeSelectListener onStakeSelectListener){
        this.virtualCashArrayList = virtualCashArrayList;
        this.mCtx = mCtx;
        this.onStakeSelectListener = onStakeSelectListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView textValue;
        private ConstraintLayout layout;

        public MyViewHolder(View view) {
            super(view);

            textValue = (TextView) view.findViewById(R.id.text_virtual_cash_value);
            layout = (ConstraintLayout) view.findViewById(R.id.layout_virtual_cash);

        }
    }

    @Override
    public VirtualCashAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.virtual_cash, parent, false);

        return new VirtualCashAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VirtualCashAdapter.MyViewHolder holder, int position) {
        final Gain gain = virtualCashArrayList.get(position);

        // The cast to int truncates toward zero, so an amount of 7.9 is shown as 7.
        holder.textValue.setText(mCtx.getString(R.string.d_euro, (int) gain.getAmount()));

        // The listener is set again on every bind because holders are recycled. The captured final
        // gain makes a tap report the row most recently bound to this holder.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStakeSelectListener.onStakeSelect(gain);
            }
        });

    }

    @Override
    public int getItemCount() {
        return virtualCashArrayList.size();
    }
}
