// Stand-in for AMapLocationClientOption (com.amap.api.location), written from the app's calls.
package com.amap.api.location;

public class AMapLocationClientOption {

    private boolean mNeedAddress = true;

    /** Whether results carry the city and its code besides the position. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return mNeedAddress;
    }
}
