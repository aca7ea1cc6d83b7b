/*
 * Models a wager among friends on a set of matches, with a gain as the stake, and works out who
 * won it. The picks live in betMap, keyed by player uid, where each value is a "/"-separated list
 * of "league-match:letter" entries. getPlayersRank scores those picks against the final match
 * scores. isWinner, isLoser, isEquality, getNbWinner and getNbLoser each rebuild that score map on
 * every call rather than caching it. toMap flattens the bet for the database, and it relies on the
 * constructor having sorted the matches.
 */
package co.melvono.yalla.model;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Bet{

    public String key;
    public Long timestamp;
    public String uid;
    public ArrayList<Friend> playerArrayList;
    public Gain gain;
    public ArrayList<Match> matchArrayList;
    /**
     * Free-form status string, usually one of the constants below; toMap writes pending no matter
     * what this field holds.
     */
    public String status;

    /**
     * Player uid mapped to that player's picks string; empty until setBetMap is called, in which
     * case getPlayersRank returns an empty map.
     */
    private LinkedHashMap<String, String> betMap = new LinkedHashMap<>();

    public static final String pending = "PENDING";
    public static final String live = "LIVE";
    public static final String finished = "FINISHED";
    public static final String validated = "VALIDATED";
    public static final String cancelled = "CANCELLED";

    /**
     * Collections.sort reorders the caller's own list in place, in Match's natural order, so that
     * toMap can take the first and last entries as the date bounds.
     */
    public Bet(String key, Long timestamp, String uid, ArrayList<Friend> playerArrayList, Gain gain, ArrayList<Match> matchArrayList) {
        this.key = key;
        this.timestamp = timestamp;
        this.uid = uid;
        this.playerArrayList = playerArrayList;
        this.gain = gain;
        this.matchArrayList = matchArrayList;
        Collections.sort(this.matchArrayList);
    }

    /*
    Verifie l'égilité des joueurs.
     */
    public boolean isEquality(String uid){
        // Compares every ranked player's score with the score of uid. Example: {a:1, b:1} gives
        // true and {a:1, b:0} gives false. If uid is absent, ranking is null and equals fails for
        // any entry; an empty map gives true.
        boolean result = true;

        LinkedHashMap<String,Integer> players = this.getPlayersRank();

        Iterator it = players.entrySet().iterator();

        Integer ranking = players.get(uid);
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(!pair.getValue().equals(ranking)){
                result = false;
                break;
            }
        }
        return result;
    }

    /*
        Vérifie que le joueur passé en paramètre est le gagnant du pari.
     */
    public boolean isWinner(String uid){
        // A player wins when nobody scores strictly higher, so ties at the top all count. Example:
        // with {a:2, b:2, c:0}, both a and b are winners and c is not.
        boolean result = true;
        LinkedHashMap<String,Integer> players = this.getPlayersRank();
        Iterator it = players.entrySet().iterator();

        Integer ranking = players.get(uid);
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if((int)pair.getValue() > ranking){
                result = false;
                break;
            }
        }
        return result;
    }

    /*
        Recupere le nombre de joueur avec le meme ranking que le gagnant
     */

    public int getNbWinner(){
        // Walks playerArrayList, not betMap, and rebuilds the score map once per player through
        // isWinner.
        int result = 0;
        for (Friend playerId:this.getPlayerArrayList()) {
            if(this.isWinner(playerId.getId())){
                result++;
            }
        }
        return result;
    }

    /*
        Recupere le nombre de joueur avec un ranking plus bas que le gagnant
     */

    public int getNbLoser(){
        int result = 0;
        for (Friend playerId:this.getPlayerArrayList()) {
            if(this.isLoser(playerId.getId())){
                result++;
            }
        }
        return result;
    }



    /**
     * For a ranked uid this is the exact opposite of isWinner: true as soon as any player scores
     * strictly higher.
     */
    public boolean isLoser(String uid){
        boolean result = false;
        LinkedHashMap<String,Integer> players = this.getPlayersRank();
        Iterator it = players.entrySet().iterator();

        Integer ranking = players.get(uid);
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if((int)pair.getValue() > ranking){
                result = true;
                break;
            }
        }
        return result;
    }

    /*
    Retourne un LinkedHashMap avec L'uid du joueur en clé, et son score dans le pari en valeur.
    Score : +1 par résultat juste, -1 par résultat faux.
     */
    public LinkedHashMap<String,Integer> getPlayersRank(){

        // Every betMap entry starts at 0, so a player whose picks match no listed match still
        // shows up with score 0.
        LinkedHashMap<String,Integer> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry: this.getBetMap().entrySet()
                ) {
            String[] matchesResult = entry.getValue().split("/");
            String playerUid = entry.getKey();
            result.put(playerUid, 0);

            for (String playerChoice:matchesResult
                    ) {

                for (Match match:matchArrayList) {
                    // A match with a null id ends the scan of the remaining matches for this pick,
                    // so matches sorted after it are not scored.
                    if(match.getId() == null)break;
                    // A pick counts for the match whose "league-match:" it starts with. Example:
                    // for "7-101:H/7-102:D" with 101 ending 2-1 and 102 ending 0-1, the score is
                    // +1 - 1 = 0.
                    if(playerChoice.startsWith(match.getLeagueID() + "-" + match.getId() + ":")){
                        // Reads the single character right after the first ":" as the pick. For
                        // example, "7-101:H" yields "H". Any letter other than A, D or H maps to
                        // Null, which no case handles, so that pick leaves the score unchanged.
                        Match.Status tmpStatus = getStatusFromString(playerChoice.substring(playerChoice.indexOf(":")+1,playerChoice.indexOf(":")+2));
                        switch (tmpStatus){
                            // A counts as correct only when the visitor outscored the home side.
                            case A :
                                if(match.getLocalteamScore() < match.getVisitorteamScore()){
                                    //Bonne reponse
                                    result.put(entry.getKey(),result.get(entry.getKey())+1);
                                }else {
                                    //mauvaise reponse
                                    result.put(entry.getKey(),result.get(entry.getKey())-1);
                                }break;
                            case D :
                                // Scores are compared with equals rather than ==, because == on
                                // two Integer objects compares references, not values.
                                if(match.getLocalteamScore().equals((match).getVisitorteamScore())){
                                    //Bonne reponse
                                    result.put(entry.getKey(),result.get(entry.getKey())+1);
                                }else {
                                    //mauvaise reponse
                                    result.put(entry.getKey(),result.get(entry.getKey())-1);
                                }
                                break;
                            // H counts as correct only when the home side outscored the visitor.
                            case H :
                                if(match.getLocalteamScore() > match.getVisitorteamScore()){
                                    //Bonne reponse
                                    result.put(entry.getKey(),result.get(entry.getKey())+1);
                                }else {
                                    //mauvaise reponse
                                    result.put(entry.getKey(),result.get(entry.getKey())-1);
                                }
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Turns a one-letter pick into a Match.Status; any other string, including an empty one, gives
     * Match.Status.Null.
     */
    public static Match.Status getStatusFromString(String s){
        switch (s){
            case "A" : return Match.Status.A;
            case "D" : return Match.Status.D;
            case "H" : return  Match.Status.H;
            default: return Match.Status.Null;
        }
    }

    /**
     * Multiplying by -1 flips the order so the newest bet comes first. Example: timestamps 200 and
     * 100 give 1 * -1 = -1, so the bet at 200 sorts ahead.
     */
    public static Comparator<Bet> betTimestampComparator = new Comparator<Bet>(){
        @Override
        public int compare(Bet betA, Bet betB) {
            return betA.timestamp.compareTo(betB.timestamp)*-1;
        }
    };

    public String getUid() {
        return uid;
    }

    public ArrayList<Friend> getPlayerArrayList() {
        return playerArrayList;
    }

    public void setPlayerArrayList(ArrayList<Friend> playerArrayList) {
        this.playerArrayList = playerArrayList;
    }



    /**
     * Builds the stored shape of the bet. dates holds creation, firstDate and lastDate, taken from
     * the first and last sorted matches, so the list needs at least one match. gain is stored as
     * {name: amount}. matches is a set of "league-match" keys. players maps uids to pick strings,
     * and status is pending.
     */
    @Exclude
    public Map<String, Object> toMap() {

        HashMap<String, Object> result = new HashMap<>();
        HashMap<String, Object> dates = new HashMap<>();
        HashMap<String, Object> obj_gain = new HashMap<>();
        HashMap<String, Object> matches = new HashMap<>();
        HashMap<String, Object> players = new HashMap<>();
        HashMap<String, Object> beatsc = new HashMap<>();

        dates.put("creation", timestamp);
        dates.put("firstDate", matchArrayList.get(0).getTimestamp());
        dates.put("lastDate", matchArrayList.get(matchArrayList.size()-1).getTimestamp());

        obj_gain.put(gain.getName(),gain.getAmount());
        String betString= "";
        for (Match match:matchArrayList) {
            // The keys use the same "league-match" format that getPlayersRank looks for as a pick
            // prefix.
            matches.put(match.getLeagueID() + "-" + match.getId(),true);
            if(betString.length()>0){
                betString = betString + "/" + match.getLeagueID() + "-" + match.getId()+":"+match.getStatus();
            }else {
                betString = betString + match.getLeagueID() + "-" + match.getId()+":"+match.getStatus();
            }
        }
        for (Friend playerId:playerArrayList) {
            // Every invited player starts with an empty picks string.
            players.put(playerId.getId(),"");
        }
        // Put after the loop so the creator's picks overwrite an empty entry if the creator is
        // also listed among the players.
        players.put(uid,betString);



        result.put("dates", dates);
        result.put("gain", obj_gain);
        result.put("matches", matches);
        result.put("players", players);
        result.put("sportmonks",true);
        result.put("status",Bet.pending);

        return result;
    }

    /**
     * Builds the same picks string that toMap stores for the creator, using each match's
     * getStatus() as the pick.
     */
    public String getBetString(){
        String betString= "";
        for (Match match:matchArrayList) {
            if(betString.length()>0){
                betString = betString + "/" + match.getLeagueID() + "-" + match.getId()+":"+match.getStatus();
            }else {
                betString = betString + match.getLeagueID() + "-" + match.getId()+":"+match.getStatus();
            }
        }
        return betString;
    }

    @Override
    public String toString(){
        return "Key:"+ key + " timestamp:"+timestamp+ " Uid:" +uid+" players: "+ playerArrayList + " gain:"+gain+" Matches:"+matchArrayList+ " Status:"+status;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Gain getGain() {
        return gain;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect later scoring.
     */
    public LinkedHashMap<String, String> getBetMap() {
        return betMap;
    }

    public void setBetMap(LinkedHashMap<String, String> betMap) {
        this.betMap = betMap;
    }
}
