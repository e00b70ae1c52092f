package com.welvaza.agent.bean;

/**
 * Reply envelope {code, mesg}: every reply is first read as this to check its code.
 */
public class Data {

    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
