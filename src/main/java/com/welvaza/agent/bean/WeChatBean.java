package com.welvaza.agent.bean;

/**
 * Reply of the WeChat login: {code, mesg, data:{bindStatus, unionid, user:{...}}}, the user as the SMS login gives it; bindStatus "1" = a phone is bound.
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
        private LoginBean.DataBean user;

        public String getBindStatus() {
            return bindStatus;
        }

        public String getUnionid() {
            return unionid;
        }

        public LoginBean.DataBean getUser() {
            return user;
        }
    }
}
