/*
 * Receives the updates registered by LocationUtils.getLocation and ends the request after its
 * first fix or provider shutdown. A fix goes to CallBackLocation and a disabled provider to
 * CallBackError; both paths then cancel the timeout and unregister through LocationUtils.
 */
package com.garrenia.nativetoolkit;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dradelin.util.Debug;

public class MyLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
        LocationUtils.CallBackLocation(location);
        LocationUtils.removeTimer();
        LocationUtils.remove();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The reason depends on the provider: GPS gives "2", network gives "1", and any other
        // provider keeps "404".
        String reason = "404";
        if (LocationManager.GPS_PROVIDER.equals(provider))
            reason = "2";
        else if (LocationManager.NETWORK_PROVIDER.equals(provider))
            reason = "1";
        LocationUtils.CallBackError(reason);
        LocationUtils.removeTimer();
        LocationUtils.remove();
    }

    /**
     * Only logged; the request stays registered and the timeout keeps running.
     */
    @Override
    public void onProviderEnabled(String provider) {
        Debug.Warning("onProviderEnabled :" + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Debug.Warning("onStatusChanged :" + provider + " /status:" + status + " /extras:" + extras);
    }
}
