/*
 * Holds the agent's video reply: code, message and data wrapping one list of VideoBean list items.
 * MeCollectionBean instead keeps the list directly in data, so the two are read differently.
 */
package com.welvaza.agent.main.me.bean;

import com.welvaza.agent.bean.VideoBean;

import java.util.List;

/**
 * Reply of /agentdetail/agentVideoList: the agent's videos, shaped as VideoBean (data.list).
 */
public class MeWorkBean {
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
        private List<VideoBean.DataBean.ListBean> list;

        public List<VideoBean.DataBean.ListBean> getList() {
            return list;
        }
    }
}
