package dialog;

/**
 * The answers of the guest's logout warning: log out anyway, bind an email first, or close.
 */
public interface LogOutDialogListener {
    /**
     * The guest chose to log out despite the warning.
     */
    void onLogOut();

    void onCancel();

    /**
     * The guest chose to bind an email instead of logging out.
     */
    void onBindEmail();
}
