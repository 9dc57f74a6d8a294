// Stand-in for the Tencent location SDK's request, written from the project's call
// TencentLocationRequest.create(): a request for location updates with the default settings.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        // Carries no settings, unlike the SDK.
        return new TencentLocationRequest();
    }
}
