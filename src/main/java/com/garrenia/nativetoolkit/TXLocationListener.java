/*
 * Handles one location callback from the Tencent location SDK, sends it to the game under
 * GetLocation, then unregisters itself, so each getTXLocation call produces a single report. On
 * success the JSON has stateCode "0" plus latitude, longitude, accuracy as precision, provider as
 * source, and the address; on failure it has the SDK's error code and reason.
 */
package com.garrenia.nativetoolkit;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.Debug;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONObject;

public class TXLocationListener implements TencentLocationListener {
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put(UnityConst.MethodKey, UnityConst.GetLocation);
            String subInfo;
            if (error == 0) {
                // 定位成功
                //定位结果
                jsonData.put("stateCode", "0");
                jsonData.put("latitude", tencentLocation.getLatitude());
                jsonData.put("longitude", tencentLocation.getLongitude());
                jsonData.put("precision", tencentLocation.getAccuracy());
                jsonData.put("source", tencentLocation.getProvider());
                jsonData.put("address", tencentLocation.getAddress());

                StringBuilder sb = new StringBuilder();
                sb.append("(纬度=").append(tencentLocation.getLatitude()).append(",经度=").
                        append(tencentLocation.getLongitude()).append(",精度=").
                        append(tencentLocation.getAccuracy()).append("), 来源=").
                        append(tencentLocation.getProvider()).append(", 地址=").
                        append(tencentLocation.getAddress());
                subInfo = sb.toString();
            } else {
                // 定位失败
                //定位结果
                jsonData.put("stateCode", error+"");
                jsonData.put("reason", reason);
                subInfo = "定位失败: " + reason;
            }
            Debug.Log(subInfo);
            Common.SendToUnity(jsonData);
        }catch (Exception e){
            Debug.Error(e.toString());
        }
        // This runs after the try, so updates stop even when building or sending the JSON failed.
        TencentLocationManager.getInstance(MainActivity.getUnityActivity()).removeUpdates(this);
        Debug.Log("停止定位");
    }


    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Status changes are only logged and never sent to the game.
        Debug.Log("{name=" + name + ", new status=" + status + ", desc=" + desc + "}");
    }
}
