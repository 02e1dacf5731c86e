package constants;

/**
 * The payment modes that the server's payState reply gives in "state", and what the purchase
 * screen sends back as its own state.
 */
public class PurchasingConstants {
    /**
     * Google Play, or a web payment, in the full purchase screen.
     */
    public static final int STATE_ACTIVITY = 1;
    /**
     * The purchase dialog.
     */
    public static final int STATE_DIALOG = 2;
    /**
     * The purchase dialog of the official channel.
     */
    public static final int STATE_OFFICIAL = 3;
    /**
     * The state that the full purchase screen sends with its pay request.
     */
    public static final int DEFAULT_PURCHASE_PARAM = STATE_ACTIVITY;
    /**
     * The init data's defray_key of a build that pays only through the official channel, where
     * the full purchase screen does not open.
     */
    public static final String DEFRAY_KEY_OFFICIAL = "official";
}
