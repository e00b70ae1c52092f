package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/verifyOldMobile and /user/modifyMobile: data is the verify token of the old
 * number, or the new number once it is set.
 */
public class UpdatePhoneBean {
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
