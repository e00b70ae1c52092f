/*
 * Parses the form reply for a rejected application. It reuses FormBean's nested classes for the
 * cities, the application and the storage settings, so screens handle both replies with the same
 * objects. It stays Serializable to travel in bundles.
 */
package com.welvaza.agent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the application form for a rejected application: data.apply.reason is a comma list. Travels in bundles.
 */
public class ResultFailtureBean implements Serializable {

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

    public static class DataBean implements Serializable {
        private List<FormBean.DataBean.CityListBean> cityList;
        /**
         * Example: the reason "a,b" split on "," gives the two entries "a" and "b".
         */
        private FormBean.DataBean.ApplyBean apply;
        private FormBean.DataBean.OssConfigBean ossConfig;

        public List<FormBean.DataBean.CityListBean> getCityList() {
            return cityList;
        }

        public FormBean.DataBean.ApplyBean getApply() {
            return apply;
        }

        public FormBean.DataBean.OssConfigBean getOssConfig() {
            return ossConfig;
        }
    }
}
