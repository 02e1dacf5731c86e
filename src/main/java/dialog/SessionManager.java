/*
 * Holds one shared alert dialog that the user cannot dismiss and whose only button ends the
 * process through System.exit. Callers get the shared object from getInstance, call createDialog
 * with the current context, and then call show. The show method relies on createDialog having run
 * first, because the dialog field starts out null.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;

import com.zaldenia.sdk.R;

public class SessionManager {
    public static SessionManager instance;
    public AlertDialog dialog;

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Synchronized, so two threads that make their first call at the same time still get the same
     * object.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void createDialog(Context context) {
        // Built again for a new context, so the dialog never stays tied to an activity that is gone.
        if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.sp_gameTips_title)
                    .setMessage(R.string.sp_emulator_limit_tips)
                    .setPositiveButton(R.string.sp_network_dialog_ok, (dialog1, which) -> System.exit(0))
                    .create();
            // With both of these off, the back button and taps outside cannot close the dialog, so
            // the exit button is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
