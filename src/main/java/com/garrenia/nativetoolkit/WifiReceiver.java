/*
 * Turns wifi broadcasts into WifiChange messages for the game. A wifi state change sends the state
 * code as status, and a signal-strength change sends level on a scale of 10. Any other action
 * sends nothing.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.Debug;

import org.json.JSONObject;

public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        try {
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Falls back to WIFI_STATE_DISABLED when the extra is missing.
                int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                JSONObject data = new JSONObject();
                data.put(UnityConst.MethodKey,UnityConst.WifiChange);
                data.put("status",status);
                Common.SendToUnity(data);

            } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                JSONObject data = new JSONObject();
                data.put(UnityConst.MethodKey,UnityConst.WifiChange);
                data.put("level",getStrength(AidianApplication.getContext()));
                data.put("scale",10);
                Common.SendToUnity(data);
            }
        } catch (Exception ex) {
            // Failures, such as a null action making equals throw, are only logged.
            Debug.Warning(ex.getMessage());
        }
    }

    /**
     * Returns 0 when not connected, which is detected by a null BSSID. Otherwise
     * calculateSignalLevel maps the RSSI into 0..9, matching the scale of 10 sent with it.
     */
    public int getStrength(Context ctx) {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int level = 0;
        if (wifiInfo.getBSSID() != null) {
            int numberOfLevels = 10;
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
                    numberOfLevels);
        }
        return level;
    }

}
