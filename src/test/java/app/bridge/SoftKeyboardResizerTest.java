/*
 * Checks that SoftKeyboardResizer sets the content view's layout height to the visible window
 * frame while a keyboard covers part of the window. When the keyboard closes, the height goes back
 * to the full root height. Content fakes the keyboard by trimming the bottom of the visible frame
 * it reports. Each step requests layout and idles the main looper so the resizer can react before
 * the asserts.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardResizerTest {

    /** Robolectric has no soft keyboard: this content reports the window frame it would leave visible. */
    static class Content extends FrameLayout {
        /**
         * This is the number of pixels the fake keyboard covers at the bottom; 0 means closed.
         */
        int keyboard;

        Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            super.getWindowVisibleDisplayFrame(outRect);
            // For example, with a frame from 0 to 1920 and keyboard 960, the bottom becomes 960
            // and the visible height is 960.
            outRect.bottom -= keyboard;
        }
    }

    @Test
    public void contentShrinksAboveTheKeyboardAndGrowsBackWhenItCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(activity);
        activity.setContentView(content);
        SoftKeyboardResizer.create(activity).attach();
        shadowOf(Looper.getMainLooper()).idle();
        // This is read after attach and idle with keyboard still 0, so it is the height with no
        // keyboard.
        int full = content.getRootView().getHeight();

        content.keyboard = full / 2;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // The expected height comes from the same override the resizer reads.
        assertEquals(visible.height(), content.getLayoutParams().height);

        content.keyboard = 0;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(full, content.getLayoutParams().height);
    }
}
