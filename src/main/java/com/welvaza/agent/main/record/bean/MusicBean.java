/*
 * Holds the background music reply: code, message and a list of tracks with name, author, duration
 * text and URL. Besides the server's fields, each track carries two values the app sets, the local
 * path and the playing flag, and duration has a setter too, so getDuration returns the last value
 * set rather than always the server's.
 */
package com.welvaza.agent.main.record.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 背景音乐列表
 */
public class MusicBean {
    private String code;
    private String mesg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so a track can be put in an Intent or Bundle, and its localPath and check go
     * along with it.
     */
    public static class DataBean implements Serializable {
        private String name;
        private String author;
        private String duration;
        private String url;
        /** Where the track was downloaded to; set by the app, not by the server. */
        private String localPath;
        /** Whether the row is the one playing; set by the app. */
        private boolean check;

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
