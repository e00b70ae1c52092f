package com.welvaza.agent.bean;

/**
 * Reply envelope {code, ...}: every reply is first read as this to check its code.
 */
public class Data {

    private String code;

    public String getCode() {
        return code;
    }
}
