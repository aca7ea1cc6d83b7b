/*
 * Lists friend candidates as cards with a name, a win record, a round avatar and an add button.
 * The button has two looks. A Friend whose status is WAITING gets the pending look with no click
 * handler, and any other Friend gets the add look. Clicking add switches the card to pending at
 * once, marks the Friend WAITING and hands it to MainActivity.addFriendById. A later rebind of the
 * same Friend therefore keeps the pending look.
 */
package co.melvono.yalla.adapter.friend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.util.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendAddAdapter extends RecyclerView.Adapter<FriendAddAdapter.MyViewHolder>{

    /**
     * Held by reference, so status changes made in click handlers land in the caller's Friend
     * objects as well.
     */
    private List<Friend> friendList;
    private Context mCtx;
    private MainActivity mainActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView username, ratio;
        private ImageView logo;
        private Button button;
        public MyViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.name);
            ratio = (TextView) view.findViewById(R.id.ratio);
            logo = (ImageView) view.findViewById(R.id.logo);
            button = (Button) view.findViewById(R.id.user_add);
        }
    }

    public FriendAddAdapter(List<Friend> friendList, Context mCtx, MainActivity mainActivity) {
        this.friendList = friendList;
        this.mCtx = mCtx;
        this.mainActivity = mainActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Friend friend = friendList.get(position);
        holder.username.setText(friend.getUsername());
        // Games played is the sum of the won, draw and lost counts: 3, 1 and 2 give 6, which is
        // passed to the format string together with the won count. All three keys must be present
        // in the statistics map.
        int total = friend.getStatistics().get("won").intValue() + friend.getStatistics().get("draw").intValue() + friend.getStatistics().get("lost").intValue();
        holder.ratio.setText( mCtx.getString(R.string.bets_won_d_played_d, friend.getStatistics().get("won").intValue(),total));
        Picasso.with(mCtx).load(friend.getPicture()).transform(new CircleTransform()).into(holder.logo);
        // The null check sends Friends with no status to the add look.
        if (friend.getStatus() != null && friend.getStatus().equals(Friend.statusFriend.WAITING.name())){
            holder.button.setText(mCtx.getString(R.string.request_pending));
            holder.button.setTextColor(mCtx.getResources().getColor(R.color.orangeyalla));
            holder.button.setBackground(mCtx.getDrawable(R.drawable.user_pending_button));
            // Clearing the handler matters because the holder may be reused from an add card whose
            // listener would otherwise still fire.
            holder.button.setOnClickListener(null);

        }else {
            holder.button.setText(mCtx.getString(R.string.request_add));
            holder.button.setTextColor(mCtx.getResources().getColor(R.color.oceanBlue));
            holder.button.setBackground(mCtx.getDrawable(R.drawable.user_add_button));

            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.button.setText(mCtx.getString(R.string.request_pending));
                    holder.button.setTextColor(mCtx.getResources().getColor(R.color.orangeyalla));
                    holder.button.setBackground(mCtx.getDrawable(R.drawable.user_pending_button));
                    // Setting the status on the shared Friend makes later binds take the pending
                    // branch instead of restoring the add button.
                    friend.setStatus(Friend.statusFriend.WAITING.toString());
                    mainActivity.addFriendById(friend);
                }
            });
        }

    }
    @Override
    public int getItemCount() {
        return friendList.size();
    }
}
