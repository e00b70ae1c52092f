package com.tencent.qcloud.tim.uikit.event;

public class WxChangeAgree {
    private final String exchangeId;

    public WxChangeAgree(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getExchangeId() {
        return exchangeId;
    }
}
