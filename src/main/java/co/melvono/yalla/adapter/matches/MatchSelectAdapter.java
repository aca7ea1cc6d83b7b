/*
 * Lists matches grouped by day so the user can select some of them with a single toggle per row.
 * getItemViewType starts a section row at the first match and at each change of day, and section
 * rows also show the full date. A row's checked state is read from matchSelectedList on every
 * bind. A tap flips the toggle and reports the match through OnMatchCheckListener, but the adapter
 * itself never adds to or removes from matchSelectedList.
 */
package co.melvono.yalla.adapter.matches;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Match;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MatchSelectAdapter extends RecyclerView.Adapter<MatchSelectAdapter.MyViewHolder> {
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;

    private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_REGULAR + 1;

    private List<Match> matchList;
    private Context mCtx;
    private OnMatchCheckListener onMatchCheckListener;
    /**
     * Selected matches. Only read here, through contains, which relies on how Match defines
     * equality.
     */
    private List<Match> matchSelectedList;
    private MainActivity activity;

    public MatchSelectAdapter(Context ctx, MainActivity activity, List<Match> matchList, List<Match> matchSelectedList, OnMatchCheckListener listener) {
        this.mCtx = ctx;
        this.matchList = matchList;
        this.activity = activity;
        this.onMatchCheckListener = listener;
        this.matchSelectedList = matchSelectedList;
    }

    /**
     * Shared by both row types; date is set only when the layout has R.id.textdate.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView date;
        public TextView time;
        public TextView name1;
        public TextView name2;
        public ImageView logo1;
        public ImageView logo2;
        public ToggleButton radioButton1;

        public MyViewHolder(View v) {
            super(v);

            this.view = v;
            if (v.findViewById(R.id.textdate) !=null) {
                this.date = (TextView) v.findViewById(R.id.textdate);
            }
            this.time = (TextView) v.findViewById(R.id.text_time);
            this.logo1 = (ImageView) v.findViewById(R.id.logo_team1);
            this.logo2 = (ImageView) v.findViewById(R.id.logo_team2);
            this.name1 = (TextView) v.findViewById(R.id.name_team1);
            this.name2 = (TextView) v.findViewById(R.id.name_team2);
            this.radioButton1 = (ToggleButton) v.findViewById(R.id.logo_check);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v;
        if (viewType == ITEM_VIEW_TYPE_REGULAR) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_select_card, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_select_section, parent, false);
        }
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Match match = matchList.get(position);
        Calendar cal = Calendar.getInstance();
        // Seconds to milliseconds, done in long arithmetic.
        cal.setTimeInMillis(match.getTimestamp() *1000L);
        // Necessary to not display AM / PM
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Weekday name, day of month and full month name; shown only on section rows.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEEE d MMMM");
        final String time = dateFormat.format(cal.getTime());
        final String date = dateFormat2.format(cal.getTime());

        // Tapping an unchecked row checks it and reports it. Tapping a checked row unchecks it,
        // resets the match status to Null and reports the uncheck. A check leaves the status as it
        // was.
        View.OnClickListener onClickListener =  new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.radioButton1.isChecked()) {
                    holder.radioButton1.setChecked(true);
                    if (onMatchCheckListener != null)
                        onMatchCheckListener.onMatchCheck(matchList.get(position));
                }
                else {
                    holder.radioButton1.setChecked(false);
                    matchList.get(position).setStatus(Match.Status.Null);
                    if (onMatchCheckListener != null)
                        onMatchCheckListener.onMatchUncheck(matchList.get(position));
                }
            }
        };
        if (holder.date != null) {
            holder.date.setText(date);
        }
        holder.view.setOnClickListener(onClickListener);

        // The toggle ignores its own taps, so only the row listener changes it.
        holder.radioButton1.setClickable(false);
        // Set on every bind because holders are recycled. A tap changes only the toggle, so on
        // rebind the row shows unchecked unless matchSelectedList contains the match by then.
        if (matchSelectedList.contains(match)) {
            holder.radioButton1.setChecked(true);
        } else {
            holder.radioButton1.setChecked(false);
        }
        holder.time.setText(time);
        holder.name1.setText(match.getLocalTeam().getName());
        Picasso.with(mCtx).load(match.getLocalTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team).error(R.drawable.placeholder_logo_team).into(holder.logo1);
        holder.name2.setText(match.getVisitorTeam().getName());
        Picasso.with(mCtx).load(match.getVisitorTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team).error(R.drawable.placeholder_logo_team).into(holder.logo2);
    }

    @Override
    public int getItemCount() {
        return matchList.size();
    }

    public interface OnMatchCheckListener {
        void onMatchCheck(Match match);

        void onMatchUncheck(Match match);
    }

    /**
     * A new section starts at the first row and wherever isAnotherDay reports that a match falls
     * on a different day from the one above. The list must be in day order for each day to get a
     * single header.
     */
    private boolean isItemViewTypeSeparator(int position) {
        return position == 0 || matchList.get(position).isAnotherDay(matchList.get(position - 1));
    }

    @Override public int getItemViewType(int position) {
        return isItemViewTypeSeparator(position) ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
    }
}
