// Stand-in for the Tencent location SDK's manager, written from the project's calls (getInstance,
// requestLocationUpdates, removeUpdates): it hands each request on to Android's LocationManager
// (GPS, else network, updates on the main looper) and reports the fix, or why there is none, to the
// TencentLocationListener on the main looper.
package com.tencent.map.geolocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    // requestLocationUpdates result: the request was taken, its fix or error reaches the listener.
    private static final int REQUEST_OK = 0;

    // Error codes given to onLocationChanged; 0 is a fix.
    private static final int ERROR_OK = 0;
    private static final int ERROR_NO_PERMISSION = 1;
    private static final int ERROR_NO_PROVIDER = 2;

    // Status codes given to onStatusUpdate.
    private static final int STATUS_DISABLED = 0;
    private static final int STATUS_ENABLED = 1;

    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, LocationListener> bridges = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new TencentLocationManager(app);
        }
        return instance;
    }

    /**
     * Returns 0 on every path, even when only an error follows; the SDK returns nonzero codes when
     * it cannot register the request.
     */
    public synchronized int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        boolean fine = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!coarse) {
            postError(listener, ERROR_NO_PERMISSION, "location permission not granted");
            return REQUEST_OK;
        }
        // GPS needs the fine permission; the network provider takes either.
        String provider = null;
        if (fine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            postError(listener, ERROR_NO_PROVIDER, "no location provider enabled");
            return REQUEST_OK;
        }
        LocationListener bridge = new Bridge(listener);
        try {
            // The request is never read, so updates come as often as the provider gives them (0
            // ms, 0 m) and every fix is geocoded. The SDK takes its interval, and whether to fetch
            // an address, from the TencentLocationRequest.
            locationManager.requestLocationUpdates(provider, 0L, 0f, bridge, Looper.getMainLooper());
        } catch (SecurityException e) {
            postError(listener, ERROR_NO_PERMISSION, String.valueOf(e.getMessage()));
            return REQUEST_OK;
        }
        bridges.put(listener, bridge);
        return REQUEST_OK;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener bridge = bridges.remove(listener);
        if (bridge != null) {
            locationManager.removeUpdates(bridge);
        }
    }

    private boolean isGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void postError(final TencentLocationListener listener, final int error, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(null, error, reason);
            }
        });
    }

    private String addressOf(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                String line = addresses.get(0).getAddressLine(0);
                return line != null ? line : "";
            }
        } catch (Exception e) {
            // No address for this fix: the fix itself still goes out.
        }
        return "";
    }

    private class Bridge implements LocationListener {
        private final TencentLocationListener listener;

        Bridge(TencentLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(new TencentLocation(location, addressOf(location)), ERROR_OK, "OK");
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onStatusUpdate(provider, STATUS_ENABLED, "provider enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onStatusUpdate(provider, STATUS_DISABLED, "provider disabled");
        }
    }
}
