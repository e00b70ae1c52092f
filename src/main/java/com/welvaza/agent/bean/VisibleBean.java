/*
 * Holds one page of a video's visitors as read from a server reply, with getters only, so nothing
 * in this code sets the fields and an unfilled instance returns null from every getter. The reply
 * nests three levels, and a caller reaching a visitor goes through getData() and then getList(),
 * either of which can be null.
 */
package com.welvaza.agent.bean;

import java.util.List;

/**
 * A page of a video's visitors: {code, mesg, data:{size, list:[{userId, nickname, userHeaderImg, addtimeString, duration, videoId}]}}.
 */
public class VisibleBean {

    private String code;
    private String mesg;
    /**
     * Null when the reply carries no data object, so getData().getList() needs a check at each
     * step.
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
        /**
         * Kept as the reply's text rather than a number; a caller wanting a count must parse it
         * and handle null.
         */
        private String size;
        private List<ListBean> list;

        public String getSize() {
            return size;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String userId;
            private String nickname;
            private String userHeaderImg;
            private String addtimeString;
            private String duration;
            private String videoId;

            public String getUserId() {
                return userId;
            }

            public String getNickname() {
                return nickname;
            }

            public String getUserHeaderImg() {
                return userHeaderImg;
            }

            public String getAddtimeString() {
                return addtimeString;
            }

            public String getDuration() {
                return duration;
            }

            public String getVideoId() {
                return videoId;
            }
        }
    }
}
