// Stand-in for RegeocodeResult (com.amap.api.services.geocoder), written from the app's calls.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress mRegeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        mRegeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mRegeocodeAddress;
    }
}
