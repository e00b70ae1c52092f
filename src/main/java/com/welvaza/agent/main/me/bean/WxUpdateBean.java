package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/wechatAccountEdit (WeChat id change): only the result code and message.
 */
public class WxUpdateBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
