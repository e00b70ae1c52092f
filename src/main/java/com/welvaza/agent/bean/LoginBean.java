/*
 * Holds the reply shared by SMS login, phone binding and profile edit. DataBean therefore mixes
 * session values (token, userSig, userId) with profile fields and status flags behind one set of
 * getters. Nothing here can be changed after parsing.
 */
package com.welvaza.agent.bean;

/**
 * Reply of the SMS login / phone binding / profile edit: {code, mesg, data:{needInitUser, token, certnum, userId, ...}}.
 */
public class LoginBean {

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
        /**
         * A flag kept as text, not a boolean, so callers compare strings.
         */
        private String needInitUser;
        private String certnum;
        private String token;
        private String userId;
        private String userSig;
        private String headerImg;
        private String nickname;
        private String wechatAccount;
        private String mobile;
        /**
         * Also text: compare it as a string, like the other status values in these replies.
         */
        private String approveStatus;

        public String getNeedInitUser() {
            return needInitUser;
        }

        public String getCertnum() {
            return certnum;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserSig() {
            return userSig;
        }

        public String getHeaderImg() {
            return headerImg;
        }

        public String getNickname() {
            return nickname;
        }

        public String getWechatAccount() {
            return wechatAccount;
        }

        public String getMobile() {
            return mobile;
        }

        public String getApproveStatus() {
            return approveStatus;
        }
    }
}
