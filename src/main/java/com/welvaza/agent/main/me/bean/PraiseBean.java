package com.welvaza.agent.main.me.bean;

/**
 * Reply of /moments/likeUser and /moments/delLikeUser (like, unlike): only the result code and message.
 */
public class PraiseBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
