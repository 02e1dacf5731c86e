/*
 * Checks the SessionManager singleton's dialog. Callers call createDialog with an activity and
 * then show. The emulator warning it shows cannot be cancelled, and each createDialog call binds a
 * new dialog to the activity it is given. The instance from getInstance is shared, so the second
 * test also checks that a dialog made for an earlier, destroyed activity is replaced.
 */
package dialog;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void emulatorLimitDialogShowsAndCannotBeCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager manager = SessionManager.getInstance();
        manager.createDialog(activity);
        manager.show();

        ShadowAlertDialog shown = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown.getMessage().toString().contains("emulator"));
        // Not cancellable, so Back or an outside tap cannot dismiss it.
        assertTrue(!shown.isCancelable());
    }

    @Test
    public void aNewActivityGetsItsOwnDialog() {
        SessionManager manager = SessionManager.getInstance();
        // The first activity is destroyed before its dialog is ever shown; only the dialog for the
        // second activity may appear.
        manager.createDialog(Robolectric.buildActivity(Activity.class).setup().destroy().get());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        manager.createDialog(second);
        manager.show();
        // The dialog's context wraps the activity, so the base context is compared with the second
        // activity.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
