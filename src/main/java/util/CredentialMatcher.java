package util;

/**
 * Time rules of the saved data, counted in whole days, and the check of a saved account's name
 * against its login type.
 */
public class CredentialMatcher {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * A pending order older than this is no longer sent to the server again.
     */
    private static final int ORDER_EXPIRY_DAYS = 7;
    /**
     * The wait after a delete-account request before another one may be made.
     */
    private static final int DELETE_INTERVAL_DAYS = 1;

    /**
     * Whole days from one time to another, both in milliseconds.
     */
    public static long daysBetween(long fromMillis, long toMillis) {
        // Integer division truncates toward zero: 47 hours give 1 day, and a time in the future
        // gives 0 or less.
        return (toMillis - fromMillis) / DAY_MILLIS;
    }

    public static boolean isExpired(long orderTime) {
        // An order 6 days and 23 hours old is not yet expired; at 7 whole days it is.
        return daysBetween(orderTime, System.currentTimeMillis()) >= ORDER_EXPIRY_DAYS;
    }

    public static boolean hasIntervalPassed(long lastTime) {
        return daysBetween(lastTime, System.currentTimeMillis()) >= DELETE_INTERVAL_DAYS;
    }

    /**
     * An email account (login type 1) must be named by an email address; the other types, and no
     * saved account at all, have nothing to check.
     */
    public static boolean matches(String username, int loginType) {
        return loginType != 1 || EmailValidator.isEmail(username);
    }
}
