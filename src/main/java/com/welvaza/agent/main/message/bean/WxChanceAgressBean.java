/*
 * Holds the reply to agreeing to a WeChat id exchange: code and mesg report the outcome, and data
 * carries the WeChat accounts of both sides.
 */
package com.welvaza.agent.main.message.bean;

/**
 * Reply to agreeing to an exchange: {code, mesg, data: {accepterWechatAccount, requesterWechatAccount}}.
 */
public class WxChanceAgressBean {
    private String code;
    private String mesg;
    /**
     * Null until set, so check it before reading either account from it.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accepterWechatAccount;
        private String requesterWechatAccount;

        public String getAccepterWechatAccount() {
            return accepterWechatAccount;
        }

        public String getRequesterWechatAccount() {
            return requesterWechatAccount;
        }
    }
}
