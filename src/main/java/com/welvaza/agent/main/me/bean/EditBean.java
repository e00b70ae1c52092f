/*
 * Holds a profile reply as read-only values: code and message at the top, and in data the
 * nickname, gender, motto, avatar, shop name and the like, follow and fan counts. Every value, the
 * counts included, is a String, so a screen shows them as text or parses them itself.
 */
package com.welvaza.agent.main.me.bean;

/**
 * Reply of /user/userInfo as read by the profile edit screens and the user page.
 */
public class EditBean {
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
        private String nickname;
        private String gender;
        private String motto;
        private String headerImg;
        private String shopName;
        /**
         * OtherBean reads the same reply but keeps likes as an int, so the two classes give the
         * same count in different types.
         */
        private String likes;
        private String attentions;
        private String fans;

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getMotto() {
            return motto;
        }

        public String getHeaderImg() {
            return headerImg;
        }

        public String getShopName() {
            return shopName;
        }

        public String getLikes() {
            return likes;
        }

        public String getAttentions() {
            return attentions;
        }

        public String getFans() {
            return fans;
        }
    }
}
