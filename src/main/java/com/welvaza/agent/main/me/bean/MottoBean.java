package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/editMotto (motto change): only the result code and message.
 */
public class MottoBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
