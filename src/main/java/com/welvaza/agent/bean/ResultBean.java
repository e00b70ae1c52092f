package com.welvaza.agent.bean;

/**
 * Reply of a submit (agent application, company edit): {code, mesg}.
 */
public class ResultBean {

    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
