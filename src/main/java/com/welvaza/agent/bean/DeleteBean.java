package com.welvaza.agent.bean;

/**
 * Reply of a video delete: {code, mesg}.
 */
public class DeleteBean {

    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
