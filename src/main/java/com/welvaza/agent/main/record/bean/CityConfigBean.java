/*
 * Holds the agent's city setup reply: code, message and in data the city name and id, its address
 * type and its lat and lng. The address type values are the names of the three label lists in
 * PublishHouseBean's AddressConfigBean.
 */
package com.welvaza.agent.main.record.bean;

/**
 * 经纪人所在城市的配置
 */
public class CityConfigBean {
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
        private String cityName;
        private String cityId;
        /** "hu", "su" or "zhe": how house numbers are written in this city. */
        private String addressType;
        /**
         * Kept as strings; a map position needs them parsed first.
         */
        private String lat;
        private String lng;

        public String getCityName() {
            return cityName;
        }

        public String getCityId() {
            return cityId;
        }

        public String getAddressType() {
            return addressType;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
