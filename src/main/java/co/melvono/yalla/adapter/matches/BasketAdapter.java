/*
 * Lists matches in a RecyclerView so the user can pick a home win, draw or away win for each one.
 * getItemViewType marks the first match of each league run as a section row, and
 * onCreateViewHolder inflates a layout for that type. onBindViewHolder fills in teams, kickoff
 * time, logos and, on section rows, the league name looked up from MainActivity. The three toggle
 * buttons, the two team logos and setTeamSelection all write the pick into the shared Match object
 * in matchList, then report it through OnMatchCheckListener. Toggle state is rebuilt from the
 * Match status on every bind, so recycled holders show the stored pick.
 */
package co.melvono.yalla.adapter.matches;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Competition;
import co.melvono.yalla.model.Match;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.MyViewHolder> {
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;

    private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_REGULAR + 1;

    /**
     * Matches in display order. The adapter keeps a reference to the caller's list and changes the
     * status of these Match objects in place.
     */
    private List<Match> matchList;
    private Context mCtx;
    /**
     * May be null; every call site checks it before notifying.
     */
    private OnMatchCheckListener onMatchCheckListener;

    public BasketAdapter(Context ctx, List<Match> matchList, OnMatchCheckListener listener) {
        this.mCtx = ctx;
        this.matchList = matchList;
        this.onMatchCheckListener = listener;
    }

    /**
     * Used for both row types. All match views are looked up unconditionally; only the league
     * label under R.id.textdate is optional, so leagueName stays null on rows whose layout lacks
     * it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView leagueName;
        public TextView time;
        public TextView name1;
        public TextView name2;
        public ImageView logo1;
        public ImageView logo2;
        public ToggleButton radioButton1;
        public ToggleButton radioButton2;
        public ToggleButton radioButton3;


        public MyViewHolder(View v) {
            super(v);

            this.view = v;
            if (v.findViewById(R.id.textdate) !=null) {
                this.leagueName = (TextView) v.findViewById(R.id.textdate);
            }
            this.time = (TextView) v.findViewById(R.id.text_time);
            this.logo1 = (ImageView) v.findViewById(R.id.logo_team1);
            this.logo2 = (ImageView) v.findViewById(R.id.logo_team2);
            this.name1 = (TextView) v.findViewById(R.id.name_team1);
            this.name2 = (TextView) v.findViewById(R.id.name_team2);
            // The deploy layout is hidden on every row built here; INVISIBLE keeps its space in
            // the layout.
            v.findViewById(R.id.deploy_layout).setVisibility(View.INVISIBLE);
            this.radioButton1 = (ToggleButton) v.findViewById(R.id.logo_team1_win);
            this.radioButton2 = (ToggleButton) v.findViewById(R.id.logo_draw);
            this.radioButton3 = (ToggleButton) v.findViewById(R.id.logo_team2_win);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v;
        // Separator rows get the section layout, but both row types go through the same holder and
        // the same binding.
        if (viewType == ITEM_VIEW_TYPE_REGULAR) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_card, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_section, parent, false);

        }
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Match match = matchList.get(position);
        Calendar cal = Calendar.getInstance();
        // The timestamp is turned from seconds into milliseconds, so 1,500,000,000 becomes
        // 1,500,000,000,000; the L suffix keeps the product in long arithmetic.
        cal.setTimeInMillis(match.getTimestamp() *1000L);
        // Necessary to not display AM / PM
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - d MMMM");
        final String time = dateFormat.format(cal.getTime());

        // One listener shared by the three toggles makes them act as a radio group that can also
        // be cleared. It reacts only on ACTION_UP and returns true for every event, so the
        // ToggleButton's own click handling never toggles it; every state change below is made by
        // hand.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ToggleButton button = (ToggleButton) v;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touching an unchecked button clears all three, checks only this one, then
                    // maps whichever is now checked to H, D or A.
                    if (!button.isChecked()) {
                        holder.radioButton3.setChecked(false);
                        holder.radioButton2.setChecked(false);
                        holder.radioButton1.setChecked(false);
                        button.setChecked(true);
                        if (holder.radioButton1.isChecked()) {
                            matchList.get(position).setStatus(Match.Status.H);
                        } else if (holder.radioButton2.isChecked()) {
                            matchList.get(position).setStatus(Match.Status.D);
                        } else if (holder.radioButton3.isChecked()) {
                            matchList.get(position).setStatus(Match.Status.A);
                        }
                        if (onMatchCheckListener != null) {
                            onMatchCheckListener.onMatchCheck(matchList.get(position));
                        }
                    } else {
                        // Touching the button that is already checked clears the pick, so the
                        // match goes back to status Null.
                        holder.radioButton3.setChecked(false);
                        holder.radioButton2.setChecked(false);
                        holder.radioButton1.setChecked(false);
                        matchList.get(position).setStatus(Match.Status.Null);

                        if (onMatchCheckListener != null) {
                            onMatchCheckListener.onMatchUncheck(matchList.get(position));
                        }
                    }
                }

                return true;
            }
        };
        // Only rows with a league label do the lookup. The context is cast to MainActivity, and
        // only the first sport's competitions are searched. If several share the id, the last
        // one's name wins; if none match, the label keeps its previous text.
        if (mCtx != null && ((MainActivity) mCtx).getSportArrayList() != null && holder.leagueName != null) {
            List<Competition> competitions = ((MainActivity) mCtx).getSportArrayList().get(0).getCompetitionArrayList();
            for (Competition competition : competitions) {
                if (competition.id.equals(match.getLeagueID())) {
                    holder.leagueName.setText(competition.name);
                }
            }
        }

        holder.radioButton3.setOnTouchListener(onTouchListener);
        holder.radioButton2.setOnTouchListener(onTouchListener);
        holder.radioButton1.setOnTouchListener(onTouchListener);

        // A team logo is a shortcut for that team's toggle: the home logo picks H through
        // radioButton1, the visitor logo picks A through radioButton3. The draw has no logo
        // shortcut.
        holder.logo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTeamSelection(holder.radioButton1, holder, position, Match.Status.H);
            }
        });
        holder.logo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTeamSelection(holder.radioButton3, holder, position, Match.Status.A);
            }
        });

        // Rebuilt from the stored status on every bind because holders are recycled. Any status
        // other than D, A or H, Null included, clears all three toggles.
        switch ((match.getStatus())) {
            case D:
                holder.radioButton2.setChecked(true);
                holder.radioButton3.setChecked(false);
                holder.radioButton1.setChecked(false);
                break;
            case A:
                holder.radioButton3.setChecked(true);
                holder.radioButton2.setChecked(false);
                holder.radioButton1.setChecked(false);
                break;
            case H:
                holder.radioButton1.setChecked(true);
                holder.radioButton3.setChecked(false);
                holder.radioButton2.setChecked(false);
                break;
            default:
                holder.radioButton3.setChecked(false);
                holder.radioButton2.setChecked(false);
                holder.radioButton1.setChecked(false);
        }
        holder.time.setText(time);
        holder.name1.setText(match.getLocalTeam().getName());
        // The placeholder shows while the logo loads and stays if loading fails.
        Picasso.with(mCtx).load(match.getLocalTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team).error(R.drawable.placeholder_logo_team).into(holder.logo1);
        holder.name2.setText(match.getVisitorTeam().getName());
        Picasso.with(mCtx).load(match.getVisitorTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team).error(R.drawable.placeholder_logo_team).into(holder.logo2);
    }

    /**
     * The checked state is read before all three toggles are cleared. A second tap on a picked
     * team therefore undoes the pick (status Null, onMatchUncheck), while a tap on an unpicked
     * team checks it and stores the given status.
     */
    private void setTeamSelection(ToggleButton button, MyViewHolder holder, int position, Match.Status status) {
        boolean isChecked = button.isChecked();
        holder.radioButton1.setChecked(false);
        holder.radioButton2.setChecked(false);
        holder.radioButton3.setChecked(false);
        if (isChecked) {
            matchList.get(position).setStatus(Match.Status.Null);
            if (onMatchCheckListener != null)
                onMatchCheckListener.onMatchUncheck(matchList.get(position));
        } else {
            button.setChecked(true);
            matchList.get(position).setStatus(status);
            if (onMatchCheckListener != null)
                onMatchCheckListener.onMatchCheck(matchList.get(position));
        }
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
     * A row is a separator when it is first or when its league id differs from the row above, so
     * leagues A, A, B give separator, regular, separator. Matches of one league must sit next to
     * each other in matchList for that league to get a single section.
     */
    private boolean isItemViewTypeSeparator(int position) {
        return position == 0 || matchList.get(position).getLeagueID() != matchList.get(position - 1).getLeagueID();
    }

    @Override public int getItemViewType(int position) {
        return isItemViewTypeSeparator(position) ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
    }
}
