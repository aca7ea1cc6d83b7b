package q.rorbin.badgeview;

/**
 * Stand-in for QBadgeView's Badge (stubs/, see QBadgeView).
 */
public interface Badge {

    Badge setBadgeNumber(int badgeNumber);
}
