/*
 * Records one gain exchanged with a friend, optionally tied to the bet it came from, under a key.
 * Static helpers work on lists of these records: they merge friends, total coins and items per
 * friend from MainActivity's win and loss lists, filter records by friend and sum amounts per gain
 * name. toMap writes the counterpart id, gain name and quantity, so friend and gain must be set
 * before it is called.
 */
package co.melvono.yalla.model;

import co.melvono.yalla.MainActivity;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GainHistory {
    private String key;
    private Gain gain;
    private Friend friend;
    private Bet bet;


    public GainHistory(String key) {
        this.key = key;
    }

    /**
     * Collects the friends from both lists, skipping records without a friend and dropping
     * duplicates by id. contains checks object identity, since Friend does not override equals,
     * and the id loop catches separate objects for the same user. The result is sorted by
     * username.
     */
    public static ArrayList<Friend> getFriendListFromArrayGain(ArrayList<GainHistory> gainHistoryArrayList1,ArrayList<GainHistory> gainHistoryArrayList2 ){
        ArrayList<Friend> friendList = new ArrayList<>();
        boolean friendExists = false;
        for (int i = 0; i < gainHistoryArrayList1.size(); i++) {
            friendExists = false;
            GainHistory gainHistory = gainHistoryArrayList1.get(i);
            if(gainHistory.getFriend() != null && !friendList.contains(gainHistory.getFriend())){
                for (Friend friend : friendList) {
                    if(gainHistory.getFriend().getId().equals(friend.getId())){
                        friendExists = true;
                    }
                }
                if(!friendExists){
                    friendList.add(gainHistory.getFriend());
                }
            }
        }
        for (int i = 0; i < gainHistoryArrayList2.size(); i++) {
            friendExists = false;
            GainHistory gainHistory = gainHistoryArrayList2.get(i);
            if(gainHistory.getFriend() != null && !friendList.contains(gainHistory.getFriend())){
                for (Friend friend : friendList) {
                    if(gainHistory.getFriend().getId().equals(friend.getId())){
                        friendExists = true;
                    }
                }
                if(!friendExists){
                    friendList.add(gainHistory.getFriend());
                }
            }
        }
        Collections.sort(friendList, Friend.friendAlphaComparator);
        return friendList;
    }



    /**
     * Nets per-friend totals: cash amounts go to stats[0] and every other gain name goes to
     * stats[1], added for wins and subtracted for losses. Example: a 10 cash win, a 4 cash loss
     * and a 1 item win give {6, 1}. Every record in both lists needs a non-null friend.
     */
    public static float[] getBetStatFromFriend(Friend friend, MainActivity activity){
        //[0]=NB_COINS , [1]=NB_ITEMS
        float[] stats = new float[]{0.0f,0.0f};
        for (GainHistory gainHistory:activity.getGainHistoriesWinArrayList()) {
            if(gainHistory.getFriend().getId().equals(friend.getId())){
                if(gainHistory.getGain().getName().equals("cash")){
                    stats[0]+=gainHistory.getGain().getAmount();
                }else {
                    stats[1]+=gainHistory.getGain().getAmount();
                }
            }
        } for (GainHistory gainHistory:activity.getGainHistoriesLossArrayList()) {
            if(gainHistory.getFriend().getId().equals(friend.getId())){
                if(gainHistory.getGain().getName().equals("cash")){
                    stats[0]-=gainHistory.getGain().getAmount();
                }else {
                    stats[1]-=gainHistory.getGain().getAmount();
                }
            }
        }
        return stats;
    }

    /**
     * Keeps the records whose friend id matches, in their original order.
     */
    public static ArrayList<GainHistory> getGainHistoryOfFriend(Friend friend, ArrayList<GainHistory> gainHistories){
        ArrayList<GainHistory> tmp = new ArrayList<>();
        for (GainHistory gainHistory:gainHistories) {
            if(gainHistory.getFriend().getId().equals(friend.getId())){
                tmp.add(gainHistory);
            }
        }
        return tmp;
    }
    

    /**
     * Sums amounts per gain name and negates them when win is false. Example: two cash records of
     * 5 and 3 with win=false give {cash: -8.0}.
     */
    public static Map<String,Float> getAggregateListOfGainFromFriend(Friend friend, ArrayList<GainHistory> gainHistories, boolean win){
        ArrayList<GainHistory> tmp = getGainHistoryOfFriend(friend,gainHistories);
        Map<String,Float> result = new HashMap<>();
        int multiplier = win ? 1 : -1;
        for (GainHistory gainHistory:tmp) {
            if(!result.containsKey(gainHistory.getGain().getName())){
                result.put(gainHistory.getGain().getName(),gainHistory.getGain().getAmount()*multiplier);
            }else{
                result.put(gainHistory.getGain().getName(),result.get(gainHistory.getGain().getName())+(gainHistory.getGain().getAmount()*multiplier));
            }
        }
        return result;
    }

    /**
     * Counts the "-" characters in key, and more than one makes this true. Example: "a-b-c" has 2,
     * so it returns true. Advancing index past each hit keeps the search from finding the same
     * dash again.
     */
    public boolean isMultiBet(){
        int index = 0;
        int compt = 0;
        while (index != -1 ){
            index = key.indexOf("-",index);
            if(index != -1){
                index++;
                compt++;
            }
        }
       return compt > 1;

    }


    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();

        result.put("counter_part",friend.getId());
        result.put("gain_name",gain.getName());
        result.put("gain_qty",gain.getAmount());

        return result;
    }
    public String getKey() {
        return key;
    }

    public Gain getGain() {
        return gain;
    }

    public void setGain(Gain gain) {
        this.gain = gain;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public Bet getBet() {
        return bet;
    }

    public void setBet(Bet bet) {
        this.bet = bet;
    }

    @Override
    public String toString(){
        return "[Friend : "+friend+ " \n Bet : "+bet+ "\n Gain: "+gain+"]";
    }
}
