/*
 * Checks that ScreenAdaptationManager sends the window's cutout insets and screen size to
 * SDKGameObject.OnScreenAdaptation. The argument is 60|0|width|height, where 60 and 0 are the left
 * and top insets given and width and height come from the display metrics. A second test checks
 * that NotchScreenTool finds no notch on an activity that has only been created.
 */
package com.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.unity3d.player.UnityPlayer;
import com.utils.NotchScreenTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenAdaptationManagerTest {

    @Test
    public void cutoutInsetsAndScreenSizeReachUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's window manager gives windows no display cutout, so the test hands one to
        // the window's insets as the system would on a notched device held in landscape.
        InsetsController insets = activity.getWindow().getDecorView().getViewRootImpl().getInsetsController();
        // This copies the current insets state, sources included (the true flag), so only the
        // cutout is changed.
        InsetsState state = new InsetsState(insets.getState(), true);
        // The cutout insets are 60 px on the left only. Its bounding rect lies on the left edge,
        // 60 wide, from y 100 to 200.
        state.setDisplayCutout(new DisplayCutout(Insets.of(60, 0, 0, 0), new Rect(0, 100, 60, 200), null, null, null));
        insets.onStateChanged(state);
        // Cleared after the inset change, so get(0) is the adaptation message.
        UnityPlayer.messages.clear();

        ScreenAdaptationManager.StartScreenAdapation(activity, activity.getWindow());
        // Idling runs any work the manager posted to the main thread before the message is read.
        shadowOf(Looper.getMainLooper()).idle();

        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        assertArrayEquals(new String[]{"SDKGameObject", "OnScreenAdaptation", "60|0|" + w + "|" + h},
                UnityPlayer.messages.get(0));
    }

    @Test
    public void noNotchIsFoundBeforeTheWindowIsAttached() {
        // Only create() runs: the activity is not started or resumed, so its window is not
        // attached.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertFalse(NotchScreenTool.isNotch_AndP(activity));
    }
}
