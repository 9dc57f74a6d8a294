// Stand-in for the Tencent location SDK's listener, written from TXLocationListener: it receives a fix
// (error 0) or an error code with its reason, and provider status changes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
