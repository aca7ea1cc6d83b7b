/*
 * Holds one match between a local and a visitor team: its ID, start timestamp in seconds, league
 * ID, result status, time status, and the regular and penalty scores of each side. Matches sort
 * ascending by timestamp through compareTo, or by league ID through matchLeagueComparator.
 * isAnotherDay tells whether two matches fall on different calendar dates. Fields are read and
 * written through plain getters and setters, with no checks between them.
 */
package co.melvono.yalla.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

public class Match implements Comparable<Match>,Serializable {

    /**
     * Orders matches by the natural string order of their league IDs, so "10" sorts before "9"; it
     * calls getLeagueID directly, so both matches need a non-null league ID.
     */
    public static Comparator<Match> matchLeagueComparator = new Comparator<Match>() {

        public int compare(Match match1, Match match2) {
            return match1.getLeagueID().compareTo(match2.getLeagueID());
        }};
    private String id;
    private Team localTeam;
    private Team visitorTeam;
    /**
     * Start time in seconds since the epoch; isAnotherDay multiplies it by 1000 to get
     * milliseconds.
     */
    private Long timestamp;
    private String leagueID;
    /**
     * Starts as null; the no-argument and three-argument constructors replace it with Status.Null,
     * while the five-argument constructor leaves it null.
     */
    private Status status = null;
    private TimeStatus timeStatus = TimeStatus.NULL;

    /**
     * Scores start at zero, so a match whose scores were never set reads and prints as 0-0.
     */
    private Long localteamPenScore = 0L;
    private Long localteamScore = 0L;
    private Long visitorteamPenScore = 0L;
    private Long visitorteamScore = 0L;


    public Match() {
        this.setStatus(Status.Null);
    }

    public Match(String id, Team localTeam, Team visitorTeam, Long timestamp, String leagueID) {
        this.id = id;
        this.localTeam = localTeam;
        this.visitorTeam = visitorTeam;
        this.timestamp = timestamp;
        this.leagueID = leagueID;
    }
    public Match(String id,Long timestamp, String leagueID) {
        this.id = id;
        this.timestamp = timestamp;
        this.leagueID = leagueID;
        this.setStatus(Status.Null);

    }

    public TimeStatus getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(TimeStatus timeStatus) {
        this.timeStatus = timeStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Team getLocalTeam() {
        return localTeam;
    }

    public void setLocalTeam(Team localTeam) {
        this.localTeam = localTeam;
    }

    public Team getVisitorTeam() {
        return visitorTeam;
    }

    public void setVisitorTeam(Team visitorTeam) {
        this.visitorTeam = visitorTeam;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setLeagueID(String leagueID) {
        this.leagueID = leagueID;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }


    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getLeagueID() {
        return leagueID;
    }

    public Long getLocalteamPenScore() {
        return localteamPenScore;
    }

    public void setLocalteamPenScore(Long localteamPenScore) {
        this.localteamPenScore = localteamPenScore;
    }

    public Long getLocalteamScore() {
        return localteamScore;
    }

    public void setLocalteamScore(Long localteamScore) {
        this.localteamScore = localteamScore;
    }

    public Long getVisitorteamPenScore() {
        return visitorteamPenScore;
    }

    public void setVisitorteamPenScore(Long visitorteamPenScore) {
        this.visitorteamPenScore = visitorteamPenScore;
    }

    public Long getVisitorteamScore() {
        return visitorteamScore;
    }

    public void setVisitorteamScore(Long visitorteamScore) {
        this.visitorteamScore = visitorteamScore;
    }

    @Override
    public String toString() {
        return "[id : " + id + " Timestamp : " + timestamp + " Status : " + status + "TimeStatus:" + timeStatus + "Scores:" + localteamScore + "-" + visitorteamScore + "]";


    }

    // tri ascendant
    @Override
    public int compareTo(@NonNull Match o) {
        // A match without a timestamp, on either side, compares equal to any other match.
        if (timestamp==null || o.timestamp==null) return 0;
        if (timestamp.equals(o.timestamp)) return 0;
        // Timestamps 100 and 200 give -1, so the earlier match sorts first; equal timestamps were
        // already answered with 0 above.
        return timestamp>o.timestamp ? 1 : -1;
    }

    public boolean isAnotherDay(Match match) {
        if (match==null) return false;
        // With the same pattern, time zone and locale on both sides, two instants give the same
        // string only when they fall on the same calendar date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/DD");
        Calendar cal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        if (cal == null || otherCal == null) return false;
        // A missing match or timestamp counts as the same day and returns false.
        if (getTimestamp() == null || match.getTimestamp() == null) return false;
        cal.setTimeInMillis(getTimestamp() * 1000);
        otherCal.setTimeInMillis(match.getTimestamp() * 1000);
        // In a UTC default zone, timestamps 86399 and 86400 format to different dates and give
        // true.
        return !sdf.format(cal.getTime()).equals(sdf.format(otherCal.getTime()));
    }

    /**
     * Each constant carries a display text, returned by toString, and a group code from getStatus:
     * "NS" for the constants NS through WO, "L" for LIVE through INT, "F" for FT through AWARDED,
     * and "NULL" for NULL, which is the default time status of a new match.
     */
    public enum TimeStatus {

        NS("Not Started", "NS"), CANCL("Cancelled", "NS"), POSTP("Postponed", "NS"), DELAYED(
                "Delayed", "NS"), TBA("To Be Announced ", "NS"), WO("Walkover", "NS"), LIVE(
                "Live", "L"), HT("Half-Time", "L"), BREAK(
                "Match finished, waiting for extra time to start", "L"), ET("Extra-Time", "L"), PEN_LIVE(
                "Penalty Shootout", "L"), INT("Interrupted", "L"), FT("Full-Time", "F"), AET(
                "Finished after extra time", "F"), FT_PEN("Full-Time after penalties", "F"), ABAN(
                "Abandoned", "F"), SUSP(
                "Suspended", "F"), AWARDED("Awarded", "F"), NULL("NULL","NULL");

        private String name = "";

        private String status = "NS";

        TimeStatus(String name, String status) {
            this.name = name;
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Each constant's toString returns the text given to it, so Null prints as "null".
     */
    public enum Status {

        H("H"), D("D"), A("A"), Null("null");

        private String name = "";

        Status(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }
}
