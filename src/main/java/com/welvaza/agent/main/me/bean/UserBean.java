package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/userInfo as read by UserAgentEditActivity.initData: only the result code and message.
 */
public class UserBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
