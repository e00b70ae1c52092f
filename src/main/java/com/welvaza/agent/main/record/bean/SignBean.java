/*
 * Read-only holder for a reply with a status code, a message in mesg, and a nested DataBean whose
 * signature is its only payload.
 */
package com.welvaza.agent.main.record.bean;

/**
 * 视频上传签名
 */
public class SignBean {
    private String code;
    private String mesg;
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
        private String signature;

        public String getSignature() {
            return signature;
        }
    }
}
