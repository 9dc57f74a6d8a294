// Stand-in for the Tencent location SDK's location, written from the getters TXLocationListener calls:
// it wraps the fix Android's LocationManager gave and the address the Geocoder found for it.
package com.tencent.map.geolocation;

import android.location.Location;

public final class TencentLocation {
    private final Location location;
    private final String address;

    TencentLocation(Location location, String address) {
        this.location = location;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public String getProvider() {
        return location.getProvider();
    }

    /** The Geocoder's first address line for the fix, or "" when it found none. */
    public String getAddress() {
        return address;
    }
}
