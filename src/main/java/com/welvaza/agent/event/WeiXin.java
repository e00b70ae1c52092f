package com.welvaza.agent.event;

/**
 * A WeChat reply passed on by WXEntryActivity. type 1 = login (auth); errCode 1 = ok,
 * 2 = cancelled, other = refused; code = the auth code.
 */
public class WeiXin {

    private int type;
    private int errCode;
    private String code;

    public WeiXin(int type, int errCode, String code) {
        this.type = type;
        this.errCode = errCode;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
