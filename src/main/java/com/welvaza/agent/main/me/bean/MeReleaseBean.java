/*
 * Holds the listings reply: code, message and a list of houses, each with its text, house name and
 * videos as VideoBean list items. Unlike MeShopBean and MeWorkBean, data is the list itself rather
 * than an object holding one.
 */
package com.welvaza.agent.main.me.bean;

import com.welvaza.agent.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /user/myHouseVideo: the user's listings, each house with its videos.
 */
public class MeReleaseBean {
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

    public static class DataBean {
        private String text;
        private String houseName;
        /**
         * Declared as ArrayList, not List, so whatever fills it must create that concrete type.
         */
        private ArrayList<VideoBean.DataBean.ListBean> videos;

        public String getText() {
            return text;
        }

        public String getHouseName() {
            return houseName;
        }

        public ArrayList<VideoBean.DataBean.ListBean> getVideos() {
            return videos;
        }
    }
}
