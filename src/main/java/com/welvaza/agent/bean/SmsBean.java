package com.welvaza.agent.bean;

/**
 * Reply of the SMS code request: {code, mesg}.
 */
public class SmsBean {

    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
