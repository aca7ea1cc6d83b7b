/*
 * Shows and sends the chat messages of one bet, which are stored under channels/<betId>/messages
 * in the Firebase Realtime Database. setBet must run first. It stores the bet and attaches a value
 * listener that appends new messages to messageArrayList, sorts the list and passes it to the
 * adapter through handleAdapter. onCreateView sets the title from the bet's players, builds the
 * list and calls handleAdapter for any messages already loaded. Sending writes the message under a
 * numeric key, posts a OneSignal notification to the other players who allow message
 * notifications, then clears the input. onDestroy detaches the listener.
 */
package co.melvono.yalla.fragment.chat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import co.melvono.yalla.MainActivity;
import co.melvono.yalla.R;
import co.melvono.yalla.adapter.chat.ChatAdapter;
import co.melvono.yalla.model.Bet;
import co.melvono.yalla.model.Friend;
import co.melvono.yalla.model.Message;
import co.melvono.yalla.util.YallaAnalytics;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *    Chat Fragment
 */
public class ChatFragment extends Fragment {

    private static final String TAG = "ChatFragment";

    private RecyclerView chatRecyclerView;
    private Button buttonSend;
    private EditText editText;
    private ChatAdapter adapter;
    private Context mCtx;
    private DatabaseReference mDatabase;
    private Bet bet;
    private String betId;
    private ImageView emptyImg;
    /**
     * Shared by the listener and the send click; its size decides both which snapshot children
     * count as new and the id of the next sent message.
     */
    private ArrayList<Message> messageArrayList = new ArrayList<>();
    /**
     * Kept so onDestroy can remove this same listener.
     */
    private ValueEventListener messagesListener;

    View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The timestamp is in seconds, the text comes from the input field, and the sender is
            // the signed-in Firebase user.
            Message message = new Message(System.currentTimeMillis() / 1000, editText.getText().toString(), FirebaseAuth.getInstance().getCurrentUser().getUid());
            // Ids count up from 1: with 4 messages loaded, the new message gets id 5 and is stored
            // under the key "5".
            message.setId(messageArrayList.size() + 1);

            // Add message to firebase
            mDatabase.child("channels").child(betId).child("messages").child(Integer.toString(message.getId())).setValue(message);

            try {
                String oneSignalIDs = "";
                // This builds a comma-separated string of OneSignal ids. It skips the sender and
                // every player whose "messages" notification flag is false, so two other willing
                // players give "a,b,".
                for (Friend friend : bet.getPlayerArrayList()) {
                    if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(friend.getId())
                            && friend.notifications.get("messages").booleanValue()) {
                        oneSignalIDs += friend.getOneSignalID() + ",";
                    }
                }

                if (oneSignalIDs.length() > 0) {
                    // strip the trailing comma
                    String oneSignalID = oneSignalIDs.substring(0, oneSignalIDs.length() - 1);
                    try {
                        JSONObject contents = new JSONObject();
                        // The notification text, under the "en" language key, is a string resource
                        // formatted with the sender's username.
                        contents.put("en", mCtx.getString(R.string.notif_ia_newmessage, ((MainActivity) getActivity()).getCurrentUser().username));
                        JSONObject notificationContent = new JSONObject();
                        notificationContent.put("contents", contents);
                        // include_player_ids receives one entry per player.
                        notificationContent.put("include_player_ids", new JSONArray(Arrays.asList(oneSignalID.split(","))));

                        // No response handler is passed, so the result of the post is not
                        // observed.
                        OneSignal.postNotification(notificationContent, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ignored) {
            }

            // Recorded whether or not a notification was posted.
            YallaAnalytics.hasSentMessage();

            hideKeyboard();
            editText.setText("");
        }
    };

    private void scrollToBottom() {
        // Shows the last message: with 10 items this scrolls to position 9.
        chatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.mCtx = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The chat stops following its messages once it is closed.
        mDatabase.child("channels").child(betId).child("messages").removeEventListener(messagesListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the soft keyboard when the chat leaves, so it does not stay open over the next
        // screen.
        hideKeyboard();
    }

    private void hideKeyboard() {
        // The window token comes from the focused view, so nothing is hidden when there is no
        // activity or no focus.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String currentUser = ((MainActivity) getActivity()).getCurrentUser().username;

        // With two players or fewer, the title is the first other player's username; with more, it
        // is the player count followed by the chat header string, for example "5 " plus the
        // header.
        if (bet.getPlayerArrayList().size() <= 2) {
            for (Friend f : bet.getPlayerArrayList()) {
                // Null entries and the current user, matched by username, are skipped.
                if (f != null && !f.getUsername().equals(currentUser)) {
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(f.getUsername());
                    break;
                }
            }
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(bet.getPlayerArrayList().size() + " " + mCtx.getString(R.string.chat_header));
        }

        setHasOptionsMenu(true);

        chatRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyImg = (ImageView) view.findViewById(R.id.img_empty);
        buttonSend = (Button) view.findViewById(R.id.button_send);
        editText = (EditText) view.findViewById(R.id.edit_text);
        buttonSend.setOnClickListener(sendClick);

        // Messages that arrived before the view existed switch the empty image off right away.
        if (messageArrayList.size() != 0) {
            emptyImg.setVisibility(View.GONE);
            chatRecyclerView.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager llm = new LinearLayoutManager(mCtx);
        chatRecyclerView.setLayoutManager(llm);
        chatRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty. handleAdapter gives it the messages already loaded.
        adapter = new ChatAdapter(mCtx);
        chatRecyclerView.setAdapter(adapter);
        handleAdapter();

        return view;
    }

    /**
     * Must be called before the view is created, because onCreateView reads bet. The listener
     * added here keeps appending to messageArrayList on every change, until onDestroy.
     */
    public void setBet(Bet b) {
        bet = b;
        betId = bet.getKey();

        // Every path used in this class hangs off this root reference.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        messagesListener = mDatabase.child("channels").child(betId).child("messages").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // i counts the snapshot's children. The first messageArrayList.size() children are
                // skipped as already held, so with 3 messages in the list and 5 children, only the
                // 4th and 5th are parsed and added.
                int i = 0;
                for (DataSnapshot messageSnapshot : dataSnapshot.getChildren()) {
                    // only messages not yet in the list are added
                    if (i++ < messageArrayList.size()) {
                    } else {
                        Message m = messageSnapshot.getValue(Message.class);
                        if (m != null) {
                            // The snapshot key becomes the message id, and the sender name is
                            // filled in by matching the sender id against the ids of the bet's
                            // players.
                            m.setId(Integer.parseInt(messageSnapshot.getKey()));
                            for (Friend f : bet.getPlayerArrayList()) {
                                if (f.getId().equals(m.getSenderId())) {
                                    m.setSenderName(f.getUsername());
                                }
                            }
                        }
                        messageArrayList.add(m);
                    }
                }
                // Sorted by Message's own ordering before it is shown.
                Collections.sort(messageArrayList);
                handleAdapter();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void handleAdapter() {
        // The null checks cover calls from the listener before onCreateView has run; an empty list
        // changes nothing, so the empty image stays visible.
        if (messageArrayList.size() != 0) {
            if (emptyImg != null) {
                emptyImg.setVisibility(View.GONE);
            }

            if (chatRecyclerView != null) {
                chatRecyclerView.setVisibility(View.VISIBLE);
            }

            if (adapter != null) {
                adapter.refreshAdapter(messageArrayList);
                scrollToBottom();
            }
        }
    }
}
