/*
 * Lists incoming friend requests as cards with a name, a round avatar and an accept button,
 * reusing the friend_card layout. Each bind resets the button to the accept look with a fresh
 * handler, since recycled holders may still carry the accepted look. One click changes the card to
 * accepted, marks the Friend ACCEPTED and passes it to MainActivity.acceptFriendById. It then
 * removes the handler so further taps do nothing.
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

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.MyViewHolder> {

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
            logo = (ImageView) view.findViewById(R.id.logo);
            button = (Button) view.findViewById(R.id.user_add);
        }
    }

    public FriendRequestAdapter(List<Friend> friendList, Context mCtx, MainActivity mainActivity) {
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
        // The accept state uses the pending drawable and orange text colour, while the accepted
        // state below uses the add button's styling.
        holder.button.setBackground(mCtx.getDrawable(R.drawable.user_pending_button));
        holder.button.setTextColor(mCtx.getResources().getColor(R.color.orangeyalla));
        holder.button.setText(R.string.request_accept);
        Picasso.with(mCtx).load(friend.getPicture()).transform(new CircleTransform()).into(holder.logo);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.button.setText(R.string.accepted);
                holder.button.setTextColor(mCtx.getResources().getColor(R.color.oceanBlue));
                holder.button.setBackground(mCtx.getDrawable(R.drawable.user_add_button));
                // The status is written on the Friend from the shared list before the activity
                // call, so the object already reads ACCEPTED when acceptFriendById receives it.
                friend.setStatus(Friend.statusFriend.ACCEPTED.toString());
                mainActivity.acceptFriendById(friend);
                // Dropping the handler after the first tap stops a second accept call for the same
                // card until it is rebound.
                holder.button.setOnClickListener(null);
            }
        });


    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }
}
