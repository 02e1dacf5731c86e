package tips;

/**
 * Told when a guide tip is dismissed.
 */
public interface TipDismissCallback {
    /**
     * Carries no argument, so it says neither which tip was dismissed nor how.
     */
    void onDismiss();
}
