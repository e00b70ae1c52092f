/*
 * Immutable event object carrying the id of an exchange request.
 */
package com.tencent.qcloud.tim.uikit.event;

public class WxChangeReject {
    private final String exchangeId;

    public WxChangeReject(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getExchangeId() {
        return exchangeId;
    }
}
