/*
 * Checks that SensorTemperatureManager reads the battery temperature from the
 * ACTION_BATTERY_CHANGED broadcast and sends the raw value as the string 312 to
 * Temperature.TemperatureBroadcast.
 */
package com.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorTemperatureManagerTest {

    @Test
    public void batteryTemperatureReachesUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The broadcast is sticky, so a receiver registered later still gets it as soon as it
        // registers.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312));
        UnityPlayer.messages.clear();

        SensorTemperatureManager.GetInstance().StartGetTemperature(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping before the assert unregisters the listener so it does not outlive the test.
        SensorTemperatureManager.GetInstance().StopGetTemperature();

        assertArrayEquals(new String[]{"Temperature", "TemperatureBroadcast", "312"}, UnityPlayer.messages.get(0));
    }
}
