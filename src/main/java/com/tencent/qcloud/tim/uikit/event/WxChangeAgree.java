package com.tencent.qcloud.tim.uikit.event;

public class WxChangeAgree {
    private final String exchangeId;
    private final boolean phone;

    /** phone: the request was to swap phone numbers, not WeChat accounts. */
    public WxChangeAgree(String exchangeId, boolean phone) {
        this.exchangeId = exchangeId;
        this.phone = phone;
    }

    public boolean isPhone() {
        return phone;
    }

    public String getExchangeId() {
        return exchangeId;
    }
}
