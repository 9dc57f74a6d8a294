/*
 * Turns each battery broadcast into a JSON message for Unity through Common.SendToUnity. The level
 * and scale are always read from a battery-changed intent, whichever action arrived.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;

import org.json.JSONObject;

/**
 * Sends each battery broadcast to Unity under Method "OnBatteryChange" with "level" and "scale".
 * Low and okay broadcasts carry no level, so the sticky ACTION_BATTERY_CHANGED supplies it.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null receiver registers nothing; registerReceiver then just returns the current
            // sticky battery intent.
            Intent battery = Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) ? intent
                    : AidianApplication.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            JSONObject data = new JSONObject();
            data.put(UnityConst.MethodKey, UnityConst.BatteryChange);
            // -1 marks a missing extra. The charge fraction is level divided by scale, for example
            // 45 of 100.
            data.put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
            data.put("scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
            Common.SendToUnity(data);
        } catch (Exception ex) {
            // Any failure, JSON errors included, is only logged as a warning, and nothing reaches
            // Unity.
            Debug.Warning(ex.getMessage());
        }
    }
}
