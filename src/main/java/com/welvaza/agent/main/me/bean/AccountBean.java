/*
 * Holds the U-coin account reply as read-only values: code and message at the top, and in data the
 * balance plus a list of entries, each with its time, remark and amount. No field has a setter, so
 * the values come only from whatever writes the private fields directly.
 */
package com.welvaza.agent.main.me.bean;

import java.util.List;

/**
 * Reply of /user/getUcoinDetail: the U-coin balance (extm) and its entries.
 */
public class AccountBean {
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
        private String extm;
        private List<ListBean> list;

        public String getExtm() {
            return extm;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String addTime;
            private String remark;
            /**
             * The amount is kept as the text that was sent, so a sum or comparison of entries
             * needs parsing first.
             */
            private String ucoin;

            public String getAddTime() {
                return addTime;
            }

            public String getRemark() {
                return remark;
            }

            public String getUcoin() {
                return ucoin;
            }
        }
    }
}
