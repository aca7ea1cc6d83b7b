/*
 * String constants, with no behavior, naming keys in Firebase data; referencing these instead of
 * literals keeps every reader and writer of a key spelled the same.
 */
package co.melvono.yalla.util;

public class FirebaseVariable {

    public static final String FIXTURES = "fixtures";
    public static final String SCORES = "scores";
    public static final String STATISTICS = "statistics";
    public static final String MANAGER_DATA = "manager_data";
    /**
     * The constant name and its value differ slightly (GAIN_BOOK versus gains_book); only the
     * value reaches the data.
     */
    public static final String GAIN_BOOK = "gains_book";
    public static final String IDS = "ids";
    public static final String USERS = "users";
    public static final String WON_WAITING = "won_waiting";
    public static final String USERNAMES = "usernames";
    public static final String HISTORIC_WON = "historic_won";
    public static final String HISTORIC_LOST = "historic_lost";
    public static final String NOTIFICATIONS = "notifications";

    /**
     * These keys follow the same snake_case pattern as the collection names above.
     */
    public static final String LOCALTEAM_SCORE = "localteam_score";
    public static final String VISITORTEAM_SCORE = "visitorteam_score";
    public static final String SPORTMONKS = "sportmonks";

    public static final String GAIN_NAME = "gain_name";
    public static final String GAIN_QTY = "gain_qty";

    /**
     * The only camelCase value here, so it does not follow the snake_case pattern of the others.
     */
    public static final String ONE_SIGNAL = "oneSignal";
    public static final String LOSSES = "losses";

    public static final String COUNTER_PART = "counter_part";
}
