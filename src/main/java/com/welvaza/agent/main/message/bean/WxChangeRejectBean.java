package com.welvaza.agent.main.message.bean;

/**
 * Reply to refusing an exchange: {code, mesg}.
 */
public class WxChangeRejectBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
