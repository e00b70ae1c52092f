/*
 * Read-only holder for an invite's detail reply. Every value under data is text, so the
 * appointment time is shown as given or parsed, and the point is converted before use.
 */
package com.welvaza.agent.bean;

/**
 * Reply of an invite's detail: {code, mesg, data:{appointedTime, appointedAddress, lat, lng}}.
 */
public class InviteDetailBean {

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
        private String appointedTime;
        private String appointedAddress;
        /**
         * Double.parseDouble("39.9") gives 39.9, while a null or empty value throws, so check both
         * coordinates before using the point.
         */
        private String lat;
        private String lng;

        public String getAppointedTime() {
            return appointedTime;
        }

        public String getAppointedAddress() {
            return appointedAddress;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }
    }
}
