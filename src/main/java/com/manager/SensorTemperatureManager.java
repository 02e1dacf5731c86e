/*
 * Streams the battery temperature to Unity: StartGetTemperature registers a receiver for
 * battery-change broadcasts, and each one received is forwarded to the object named by
 * GAME_OBJECT_NAME until StopGetTemperature unregisters it.
 */
package com.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class SensorTemperatureManager {
    private static SensorTemperatureManager _instance;
    public static String GAME_OBJECT_NAME = "Temperature";
    private static  Activity mactivity;

    public SensorTemperatureManager() {
        _instance = this;
    }

    public static SensorTemperatureManager GetInstance() {
        if (_instance == null) {
            _instance = new SensorTemperatureManager();
        }
        return _instance;
    }

    public void StartGetTemperature(Activity activity) {
        if (activity == null) {
            return;
        }
        mactivity = activity;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Battery changes are a sticky broadcast, so the receiver gets the current value right
        // after registering and then one per change.
        mactivity.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void StopGetTemperature() {
        if (mactivity != null) {
            // Cleared after unregistering, so a second stop call does nothing.
            mactivity.unregisterReceiver(mBroadcastReceiver);
            mactivity = null;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // 判断它是否是为电量变化的Broadcast Action
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 获取电池温度
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // The value is in tenths of a degree Celsius, for example 312 for 31.2 °C, or -1
                // when the extra is missing, and it is sent as a string.
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "TemperatureBroadcast", temperature + "");
            }
        }
    };

}
