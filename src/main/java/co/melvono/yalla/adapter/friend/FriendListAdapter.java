/*
 * Shows the user's friends as clickable cards ordered by the supplied comparator. Each card has a
 * name, a round avatar, a win record and, when sorted by wins, a rank. The constructor sorts the
 * given list in place, so the caller's list is reordered too. Card clicks go straight to the
 * OnFriendCheckListener with the bound Friend.
 */
package co.melvono.yalla.adapter.friend;

import android.content.Context;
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
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.MyViewHolder> {
    private List<Friend> friendList;
    private Context mCtx;
    private MainActivity mainActivity;
    /**
     * Compared with Friend.friendWinComparator in onBindViewHolder to decide whether ranks are
     * shown.
     */
    private Comparator comparator;
    /**
     * The current user's own ratio, used to place the user among the ranked friends.
     */
    private float userRanking;

    private OnFriendCheckListener onFriendCheckListener;

    public interface OnFriendCheckListener{
        void onFriendCheck(Friend friend);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView username;
        private TextView ratio;
        private TextView ranking;
        private ImageView logo;

        public MyViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.friend_card_view);
            username = (TextView) view.findViewById(R.id.name);
            logo = (ImageView) view.findViewById(R.id.logo);
            ratio = (TextView) view.findViewById(R.id.ratio);
            ranking = (TextView)view.findViewById(R.id.ranking) ;
        }
    }

    public FriendListAdapter(List<Friend> friendList, Context mCtx, MainActivity mainActivity, Comparator comparator, float userRanking, OnFriendCheckListener onFriendCheckListener) {
        this.friendList = friendList;
        this.comparator=comparator;
        // Sorting happens only here; items added to the list later stay where they are put.
        Collections.sort(this.friendList, this.comparator);
        this.mCtx = mCtx;
        this.mainActivity = mainActivity;
        this.userRanking = userRanking;
        this.onFriendCheckListener = onFriendCheckListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_list_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Friend friend = friendList.get(position);
        holder.username.setText(friend.getUsername());
        Picasso.with(mCtx).load(friend.getPicture()).transform(new CircleTransform()).into(holder.logo);
        // The statistics values are passed as they are and summed by unboxing, so won 4, draw 0
        // and lost 1 give 5 played.
        holder.ratio.setText(mainActivity.getString(R.string.bets_won_d_played_d, friend.getStatistics().get("won"),
                friend.getStatistics().get("won")+friend.getStatistics().get("draw")+friend.getStatistics().get("lost")));
        if(Friend.friendWinComparator.equals(comparator)){
            // Ranks count the user as one of the entries, so a friend whose ratio is at or below
            // the user's moves down one place. At position 0 with a user ratio of 0.7, a friend
            // ratio of 0.5 gives "2" and a friend ratio of 0.9 gives "1".
            if(userRanking>=friend.getRatio())
                holder.ranking.setText(""+(position+2));
            else
                holder.ranking.setText(""+(position+1));
        }else
            holder.ranking.setText("");
        // A new listener is set on each bind so a recycled card reports the Friend it now shows,
        // not an earlier one.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFriendCheckListener.onFriendCheck(friend);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }
}
