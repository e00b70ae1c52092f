package com.welvaza.agent.main.me.bean;

/**
 * Reply of /report/reportProduct (feedback and video report): only the result code and message.
 */
public class FeedBackBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
