/*
 * Holds a user profile reply: code, message and data with user id, nickname, avatar, motto,
 * gender, age and the follow, fan and like counts. It reads the same reply as EditBean but takes
 * other fields: it adds userId and age and leaves out shopName.
 */
package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/userInfo as read by the other user's page and the Me tab before authentication.
 */
public class OtherBean {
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
        private String userId;
        private String nickname;
        private String headerImg;
        private String motto;
        private String gender;
        private String age;
        private String attentions;
        private String fans;
        /**
         * An int rather than a String, so a value never written reads as 0, and a screen cannot
         * tell zero likes from a missing count.
         */
        private int likes;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeaderImg() {
            return headerImg;
        }

        public String getMotto() {
            return motto;
        }

        public String getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getAttentions() {
            return attentions;
        }

        public String getFans() {
            return fans;
        }

        public int getLikes() {
            return likes;
        }
    }
}
