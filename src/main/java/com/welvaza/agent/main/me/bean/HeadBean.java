package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/editHeaderImage (avatar change): only the result code and message.
 */
public class HeadBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
