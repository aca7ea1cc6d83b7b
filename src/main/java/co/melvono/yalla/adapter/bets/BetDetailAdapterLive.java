/*
 * Shows the matches of one bet as cards, each with team names and logos, live score and minute,
 * and every player's pick for that match. onBindViewHolder splits each player's bet string into
 * "/"-separated segments of the form league-match:choice and turns the choice letter into a team
 * name or "equality". It also subscribes the row to the match's score node and, while the match is
 * live, to its minute node in Firebase Realtime Database. For a finished bet the score listener
 * stores both scores in adapter fields and then calls showMarker, which compares them with the
 * current user's pick. Tapping a card's deploy area expands it to list all picks, or collapses it.
 */
package co.melvono.yalla.adapter.bets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Match;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BetDetailAdapterLive extends RecyclerView.Adapter<BetDetailAdapterLive.MyViewHolder> {

    private static final String TAG = "BetDetailAdapterLive";
    private List<Match> matchList;
    private Context mCtx;
    private Bet bet;
    private MainActivity activity;
    /**
     * Written by a score listener just before showMarker reads them; they are shared by all rows,
     * so they hold the scores of whichever row's listener fired last.
     */
    private Long localTeamScore;
    private Long visitorTeamScore;
    private Match.Status myBetStatus;
    private Match.Status friendBetStatus;

    /**
     * A row whose match falls on a new day uses the separator type and the match_section_live
     * layout, which has a date text; other rows use match_card_live.
     */
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    public BetDetailAdapterLive(Context mCtx, MainActivity activity, Bet bet) {
        this.bet = bet;
        this.mCtx = mCtx;
        // The adapter reads the bet's own match list, so changes to bet.matchArrayList show up
        // here once the adapter is notified.
        this.matchList = bet.matchArrayList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are bound by the same holder; only the section layout provides
        // R.id.textdate, so date stays null for regular cards.
        View itemView;
        if (viewType == ITEM_VIEW_TYPE_REGULAR) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.match_card_live, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.match_section_live, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Match match = matchList.get(position);
        String status = "";
        Calendar cal = Calendar.getInstance();
        // The match timestamp is in seconds, so it is multiplied by 1000 to get the milliseconds
        // Calendar expects; the pattern gives weekday name, day number and month name in the
        // default locale.
        cal.setTimeInMillis(match.getTimestamp() * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM");
        String dayText = sdf.format(cal.getTime());
        // Only separator rows have a date view.
        if (holder.date != null) {
            holder.date.setText(dayText);
        }
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // A rebound row stops following the match it showed before.
        if (holder.scoreListener != null) holder.scoreRef.removeEventListener(holder.scoreListener);
        if (holder.minuteListener != null) holder.minuteRef.removeEventListener(holder.minuteListener);
        // The score shows 0-0 until the new score listener delivers a value.
        holder.scoreTxt.setText(mCtx.getString(R.string.d_d, 0, 0));
        // Status "L" whose text is "Live" follows the minute node; other "L" values show their
        // text as is, "F" shows the finished string, and any other code leaves the time text
        // empty.
        if (match.getTimeStatus().getStatus().equals("L")) {
            if ("Live".equals(match.getTimeStatus().toString())) {
                holder.minuteRef = FirebaseDatabase.getInstance().getReference().child("sportmonks").child("soccer").child("fixtures")
                        .child(match.getLeagueID()).child(match.getId()).child("time").child("minute");
                // Firebase delivers value events after this method returns, so the empty status
                // set below is replaced by the first minute value, such as "63'", or "0'" when the
                // node holds no value.
                holder.minuteListener = holder.minuteRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            holder.time.setText(((Long) dataSnapshot.getValue()).toString() + "'");
                        } else {
                            holder.time.setText("0'");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            } else {
                status = match.getTimeStatus().toString();
            }
        } else if (match.getTimeStatus().getStatus().equals("F")) {
            status = mCtx.getString(R.string.xib_match_status_finished);
        }
        // Every "L" status is coloured green, whatever its text; all other statuses are grey.
        if (match.getTimeStatus().getStatus().equals("L")) {
            holder.time.setTextColor(ContextCompat.getColor(mCtx, R.color.shamrock));
        } else {
            holder.time.setTextColor(ContextCompat.getColor(mCtx, R.color.greydark));
        }
        holder.time.setText(status);
        holder.name1.setText(match.getLocalTeam().getName());
        // Picasso shows the placeholder logo while loading and keeps it if loading fails.
        Picasso.with(mCtx).load(match.getLocalTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team)
                .error(R.drawable.placeholder_logo_team).into(holder.logo1);
        holder.name2.setText(match.getVisitorTeam().getName());
        Picasso.with(mCtx).load(match.getVisitorTeam().getLogo()).placeholder(R.drawable.placeholder_logo_team)
                .error(R.drawable.placeholder_logo_team).into(holder.logo2);

        String betTxt = "";
        String mybet = "";
        String friendbet = "";
        String myName = "";
        String friendName = "";

        // Each map key is a player uid and each value holds that player's picks. Other players'
        // lines are added to friendbet, and the current user's segment is kept in mybet.
        // getCurrentUser() must not be null here.
        for (Map.Entry<String, String> e : bet.getBetMap().entrySet()) {
            if (!e.getKey().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                String currentBet = e.getValue().toString();
                for (String singleMatch : currentBet.split("/")) {
                    // The segment "league-match:" of this match is used. If no segment matches, the
                    // whole value string is kept.
                    if (singleMatch.startsWith(match.getLeagueID() + "-" + match.getId() + ":")) {
                        currentBet = singleMatch;
                    }
                }
                String prono = "";
                // The choice is the text after the first ':'. For a value "12-345:H/12-346:A" and
                // match 346 in league 12, the segment is "12-346:A", so the choice is "A" and the
                // visitor team's name is shown.
                String friendChoice = currentBet.substring(currentBet.indexOf(":") + 1, currentBet.length());
                // A choice other than A, H or D leaves prono empty.
                switch (Bet.getStatusFromString(friendChoice)) {
                    case A:
                        prono = match.getVisitorTeam().getName();
                        break;
                    case H:
                        prono = match.getLocalTeam().getName();
                        break;
                    case D:
                        prono = "equality";
                        break;
                }
                // The name is reset for each player and stays empty if the uid is not in the
                // player list.
                friendName = "";
                for (Friend f : bet.getPlayerArrayList()) {
                    if (f.getId().equals(e.getKey())) {
                        friendName = f.getUsername();
                    }
                }
                // Each player adds one formatted name and pick; the order follows the map's
                // iteration order.
                friendbet += mCtx.getString(R.string.s__s, friendName, prono);
            } else {
                mybet = e.getValue().toString();
                for (String singleMatch : mybet.split("/")) {
                    if (singleMatch.startsWith(match.getLeagueID() + "-" + match.getId() + ":")) {
                        mybet = singleMatch;
                    }
                }
                for (Friend f : bet.getPlayerArrayList()) {
                    if (f.getId().equals(e.getKey())) {
                        myName = f.getUsername();
                    }
                }
            }
        }
        String pronoTxt = "";
        // The current user's pick is worked out the same way as the other players' picks above.
        String choice = mybet.substring(mybet.indexOf(":") + 1, mybet.length());
        switch (Bet.getStatusFromString(choice)) {
            case A:
                pronoTxt = match.getVisitorTeam().getName();
                break;
            case H:
                pronoTxt = match.getLocalTeam().getName();
                break;
            case D:
                pronoTxt = "equality";
                break;
        }
        betTxt += mCtx.getString(R.string.s__s, myName, pronoTxt);
        // The current user's line is put in front of the other players' lines.
        friendbet = betTxt + friendbet;
        // A copy is taken so the anonymous listener can capture a final value.
        String finalMybet = mybet;
        // The holder keeps both the reference and the listener so the next bind of this row can
        // detach them.
        holder.scoreRef = mDatabase.child("sportmonks").child("soccer").child("fixtures").child(match.getLeagueID()).child(match.getId()).child("scores");
        holder.scoreListener = holder.scoreRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                localTeamScore = (Long) dataSnapshot.child("localteam_score").getValue();
                visitorTeamScore = (Long) dataSnapshot.child("visitorteam_score").getValue();
                holder.scoreTxt.setText(mCtx.getString(R.string.d_d, localTeamScore, visitorTeamScore));
                // Markers are drawn only when the bet's status is "FINISHED"; for a live bet the
                // listener only updates the score text.
                if (bet.getStatus().equals("FINISHED")) {
                    Match.Status betStatus = Bet.getStatusFromString(finalMybet.substring(finalMybet.indexOf(":") + 1, finalMybet.length()));
                    showMarker(holder, betStatus);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });

        holder.betTxtFriend.setText(friendbet);
        // The expanded state is stored in the holder. Expanding sets the height to 150 dp plus 20
        // dp per player, so three players give 210 dp. Collapsing returns it to 110 dp and hides
        // the picks text.
        holder.deployLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!holder.isDeploy) {
                    ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150 + 20 * bet.getPlayerArrayList().size(), mCtx.getResources().getDisplayMetrics());
                    holder.layout.setLayoutParams(params);
                    holder.deployImg.setBackground(mCtx.getDrawable(R.drawable.ic_arrow_up_black_24dp));
                    holder.betTxtFriend.setVisibility(View.VISIBLE);
                    holder.isDeploy = true;
                } else {
                    holder.deployImg.setBackground(mCtx.getDrawable(R.drawable.ic_arrow_down_black_24dp));
                    ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
                    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, mCtx.getResources().getDisplayMetrics());
                    holder.layout.setLayoutParams(params);
                    holder.betTxtFriend.setVisibility(View.GONE);
                    holder.isDeploy = false;
                }
            }
        });

    }

    /**
     * An "A" pick wins when the visitor team scored more and an "H" pick when the local team did.
     * Any other status is treated as a draw pick and wins only when the scores are equal, compared
     * with Long.equals. For example, 2-1 with "H" gives the win marker.
     */
    private void showMarker(MyViewHolder holder, Match.Status betStatus) {
        if (betStatus.equals(Match.Status.A)) {
            if (visitorTeamScore > localTeamScore) {
                holder.marker.setImageResource(R.drawable.ic_win_marker);
            } else holder.marker.setImageResource(R.drawable.ic_loss_marker);

        } else if (betStatus.equals(Match.Status.H)) {
            if (localTeamScore > visitorTeamScore) {
                holder.marker.setImageResource(R.drawable.ic_win_marker);
            } else holder.marker.setImageResource(R.drawable.ic_loss_marker);
        } else {
            if (localTeamScore.equals(visitorTeamScore)) {
                holder.marker.setImageResource(R.drawable.ic_win_marker);
            } else holder.marker.setImageResource(R.drawable.ic_loss_marker);
        }
    }

    @Override
    public int getItemCount() {
        // Separators are not extra items: the first match of each day is itself shown in the
        // section layout.
        return matchList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a section, and later positions are compared only with the previous
        // match, so the list must be ordered by day.
        boolean isSection = position == 0 || matchList.get(position).isAnotherDay(matchList.get(position - 1));
        return isSection ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public ImageView logo1, logo2, deployImg;
        public TextView name1, name2, betTxtFriend, scoreTxt, time;
        public ConstraintLayout deployLayout;
        public LinearLayout layout;
        public ImageView marker;
        public View view;
        public boolean isDeploy = false;
        /**
         * Stored so that a rebind can remove the listeners of the match this row showed before.
         */
        public DatabaseReference scoreRef, minuteRef;
        public ValueEventListener scoreListener, minuteListener;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            if (itemView.findViewById(R.id.textdate) != null) {
                date = (TextView) itemView.findViewById(R.id.textdate);
            }
            deployLayout = (ConstraintLayout) itemView.findViewById(R.id.deploy_layout);
            deployImg = (ImageView) itemView.findViewById(R.id.deploy_img);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_card);
            time = (TextView) itemView.findViewById(R.id.text_time);
            logo1 = (ImageView) itemView.findViewById(R.id.logo_team1);
            logo2 = (ImageView) itemView.findViewById(R.id.logo_team2);
            name1 = (TextView) itemView.findViewById(R.id.name_team1);
            name2 = (TextView) itemView.findViewById(R.id.name_team2);
            scoreTxt = (TextView) itemView.findViewById(R.id.match_score_txt);
            betTxtFriend = (TextView) itemView.findViewById(R.id.friend_bet);
            marker = (ImageView) itemView.findViewById(R.id.marker);
        }
    }

}
