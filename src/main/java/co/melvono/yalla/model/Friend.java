/*
 * Represents a user as seen by friends, with profile fields, notification flags, a friendship
 * status and won/draw/lost counts. Three static comparators sort friend lists by wins, by win
 * percentage or by username. The getters marked @Exclude are left out when Firebase maps the
 * object. getRatio repeats the ranking comparator's formula for a single friend.
 */
package co.melvono.yalla.model;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Friend {

    private String id;
    private String username;
    private String picture;
    private String oneSignalID;
    /**
     * Defaults every flag to true through an anonymous HashMap subclass; the six-argument
     * constructor replaces this map with its argument, even when that argument is null.
     */
    public Map<String, Boolean> notifications = new HashMap<String, Boolean>(){{
        put("all", true);
        put("bets", true);
        put("friends", true);
        put("gains", true);
        put("messages", true);
    }};
    private String status;
    /**
     * toString returns the upper-case text stored in status.
     */
    public enum statusFriend{
        PENDING("PENDING"),
        WAITING("WAITING"),
        ACCEPTED("ACCEPTED");

        private String name = "";
        statusFriend(String name){
            this.name = name;
        }
        public String toString(){
            return name;
        }
    }

    /**
     * Sorts by won count, highest first. Example: 5 won against 3 won returns -1, so the first
     * friend sorts ahead; equal counts return 0.
     */
    public static Comparator<Friend> friendWinComparator = new Comparator<Friend>() {
        @Override
        public int compare(Friend friendA, Friend friendB) {
            if(friendA.getStatistics().get("won").intValue() > friendB.getStatistics().get("won").intValue()){
                return -1;
            }
            return friendA.getStatistics().get("won").intValue() < friendB.getStatistics().get("won").intValue() ? 1 : 0;
        }
    };
    /**
     * Sorts by win percentage, highest first. Example: 3 won, 1 draw and 1 lost gives 3/5*100 =
     * 60. A friend with no games or no wins gets 0.
     */
    public static Comparator<Friend> friendRankingComparator = new Comparator<Friend>() {
        @Override
        public int compare(Friend friendA, Friend friendB) {
            int totalGames = friendA.getStatistics().get("won").intValue()+friendA.getStatistics().get("draw").intValue()+friendA.getStatistics().get("lost").intValue();
            int totalGamesB = friendB.getStatistics().get("won").intValue()+friendB.getStatistics().get("draw").intValue()+friendB.getStatistics().get("lost").intValue();
            int won = friendA.getStatistics().get("won").intValue();
            int wonB = friendB.getStatistics().get("won").intValue();
            float ratioA = (totalGames > 0 && won > 0) ? ((float)won/totalGames)*100: (float) 0.0;
            float ratioB = (totalGamesB > 0 && wonB > 0) ? ((float)wonB/totalGamesB)*100: (float) 0.0;
            return Float.valueOf(ratioA).compareTo(ratioB)*-1;
        }
    };

    /**
     * Lower-casing both names makes the alphabetical order ignore case.
     */
    public static Comparator<Friend> friendAlphaComparator = new Comparator<Friend>() {
        @Override
        public int compare(Friend friendA, Friend friendB) {
            return friendA.getUsername().toLowerCase().compareTo(friendB.getUsername().toLowerCase());
        }
    };

    /**
     * Starts all three counters at 0. The comparators and getRatio read "won", "draw" and "lost"
     * from whatever map is set, so any map set here needs all three keys.
     */
    private Map<String, Long> statistics = new HashMap<String, Long>(){{
        put("won", 0L);
        put("draw", 0L);
        put("lost", 0L);
    }};

    /**
     * A null statistics map keeps the zeroed defaults, while status is left null.
     */
    public Friend(String uid, String username, String picture, String oneSignalID, Map<String, Boolean> notifications, Map<String, Long> statistics){
        this.id = uid;
        this.username = username;
        this.picture = picture;
        if(statistics != null) this.statistics = statistics;
        this.oneSignalID = oneSignalID;
        this.notifications = notifications;

    }

    /**
     * Sets only statistics and a PENDING status, so getId and getUsername return null on this
     * instance.
     */
    public Friend(Map<String, Long> userStatistics){
        this.statistics = userStatistics;
        this.status = statusFriend.PENDING.toString();
    }

    @Exclude
    public String getId() {
        return id;
    }

    @Exclude
    public String getUsername() {
        return username;
    }

    @Exclude
    public String getPicture() {
        return picture;
    }

    @Exclude
    public Map<String, Long> getStatistics() {
        return statistics;
    }

    @Exclude
    public Map<String, Boolean> getNotifications() {
        return notifications;
    }

    @Exclude
    public String getOneSignalID() {
        return oneSignalID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString(){
        return "[username : "+ this.username +" id : " + this.id + " status : " + this.status+" notifications:"+this.notifications +"]";
    }

    public void setStatistics(Map<String, Long> statistics) {
        this.statistics = statistics;
    }

    /**
     * Example: 2 won, 2 draw and 0 lost gives 2/4*100 = 50.0.
     */
    @Exclude
    public float getRatio() {
        int totalGames = getStatistics().get("won").intValue()+getStatistics().get("draw").intValue()+getStatistics().get("lost").intValue();
        int won = getStatistics().get("won").intValue();
        return (totalGames > 0 && won > 0) ? ((float)won/totalGames)*100: (float) 0.0;
    }

    /**
     * Linear search that returns the first friend whose id equals friendId, or null when none
     * match; every listed friend needs a non-null id.
     */
    public static Friend getFriendByIdFromFriendArrayList(String friendId, ArrayList<Friend> friendArrayList){
        for (Friend friend : friendArrayList) {
            if(friend.getId().equals(friendId)){
                return friend;
            }
        }
        return null;
    }
}
