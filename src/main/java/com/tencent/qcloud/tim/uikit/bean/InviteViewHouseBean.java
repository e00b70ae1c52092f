package com.tencent.qcloud.tim.uikit.bean;

/**
 * Reply {code, mesg, data: the new invite id}.
 */
public class InviteViewHouseBean {
    private String code;
    private String mesg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }

    public String getData() {
        return data;
    }
}
