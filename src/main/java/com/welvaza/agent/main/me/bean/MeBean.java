/*
 * Holds the agent detail reply: code, message and a data part with the store address and its lat
 * and lng, avatar, name, motto, gender, age, membership fields, experience and acceptable videos.
 * Unlike most replies here, data has setters for avatar, name, motto, gender and age, which is
 * what lets a caller fill a DataBean from the user profile. The store and membership fields have
 * no setters, so a DataBean made with new and filled that way keeps them null.
 */
package com.welvaza.agent.main.me.bean;

/**
 * Reply of /agentdetail/detail: the agent's profile, store address and membership state. The Me tab
 * also fills a DataBean itself from the user profile before the agent is authenticated.
 */
public class MeBean {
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
        private String address;
        private String lat;
        /**
         * lat and lng are strings; a map or distance needs them parsed into numbers first.
         */
        private String lng;
        private String headerImg;
        private String name;
        private String motto;
        private String gender;
        private String age;
        private String vip;
        private String expireTime;
        private String experience;
        private String acceptableVideos;

        public String getAddress() {
            return address;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getHeaderImg() {
            return headerImg;
        }

        /**
         * These setters cover the fields the user profile also has, and only those.
         */
        public void setHeaderImg(String headerImg) {
            this.headerImg = headerImg;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMotto() {
            return motto;
        }

        public void setMotto(String motto) {
            this.motto = motto;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getVip() {
            return vip;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getExperience() {
            return experience;
        }

        public String getAcceptableVideos() {
            return acceptableVideos;
        }
    }
}
