package com.welvaza.agent.main.contact.bean;

/**
 * Reply of /requestconnect/cancel (unlinking a house): only the result code and message.
 */
public class CancelContactBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
