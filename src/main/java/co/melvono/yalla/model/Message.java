/*
 * Holds one chat message with its date, sender ID and text, plus a local ID and a sender name.
 * toMap builds the three stored fields as a map, messages order by ID, and isAnotherDay compares
 * calendar dates.
 */
package co.melvono.yalla.model;

import android.support.annotation.NonNull;

import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Message implements Comparable<Message> {
    private Long date;
    private String senderId;
    private String text;
    private int id;
    private String senderName;



    public Long getDate() {
        return date;
    }
    public String getText() {
        return text;
    }
    public String getSenderId() {
        return senderId;
    }

    public Message() {
    }

    public Message(Long date, String text, String senderId) {
        this.date = date;
        this.text = text;
        this.senderId = senderId;
    }

    /**
     * Only date, senderId and text go into the map; id and senderName stay out of it.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("date", date);
        result.put("senderId", senderId);
        result.put("text", text);
        return result;
    }

    /**
     * Exclude keeps id out of the Firebase database mapping of this object.
     */
    @Exclude
    public int getId() {
        return id;
    }

    /**
     * Dates are taken as seconds and multiplied by 1000; two messages are on another day when
     * their formatted dates differ, and a null message returns false.
     */
    public boolean isAnotherDay(Message message) {
        if (message == null) return false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/DD");
        Calendar cal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        cal.setTimeInMillis(getDate()* 1000);
        otherCal.setTimeInMillis(message.getDate()* 1000);
        otherCal.setTimeInMillis(message.getDate()* 1000);
        return !sdf.format(cal.getTime()).equals(sdf.format(otherCal.getTime()));
    }

    public void setId(int id) {
        this.id = id;
    }


    @Override
    public int compareTo(@NonNull Message o) {
        // Ascending by ID: IDs 3 and 5 give -2, so message 3 comes first.
        return getId() - o.getId();
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
