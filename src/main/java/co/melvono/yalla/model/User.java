/*
 * Holds a user's profile as public fields: contact and provider details, linked IDs, last
 * connection time, notification switches, win, draw and loss counters, and consent flags. The
 * first two constructors create a new profile with every notification switch on and every counter
 * at zero. The third takes both maps from the caller, and the no-argument constructor leaves every
 * field at its default.
 */
package co.melvono.yalla.model;

import java.util.HashMap;
import java.util.Map;

public class User {
    public static final String PROVIDER_GOOGLE = "google.com";
    public static final String PROVIDER_FACEBOOK = "facebook.com";

    public String email;
    public String country;
    public Map<String, String> ids;
    public Double lastcnx;
    public Map<String, Boolean> notifications;
    public String picture;
    public String provider;
    public Map<String, Long> statistics;
    public String username;
    public String version;
    public boolean data_share;
    public boolean is_adult;

    public User() {}

    public User(String email, String country, Map<String, String> ids, Double lastcnx, String picture, final String provider, String username, String version, boolean data_share) {
        this.email = email;
        this.country = country;
        this.ids = ids;
        this.lastcnx = lastcnx;
        // Each of the five notification keys starts true and each statistics counter below starts
        // at zero, so a fresh user has all notifications on and a 0-0-0 record.
        this.notifications = new HashMap<String, Boolean>() {{
            put("all", true);
            put("bets", true);
            put("friends", true);
            put("gains", true);
            put("messages", true);
        }};
        this.picture = picture;
        this.provider = provider;
        this.statistics = new HashMap<String, Long>() {{
            put("draw", 0L);
            put("lost", 0L);
            put("won", 0L);
        }};
        this.username = username;
        this.version = version;
        this.data_share = data_share;
    }

    /**
     * Same defaults as the constructor above, plus the is_adult flag, which the other constructors
     * leave false.
     */
    public User(String email, String country, Map<String, String> ids, Double lastcnx, String picture, final String provider, String username, String version, boolean data_share, boolean is_adult) {
        this.email = email;
        this.country = country;
        this.ids = ids;
        this.lastcnx = lastcnx;
        this.notifications = new HashMap<String, Boolean>() {{
            put("all", true);
            put("bets", true);
            put("friends", true);
            put("gains", true);
            put("messages", true);
        }};
        this.picture = picture;
        this.provider = provider;
        this.statistics = new HashMap<String, Long>() {{
            put("draw", 0L);
            put("lost", 0L);
            put("won", 0L);
        }};
        this.username = username;
        this.version = version;
        this.data_share = data_share;
        this.is_adult = is_adult;
    }


    /**
     * Uses the caller's notification and statistics maps as given, and leaves data_share and
     * is_adult false.
     */
    public User(String email, String country, Map<String, String> ids, Double lastcnx, Map<String, Boolean> notifications, String picture, String provider, Map<String, Long> statistics, String username, String version) {
        this.email = email;
        this.country = country;
        this.ids = ids;
        this.lastcnx = lastcnx;
        this.notifications = notifications;
        this.picture = picture;
        this.provider = provider;
        this.statistics = statistics;
        this.username = username;
        this.version = version;
    }

    /**
     * Replaces the whole counter map with the caller's map rather than updating its entries.
     */
    public void setStatistics(Map<String, Long> statistics) {
        this.statistics = statistics;
    }
}
