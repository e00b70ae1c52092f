package com.welvaza.agent.main.index.bean;

/**
 * Reply of /user/signIn: the sign-in card image to show and share, and the service points gained.
 */
public class UserSignInBean {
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
        private String imageUrl;
        private String experience;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getExperience() {
            return experience;
        }
    }
}
