/*
 * Lists the matches of a bet as cards and lets the signed-in user pick a home win, draw or away
 * win for each one while the bet is still open. The constructor that takes a bet uses the bet's
 * own match list and stores a listener. Picks are written straight into those Match objects
 * through setStatus and then reported to OnBetCheckListener. getItemViewType uses a section layout
 * for the first match and for each match on a different day from the one before it. Each bind also
 * builds a text of every player's pick for that match from the bet's map of uid to encoded picks,
 * and this text is shown when the card is expanded.
 */
package co.melvono.yalla.adapter.bets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Match;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BetDetailAdapter extends RecyclerView.Adapter<BetDetailAdapter.MyViewHolder> {

    private Context mCtx;
    private List<Match> matchList;
    private Bet bet;
    private MainActivity activity;
    private OnBetCheckListener onBetCheckListener;

    private static final String TAG = "BetDetailAdapter";

    /**
     * Separator rows inflate match_section and regular rows inflate match_card.
     * ITEM_VIEW_TYPE_COUNT is one past the highest type.
     */
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;

    private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_REGULAR + 1;


    public BetDetailAdapter(Context mCtx, MainActivity activity, List<Match> matchList) {
        this.mCtx = mCtx;
        this.matchList = matchList;
        this.activity = activity;

    }

    /**
     * The list is bet.matchArrayList itself, not a copy, so status changes made by taps are seen
     * in the bet's matches.
     */
    public BetDetailAdapter(Context mCtx, MainActivity activity, Bet bet, OnBetCheckListener onBetCheckListener) {
        this.bet = bet;
        this.mCtx = mCtx;
        this.matchList = bet.matchArrayList;
        this.activity = activity;
        this.onBetCheckListener = onBetCheckListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Any type other than regular, meaning the separator, gets the section layout, which also
        // carries the date.
        if (viewType == ITEM_VIEW_TYPE_REGULAR)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_card, parent, false);
        else view = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_section, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // A null entry leaves the holder as it was.
        Match match = matchList.get(position);

        if (match == null) {
            return;
        }
        // Timestamps are in seconds. With no timestamp the calendar keeps the current time, so the
        // time and date shown are the present ones.
        Calendar calendar = Calendar.getInstance();
        if (match.getTimestamp() != null)
            calendar.setTimeInMillis(match.getTimestamp() * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final String time = sdf.format(calendar.getTime());
        final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM");
        final String date = dateFormat.format(calendar.getTime());

        // Handles taps on the three toggles and returns true for every event, so a ToggleButton
        // never flips on its own. On release of an unchecked toggle, it clears all three, checks
        // the tapped one and stores H, D or A depending on which one it is. On release of a
        // checked toggle, it clears all three and stores Null. For example, tapping draw while
        // home is checked leaves only draw checked and the status at D. The position used is the
        // one captured at bind time.
        final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ToggleButton toggleButton = (ToggleButton) view;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    if (!toggleButton.isChecked()) {
                        holder.radioButton3.setChecked(false);
                        holder.radioButton2.setChecked(false);
                        holder.radioButton1.setChecked(false);

                        toggleButton.setChecked(true);
                        if (holder.radioButton1.isChecked()) {
                            matchList.get(position).setStatus(Match.Status.H);
                        } else if (holder.radioButton2.isChecked()) {
                            matchList.get(position).setStatus(Match.Status.D);
                        } else if (holder.radioButton3.isChecked()) {
                            matchList.get(position).setStatus(Match.Status.A);
                        }
                        if (onBetCheckListener != null) {
                            onBetCheckListener.onBetCheck(matchList.get(position));
                        }


                    } else {
                        holder.radioButton3.setChecked(false);
                        holder.radioButton2.setChecked(false);
                        holder.radioButton1.setChecked(false);

                        matchList.get(position).setStatus(Match.Status.Null);
                        if (onBetCheckListener != null) {
                            onBetCheckListener.onBetUncheck(matchList.get(position));
                        }
                    }
                }
                return true;
            }
        };

        // Picks can be edited only when the bet is PENDING or VALIDATED and the user's entry in
        // the bet map is present and is an empty string. The team logos then behave like the home
        // and away toggles; draw has no logo.
        if ((bet.getStatus().equals("PENDING") || bet.getStatus().equals("VALIDATED")) && bet.getBetMap().get(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null && bet.getBetMap().get(FirebaseAuth.getInstance().getCurrentUser().getUid()).length() == 0) {

            holder.radioButton3.setOnTouchListener(onTouchListener);
            holder.radioButton2.setOnTouchListener(onTouchListener);
            holder.radioButton1.setOnTouchListener(onTouchListener);

            holder.logo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTeamSelection(holder.radioButton1, holder, position, Match.Status.H);
                }
            });

            holder.logo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTeamSelection(holder.radioButton3, holder, position, Match.Status.A);
                }
            });

        } else {

            // Otherwise the toggles and the logos are made unclickable, so the card only displays
            // picks.
            holder.radioButton3.setClickable(false);
            holder.radioButton2.setClickable(false);
            holder.radioButton1.setClickable(false);
            holder.logo1.setClickable(false);
            holder.logo2.setClickable(false);
        }


        // Only the section layout contains textdate, so date is null on regular cards.
        if (holder.date != null) {
            holder.date.setText(date);
        }
        // The checked toggles follow the stored status, which brings back a pick when a holder is
        // rebound to this match.
        switch (match.getStatus()) {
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
                break;

        }

        // Without both teams, the time, names, logos and pick text are not filled in.
        if (match.getLocalTeam() == null || match.getVisitorTeam() == null) {
            return;
        }

        holder.time.setText(time);
        holder.name1.setText(match.getLocalTeam().getName());
        // The team placeholder image is shown both while the logo loads and if loading fails.
        Picasso.with(mCtx).load(match.getLocalTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team).error(R.drawable.placeholder_logo_team).into(holder.logo1);
        holder.name2.setText(match.getVisitorTeam().getName());
        Picasso.with(mCtx).load(match.getVisitorTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team).error(R.drawable.placeholder_logo_team).into(holder.logo2);

        // bet1 receives the user's raw entry and betFriend collects one formatted line per other
        // player.
        String bet1 = "";
        String name = "";
        String username = "";
        String betFriend = "";
        String userName = "";
        // Each value is split on "/". The segment "league-match:" of this match is used, and if
        // none is, the whole value is. The pick is the text after its first ":". For example,
        // "8-1:H/8-2:A" with match 2 of league 8 gives "A".
        for (Map.Entry<String, String> entry : bet.getBetMap().entrySet()) {
            // For other players, the pick becomes the visitor or local team name, "equality" for
            // D, or an empty string. A line built with R.string.s__s and their username, empty if
            // they are not in the player list, is appended in the map's iteration order.
            if (!entry.getKey().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                String friendBet = entry.getValue().toString();
                String[] subStr = entry.getValue().toString().split("/");
                for (String sub : subStr) {
                    if (sub.startsWith(match.getLeagueID() + "-" + match.getId() + ":")) {
                        friendBet = sub;
                    }
                }
                switch (Bet.getStatusFromString(friendBet.substring(friendBet.indexOf(":") + 1, friendBet.length()))) {
                    case D:
                        name = "equality";
                        break;
                    case A:
                        name = match.getVisitorTeam().getName();
                        break;
                    case H:
                        name = match.getLocalTeam().getName();
                        break;
                    default:
                        name = "";
                }

                username = "";
                for (Friend friend : bet.getPlayerArrayList()) {
                    if (friend.getId().equals(entry.getKey())) {
                        username = friend.getUsername();
                    }
                }
                betFriend += mCtx.getString(R.string.s__s, username, name);

            } else {

                // The signed-in user's entry goes to bet1 and their username to userName, so that
                // their line can be placed first below.
                bet1 = entry.getValue().toString();
                String[] subStr = entry.getValue().toString().split("/");
                for (String sub : subStr) {
                    if (sub.startsWith(match.getLeagueID() + "-" + match.getId() + ":")) {
                        bet1 = sub;
                    }
                }
                for (Friend friend : bet.getPlayerArrayList()) {
                    if (friend.getId().equals(entry.getKey())) {
                        userName = friend.getUsername();
                    }
                }
            }
        }

        String betUser = "";
        // If the user has no entry in the map, bet1 stays empty and the substring passed here is
        // empty as well.
        switch (Bet.getStatusFromString(bet1.substring(bet1.indexOf(":") + 1, bet1.length()))) {
            case D:
                name = "equality";
                break;
            case A:
                name = match.getVisitorTeam().getName();
                break;
            case H:
                name = match.getLocalTeam().getName();
                break;
            default:
                name = "";
        }
        betUser += mCtx.getString(R.string.s__s, userName, name);


        // The user's line comes first, followed by every other player's line.
        betUser += betFriend;

        holder.betTxtFriend.setText(betUser);


        // Expanding sets the card height to 150dp plus 20dp per player, converted to pixels; for
        // example, 4 players give 230dp. It also shows the pick text. Collapsing returns the card
        // to 110dp and hides the text. isDeploy in the holder records which state the card is in.
        holder.deployLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.isDeploy) {
                    ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
                    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150 + bet.getPlayerArrayList().size() * 20, mCtx.getResources().getDisplayMetrics());
                    holder.layout.setLayoutParams(layoutParams);
                    holder.deployImg.setBackground(mCtx.getDrawable(R.drawable.ic_arrow_up_black_24dp));
                    holder.betTxtFriend.setVisibility(View.VISIBLE);
                    holder.isDeploy = true;
                } else {
                    holder.deployImg.setBackground(mCtx.getDrawable(R.drawable.ic_arrow_down_black_24dp));
                    ViewGroup.LayoutParams layoutParams = holder.layout.getLayoutParams();
                    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, mCtx.getResources().getDisplayMetrics());
                    holder.layout.setLayoutParams(layoutParams);
                    holder.betTxtFriend.setVisibility(View.GONE);
                    holder.isDeploy = false;
                }
            }
        });

    }

    public void getMatchStatus(String userKey,String match) {

    }


    /**
     * Gives logo taps the same toggle behaviour as the buttons. It reads the toggle's state before
     * clearing all three. If the toggle was checked, it stores Null and calls onBetUncheck;
     * otherwise it checks the toggle, stores the given status and calls onBetCheck.
     */
    private void setTeamSelection(ToggleButton radioButton, MyViewHolder holder, int position, Match.Status status) {
        boolean isChecked = radioButton.isChecked();
        holder.radioButton1.setChecked(false);
        holder.radioButton2.setChecked(false);
        holder.radioButton3.setChecked(false);

        if (isChecked) {
            matchList.get(position).setStatus(Match.Status.Null);
            if (onBetCheckListener != null) {
                onBetCheckListener.onBetUncheck(matchList.get(position));
            }

        } else {
            radioButton.setChecked(true);
            matchList.get(position).setStatus(status);
            if (onBetCheckListener != null) {
                onBetCheckListener.onBetCheck(matchList.get(position));
            }
        }
    }
    @Override
    public int getItemCount() {
        return matchList.size();
    }

    /**
     * A header is used at position 0 and wherever isAnotherDay reports that the match differs from
     * the previous one. Position 0 is tested first, so index -1 is never read.
     */
    @Override
    public int getItemViewType(int position) {

        boolean isSectionHeader = (position == 0)
                || matchList.get(position).isAnotherDay(matchList.get(position - 1));

        // Check whether the item at 'position' is SECTION or REGULAR item and return ViewType accordingly..
        return (isSectionHeader)
                ? ITEM_VIEW_TYPE_SEPARATOR
                : ITEM_VIEW_TYPE_REGULAR;
    }

    /**
     * Holds the views of either layout. A lookup of an id that a layout lacks gives null, and
     * isDeploy records whether this card is expanded.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public LinearLayout layout;
        public TextView time;
        public ImageView logo1;
        public ImageView logo2;
        public TextView name1;
        public TextView name2;
        public ToggleButton radioButton1;
        public ToggleButton radioButton2;
        public ToggleButton radioButton3;
        public ConstraintLayout deployLayout;
        public ImageView deployImg;
        public View view;
        public TextView betTxtFriend;
        public boolean isDeploy = false;


        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            // On match_card layouts this lookup finds nothing, so date stays null.
            if (view.findViewById(R.id.textdate) != null) {
                date = view.findViewById(R.id.textdate);
            }
            layout = view.findViewById(R.id.layout_card);
            time = view.findViewById(R.id.text_time);
            logo1 = view.findViewById(R.id.logo_team1);
            logo2 = view.findViewById(R.id.logo_team2);
            name1 = view.findViewById(R.id.name_team1);
            name2 = view.findViewById(R.id.name_team2);
            deployLayout = view.findViewById(R.id.deploy_layout);
            deployImg = view.findViewById(R.id.deploy_img);
            radioButton1 = view.findViewById(R.id.logo_team1_win);
            radioButton2 = view.findViewById(R.id.logo_draw);
            radioButton3 = view.findViewById(R.id.logo_team2_win);
            betTxtFriend = view.findViewById(R.id.friend_bet);
        }
    }

    /**
     * Called after a tap has changed a match's status: onBetCheck with the new pick, or
     * onBetUncheck after the status has been reset to Null.
     */
    public interface OnBetCheckListener {
        void onBetCheck(Match match);

        void onBetUncheck(Match match);
    }
}
