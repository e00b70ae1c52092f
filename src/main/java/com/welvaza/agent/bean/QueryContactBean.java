package com.welvaza.agent.bean;

import java.util.List;

/**
 * Reply of the connected user ids: {code, mesg, data:["userId", ...]}.
 */
public class QueryContactBean {

    private String code;
    private String mesg;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }

    public List<String> getData() {
        return data;
    }
}
