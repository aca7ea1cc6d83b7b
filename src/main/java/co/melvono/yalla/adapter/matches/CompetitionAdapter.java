/*
 * Shows each Competition as a card with its name and a logo run through CircleTransform. Taps are
 * reported to OnCompetitionClickListener by list position, and the caller looks the competition up
 * itself.
 */
package co.melvono.yalla.adapter.matches;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.R;
import co.melvono.yalla.model.Competition;
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CompetitionAdapter extends RecyclerView.Adapter<CompetitionAdapter.MyViewHolder> {
    private Context mCtx;
    /**
     * Held by reference; positions passed to the listener index into this list.
     */
    private List<Competition> competitionList;
    private OnCompetitionClickListener onCompetitionClickListener;

    public CompetitionAdapter(Context ctx, List<Competition> competitionList, OnCompetitionClickListener onCompetitionClickListener) {
        this.mCtx = ctx;
        this.competitionList = competitionList;
        this.onCompetitionClickListener = onCompetitionClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView title;
        public ImageView logo;

        public MyViewHolder(View v) {
            super(v);
            view = v;
            title = (TextView) v.findViewById(R.id.name);
            logo = (ImageView) v.findViewById(R.id.logo);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.competition_card, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Competition competition = competitionList.get(position);
        // The whole card is the tap target. The position sent is the one captured at this bind; it
        // is not read again at tap time.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompetitionClickListener.onCompetitionClick(position);
            }
        });
        holder.title.setText(competition.name);
        // The loaded image passes through CircleTransform before it is set into the logo view.
        Picasso.with(mCtx).load(competition.logo).transform(new CircleTransform()).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        return competitionList.size();
    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnCompetitionClickListener {
        public void onCompetitionClick(int position);
    }
}
