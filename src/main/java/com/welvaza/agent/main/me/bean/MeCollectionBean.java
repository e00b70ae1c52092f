/*
 * Holds the favourites reply: code, message and data as a flat list of VideoBean list items, the
 * item type the shop, works and moments replies use too.
 */
package com.welvaza.agent.main.me.bean;

import com.welvaza.agent.bean.VideoBean;

import java.util.List;

/**
 * Reply of /user/myFavorite: the user's favourite videos.
 */
public class MeCollectionBean {
    private String code;
    private String mesg;
    private List<VideoBean.DataBean.ListBean> data;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }

    public List<VideoBean.DataBean.ListBean> getData() {
        return data;
    }
}
