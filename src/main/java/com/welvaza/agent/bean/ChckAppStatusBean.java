package com.welvaza.agent.bean;

/**
 * Reply of the approval status: {code, mesg, data:{status}}, status "-2" none, "-1" rejected, "0" pending, "1" approved.
 */
public class ChckAppStatusBean {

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
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
