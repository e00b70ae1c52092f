package com.welvaza.agent.main.index.bean;

/**
 * Reply of /requestconnect/connect (grabbing a lead): only the result code and message.
 */
public class ContactBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
