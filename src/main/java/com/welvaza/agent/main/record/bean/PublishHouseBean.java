/*
 * Holds the setup for the publish-a-house-video form: code, message and in data the sale tags,
 * lease tags, city names and the house-number label setup. AddressConfigBean keeps one label list
 * for each of hu, su and zhe, the three values CityConfigBean documents for its address type.
 */
package com.welvaza.agent.main.record.bean;

import java.util.List;

/**
 * 发布房源视频的表单数据
 */
public class PublishHouseBean {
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
         * Sale and lease tags come as two separate lists of plain strings.
         */
        private List<String> saleTags;
        private List<String> leaseTags;
        private List<CityListBean> cityList;
        private AddressConfigBean addressConfig;

        public List<String> getSaleTags() {
            return saleTags;
        }

        public List<String> getLeaseTags() {
            return leaseTags;
        }

        public List<CityListBean> getCityList() {
            return cityList;
        }

        public AddressConfigBean getAddressConfig() {
            return addressConfig;
        }

        /**
         * A city here is only its name, with no id, unlike CityConfigBean.
         */
        public static class CityListBean {
            private String cityName;

            public String getCityName() {
                return cityName;
            }
        }

        /**
         * The labels of the house-number fields for each address type.
         */
        public static class AddressConfigBean {
            private List<LabelBean> hu;
            private List<LabelBean> su;
            private List<LabelBean> zhe;

            public List<LabelBean> getHu() {
                return hu;
            }

            public List<LabelBean> getSu() {
                return su;
            }

            public List<LabelBean> getZhe() {
                return zhe;
            }

            /**
             * A label holds only its text, one per house-number field.
             */
            public static class LabelBean {
                private String text;

                public String getText() {
                    return text;
                }
            }
        }
    }
}
