/*
 * Receives either an AMapLocation result or an error signal that carries no details.
 */
package com.welvaza.agent.inter;

import com.amap.api.location.AMapLocation;

public interface AmapCallBack {

    void ampCallBack(AMapLocation loc);
    void ampError();
}
