package com.welvaza.agent.bean;

/**
 * Reply of the WeChat login: {code, mesg, data:{bindStatus, unionid, user:{...}}}; bindStatus "1" = a phone is bound.
 */
public class WeChatBean {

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
        private String bindStatus;
        private String unionid;
        private UserBean user;

        public String getBindStatus() {
            return bindStatus;
        }

        public String getUnionid() {
            return unionid;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private String certnum;
            private String token;
            private String userId;
            private String userSig;
            private String headerImg;
            private String nickname;
            private String wechatAccount;
            private String mobile;
            private String approveStatus;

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
}
