/*
 * Fetches one device location for a Unity caller and reports it, or an error code, as JSON through
 * Common.SendToUnity. getLocation checks that GPS is enabled and coarse-location permission is
 * granted. It then tries the last known location from the network, GPS and passive providers in
 * that order. If none is stored, it registers a MyLocationListener on the first enabled provider
 * and arms a 60-second Timer. The static locationManager, locationListener and timer fields are
 * shared with MyLocationListener, which clears them through removeTimer and remove. getInstance
 * must run first, because getLocation reads the context it stores.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.Debug;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationUtils {
    public static final String TAG = "LocationUtils";

    //定位权限
    public static final String[] MULTI_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    //定位间隔：1min
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60L;
    //定位距离（10m变化发起定位请求）
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L;

    //定位管理器
    static LocationManager locationManager;
    //实例
    private static LocationUtils mInstance;
    //定位回调
    static LocationListener locationListener = null;
    //定时器：超出60s定位请求失败
    static Timer timer = null;

    // 在弹出对话框时显示询问框表示用户点击了拒绝
    public static boolean shouldShowBefReq = false;
    //语境
    private static Context mContext;

    /**
     * 用于控制过程中定位失败的回调返回
     */
    public static void CallBackError(String errorType) {
        // Error messages carry stateCode -1 and the given code as reason. A JSON or send failure
        // is only logged, so callers such as the timer task never see an exception.
        try {
            JSONObject json = new JSONObject();
            json.put(UnityConst.MethodKey, UnityConst.GetLocation);
            json.put("stateCode", -1);
            json.put("reason", errorType);

            Common.SendToUnity(json);

        } catch (Exception e) {
            Debug.Error(e.toString());
        }
    }

    /**
     * 用于控制定位完成后的回调并且再次返回给Unity
     */
    public static void CallBackLocation(Location location) {
        try {
            // A null location is turned into the "404" error rather than being dereferenced below.
            if (location == null) {
                CallBackError("404");
            } else {
                //地址管理器
                Geocoder geocoder = new Geocoder(MainActivity.getUnityActivity().getApplicationContext());
                //获取位置信息
                List<Address> addresses = null;
                // Asks for at most one address. A geocoder failure is only logged and leaves
                // addresses null, so the coordinates are still sent.
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (Exception e) {
                    Debug.Error(e.toString());
                }
                JSONObject json = new JSONObject();
                json.put(UnityConst.MethodKey, UnityConst.GetLocation);
                json.put("stateCode", "0");
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
                // precision is Location.getAccuracy, in metres, and source is the provider name
                // that produced the fix.
                json.put("precision", location.getAccuracy());
                json.put("source", location.getProvider());
                // countryCode is omitted when the geocoder finds no address or fails.
                if (addresses != null && addresses.size() > 0) {
                    json.put("countryCode", addresses.get(0).getCountryCode());
                }
                Common.SendToUnity(json);
            }

        } catch (Exception e) {
            Debug.Error(e.toString());
        }
    }

    /**
     * 取得定位类的单例对象
     */
    public static LocationUtils getInstance(Context context) {
        // Only the first call's context is stored; later calls return the existing instance and
        // ignore their argument.
        if (mInstance == null) {
            synchronized (LocationUtils.class) {
                if (mInstance == null) {
                    mInstance = new LocationUtils(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 移除定位！要先判断权限
     */
    public static void remove() {
        // Only the coarse-location permission is checked. When it is denied, the listener and its
        // registration are left in place and locationListener stays set.
        if (MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) == PackageManager.PERMISSION_DENIED)
            return;

        // Nulling locationListener is what lets getLocation start a new request later; while it is
        // non-null, getLocation only logs a warning.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * 移除定时器
     */
    public static void removeTimer() {
        // A second call finds timer null and does nothing, so the listener and the timeout task
        // can both call this.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stores the context in a static field, from which getLocation obtains the LocationManager.
     */
    private LocationUtils(Context context) {
        mContext = context;
    }

    /**
     * 获得定位信息
     * 1.判断gps是否可用，不可用则返回错误
     * 2.检测定位权限是否开启，未开启则申请权限
     * 3.检测上一条的定位信息
     * 4.请求定位信息（network/gps/passive），60s自动返回定位失败
     */
    public void getLocation() {
        // 判断gps是否可用，不可用则返回错误
        if (!NativeToolKitCtr.isGpsEnable()) {
            // Reports "405" and stops before any permission prompt or provider lookup.
            CallBackError("405");
            return;
        }
        // 检测网络定位权限是否开启，未开启则申请权限
        if (MainActivity.getUnityActivity().getApplicationContext().checkSelfPermission(MULTI_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            // 未记录“不再询问”且无需说明时才弹出系统权限提示框
            SharedPreferences sp =
                    MainActivity.getUnityActivity().getSharedPreferences("PermissionNotAskRecord", Context.MODE_PRIVATE);
            // Kept in a public static field so other code can read the rationale flag from this
            // attempt.
            shouldShowBefReq = MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0]);
            // A stored "Location" flag in PermissionNotAskRecord, or a pending rationale, reports
            // "-1" without prompting. Otherwise the system prompt is requested with code 10000. In
            // both cases no location is fetched, so getLocation must be called again after a
            // grant.
            if (sp.getBoolean("Location", false) || MainActivity.getUnityActivity().shouldShowRequestPermissionRationale(MULTI_PERMISSIONS[0])) {
                CallBackError("-1");

            } else {
                MainActivity.getUnityActivity().requestPermissions(MULTI_PERMISSIONS, 10000);
            }
            return;
        }

        // 获得位置服务
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // 需要先获得权限，然后在获取位置
        Location location = null;
        // Fallback order: if the network provider is enabled but has no stored fix, GPS is tried,
        // then passive. The first non-null result wins and no listener is registered.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) && location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        // 判断上一次的位置是否为空，不为空则调用回调函数
        if (location != null) {
            CallBackLocation(location);
            return;
        }

        // 请求新的位置
        if (locationListener != null) {
            Debug.Warning("正在定位!");
            return;
        }
        locationListener = new MyLocationListener();
        // The timer is created before any provider is found; the no-provider branch below cancels
        // it with removeTimer.
        timer = new Timer();
        // 以最小时间最小距离移动更新位置
        boolean enable = false;
        // Only the first enabled provider is registered. Callbacks run on the main looper. The 1
        // minute / 10 m thresholds matter little, because the listener unregisters after its first
        // fix.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener, Looper.getMainLooper());
            enable = true;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener, Looper.getMainLooper());
            enable = true;
        } else if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener, Looper.getMainLooper());
            enable = true;
        }


        // No enabled provider: the timer and listener are undone so the next call can start fresh,
        // and "405" is reported.
        if (!enable) {
            removeTimer();
            locationListener = null;
            CallBackError("405");
        } else {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Debug.Warning("Require GPS time out, stop requesting!!!");

                    // This runs on the Timer's own thread, while listener callbacks arrive on the
                    // main looper.
                    CallBackError("404");
                    removeTimer();
                    remove();
                }
            };
            // 60 * 1000 = 60000 ms. If no fix arrives by then, the task reports "404", unregisters
            // the listener and ends the timer.
            timer.schedule(task, 60 * 1000);
        }
    }
}
