/*
 * One page of a user's moments: getData gives the page, with its entries in list and a count in
 * size.
 */
package com.welvaza.agent.main.message.bean;

import com.welvaza.agent.bean.VideoBean;

import java.util.List;

/**
 * One page of the user's moments: {code, mesg, data: {list, size}}.
 */
public class OwnerBean {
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
        /**
         * Entries use the video list's item type; unset, this stays null and size 0.
         */
        private List<VideoBean.DataBean.ListBean> list;
        private int size;

        public List<VideoBean.DataBean.ListBean> getList() {
            return list;
        }

        public int getSize() {
            return size;
        }
    }
}
