/*
 * Double-taps a PhotoViewAttacher on a plain ImageView three times through
 * DoubleTapGestureListener, and checks that each tap is reported as handled and that the scale
 * steps to medium, then to maximum, then back to minimum.
 */
package uk.co.senab.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleTapGestureListenerTest {

    @Test
    public void doubleTapsCycleMinMediumMaxMin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewAttacher attacher = new PhotoViewAttacher(new ImageView(activity));
        DoubleTapGestureListener listener = new DoubleTapGestureListener(attacher);
        // The same ACTION_UP event at (40, 50) is reused for all three taps.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 50, 0);

        // The expected scales are read from the attacher, so the test follows its configured
        // levels instead of fixed numbers.
        float[] expected = {attacher.getMediumScale(), attacher.getMaximumScale(), attacher.getMinimumScale()};
        for (float scale : expected) {
            assertTrue(listener.onDoubleTap(tap));
            assertEquals(scale, attacher.getScale(), 0.001f);
        }
    }
}
