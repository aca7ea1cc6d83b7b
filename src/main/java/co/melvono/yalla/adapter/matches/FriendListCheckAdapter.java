/*
 * Lists friends alphabetically; tapping a row toggles an animated check mark and tells
 * OnFriendCheckListener about each check and uncheck. The checked array is indexed by position and
 * keeps its values when holders are recycled. viewHolders remembers the last holder bound at each
 * position, so a refused check can clear the mark on another row. When the listener refuses a
 * check, the first checked friend is dropped and the tapped one is checked in its place.
 */
package co.melvono.yalla.adapter.matches;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.constraint.ConstraintLayout;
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
import java.util.List;

public class FriendListCheckAdapter extends RecyclerView.Adapter<FriendListCheckAdapter.MyViewHolder> {
    private List<Friend> friendList;
    /**
     * Last holder bound at each position. An entry can be stale after recycling, which is why it
     * is compared with getAdapterPosition before use.
     */
    private MyViewHolder[] viewHolders;
    /**
     * Whether the friend at each adapter position is checked, whichever holder shows it.
     */
    private boolean[] checked;
    private Context mCtx;
    private MainActivity mainActivity;
    private OnFriendCheckListener onFriendCheckListener;

    public FriendListCheckAdapter(List<Friend> list, Context ctx, MainActivity mainActivity, OnFriendCheckListener onFriendCheckListener) {
        friendList = list;
        // Sorts the caller's list in place, so the caller sees the alphabetical order too; every
        // position here refers to this sorted order.
        Collections.sort(this.friendList, Friend.friendAlphaComparator);
        // Both arrays are sized once, from the list length at construction, so the list must not
        // grow afterwards or position lookups run past their ends.
        viewHolders = new MyViewHolder[list.size()];
        checked = new boolean[list.size()];
        mCtx = ctx;
        this.mainActivity = mainActivity;
        this.onFriendCheckListener = onFriendCheckListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView ratio;
        private ImageView logo;
        private ImageView imgCheck;
        private ConstraintLayout constraintLayout;


        public MyViewHolder(View v) {
            super(v);
            constraintLayout = (ConstraintLayout) v.findViewById(R.id.layout);
            username = (TextView) v.findViewById(R.id.name);
            logo = (ImageView) v.findViewById(R.id.logo);
            ratio = (TextView) v.findViewById(R.id.ratio);
            imgCheck = (ImageView) v.findViewById(R.id.checkbox);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_card_select, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        viewHolders[position] = holder;
        final Friend friend = friendList.get(position);
        holder.username.setText(friend.getUsername());
        Picasso.with(mCtx).load(friend.getPicture()).transform(new CircleTransform()).into(holder.logo);
        holder.imgCheck.setVisibility(checked[position] ? View.VISIBLE : View.INVISIBLE);
        // Shows bets won against bets played, where played is won + draw + lost. With 3 won, 1
        // drawn and 2 lost, the string gets 3 and 6. The statistics map must hold all three keys.
        holder.ratio.setText(mainActivity.getString(R.string.bets_won_d_played_d,friend.getStatistics().get("won"), friend.getStatistics().get("won")+friend.getStatistics().get("draw")+friend.getStatistics().get("lost")));
        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checked[position]) {

                    // A false return means the check was refused. The first checked friend is then
                    // unchecked, on its row if that is still shown, and the listener swaps that
                    // friend for the new one with playRevert false. If no friend is checked, i ends
                    // at size and the listener gets no swap calls.
                    if(!onFriendCheckListener.onFriendCheck(friend, true)) {
                        int i = 0;
                        for (; i < friendList.size(); i++) {
                            if (checked[i]) {
                                checked[i] = false;
                                if (viewHolders[i] != null && viewHolders[i].getAdapterPosition() == i)
                                    viewHolders[i].imgCheck.setVisibility(View.INVISIBLE);
                                break;
                            }
                        }
                        if (onFriendCheckListener != null && friendList.size() > i) {
                            onFriendCheckListener.onFriendUncheck(friendList.get(i), false);
                            onFriendCheckListener.onFriendCheck(friend, false);

                        }
                    }
                    // Runs whether or not the check was refused, so the tapped friend always ends
                    // up checked. The check drawable must be Animatable for the cast to succeed.
                    holder.imgCheck.setVisibility(View.VISIBLE);
                    ((Animatable) holder.imgCheck.getDrawable()).start();
                    checked[position] = true;
                }
                else {
                    // Unchecking by a direct tap is reported with playRevert true.
                    checked[position] = false;
                    holder.imgCheck.setVisibility(View.INVISIBLE);
                    onFriendCheckListener.onFriendUncheck(friend, true);
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public interface OnFriendCheckListener {
        public boolean onFriendCheck(final Friend friend, boolean playRevert);

        public void onFriendUncheck(final Friend friend, boolean playRevert);
    }
}
