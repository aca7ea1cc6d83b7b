/*
 * Shows chat messages in a RecyclerView as bubbles, with one chat_buble layout per message. The
 * list starts empty. It is filled all at once through refreshAdapter or one message at a time
 * through addMessage, and each is followed by the matching notify call so the view redraws.
 * Binding formats each message's timestamp and shows a day header only where the day differs from
 * the previous item. It also aligns and colours the bubble by whether the current Firebase user
 * sent the message.
 */
package co.melvono.yalla.adapter.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.melvono.yalla.R;
import co.melvono.yalla.model.Message;

import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    /**
     * Owned by the adapter: refreshAdapter copies the caller's elements in, so later changes to
     * the caller's list do not reach this one.
     */
    private List<Message> items = new ArrayList<>();
    private Context mCtx;
    private static final String TAG = "ChatAdapter";


    public ChatAdapter(Context mCtx) {
        this.mCtx = mCtx;


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_buble, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Message msg = items.get(position);
        // getDate is read as seconds and scaled to milliseconds for the formatter, so a value of
        // 1000 becomes 1000000 ms. Both patterns use the device's default time zone and locale.
        String hour = (new SimpleDateFormat("HH:mm")).format(msg.getDate() * 1000L);
        String date = (new SimpleDateFormat("dd MMMM yyyy")).format(msg.getDate() * 1000L);
        holder.message.setText(msg.getText());
        holder.date.setText(date);
        holder.hour.setText(hour);
        /*
        if msg day != of day currently showed day then show msg day choose colors according to message author
         */

        if (position == 0 || msg.isAnotherDay(items.get(position - 1)) )
            holder.date.setVisibility(View.VISIBLE);
        else
            holder.date.setVisibility(View.GONE);

        // Both branches set the background, the name visibility and the horizontal bias. Holders
        // are recycled, so a missed setting would keep the other sender's styling. getCurrentUser
        // is dereferenced on every bind, so a signed-in user is required here.
        if (!msg.getSenderId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {


            holder.bubbleLayout.setBackground(mCtx.getDrawable(R.drawable.bubble_bg_grey));
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(msg.getSenderName());
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
            // A bias of 0 pins the bubble to the start side of its ConstraintLayout parent; the
            // 1.0 in the other branch pins it to the end.
            params.horizontalBias = 0.0f;
            holder.bubbleLayout.setLayoutParams(params);

        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.bubbleLayout.getLayoutParams();
            params.horizontalBias = 1.0f;
            holder.bubbleLayout.setLayoutParams(params);
            holder.name.setVisibility(View.GONE);
            holder.bubbleLayout.setBackground(mCtx.getDrawable(R.drawable.bubble_bg));
        }


    }


    public synchronized void refreshAdapter(ArrayList<Message> list) {
        items.clear();
        items.addAll(list);
        // The whole list is redrawn, because after clearing there is no per-item change to report.
        notifyDataSetChanged();
    }

    public void addMessage(Message message) {
        items.add(message);
        // The new message is always appended, so its index is size minus one; the fourth message,
        // for example, is inserted at 3.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, date, message, hour;
        public ConstraintLayout bubbleLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.message_name);
            date = (TextView) itemView.findViewById(R.id.message_date);
            bubbleLayout = (ConstraintLayout) itemView.findViewById(R.id.bubble_layout);
            message = (TextView) itemView.findViewById(R.id.message_text);
            hour = (TextView) itemView.findViewById(R.id.message_hour);
        }
    }
}
