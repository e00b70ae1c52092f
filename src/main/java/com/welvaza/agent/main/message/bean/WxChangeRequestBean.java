package com.welvaza.agent.main.message.bean;

/**
 * Reply to an exchange request: {code, mesg, data: the exchange id}.
 */
public class WxChangeRequestBean {
    private String code;
    private String mesg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }

    public String getData() {
        return data;
    }
}
