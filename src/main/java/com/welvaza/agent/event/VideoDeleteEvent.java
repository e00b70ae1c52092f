package com.welvaza.agent.event;

import com.welvaza.agent.bean.VideoBean;

/**
 * Posted after a video was deleted: the lists showing it drop it.
 */
public class VideoDeleteEvent {

    private VideoBean.DataBean.ListBean listBean;

    public VideoDeleteEvent(VideoBean.DataBean.ListBean listBean) {
        this.listBean = listBean;
    }

    public VideoBean.DataBean.ListBean getListBean() {
        return listBean;
    }
}
