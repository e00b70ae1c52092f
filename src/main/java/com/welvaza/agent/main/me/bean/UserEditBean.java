package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/infoEdit (profile save): only the result code and message.
 */
public class UserEditBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
