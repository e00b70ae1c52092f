/*
 * Models the agent application form reply in three parts under data: the selectable cities, the
 * application's stored fields, and the object-storage settings. Every class here is Serializable,
 * so the whole reply can go into an Intent or Bundle and be rebuilt on the next screen. A nested
 * class that is not Serializable makes that write fail with NotSerializableException. Values are
 * read through getters only, except the city selection flag.
 */
package com.welvaza.agent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the agent application form: {code, mesg, data:{cityList:[{cityId, cityName, addressType}], apply:{...}, ossConfig:{...}}}. Travels in bundles.
 */
public class FormBean implements Serializable {

    /**
     * The reply status is kept as text, so checks compare strings rather than numbers.
     */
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

    /**
     * Static, so an instance holds no reference to an enclosing FormBean and is serialized on its
     * own.
     */
    public static class DataBean implements Serializable {
        private List<CityListBean> cityList;
        private ApplyBean apply;
        private OssConfigBean ossConfig;

        public List<CityListBean> getCityList() {
            return cityList;
        }

        public ApplyBean getApply() {
            return apply;
        }

        public OssConfigBean getOssConfig() {
            return ossConfig;
        }

        public static class CityListBean implements Serializable {
            private String cityId;
            private String cityName;
            private String addressType;
            /**
             * The only mutable field. It is false by default and changed through setCitySelect, so
             * a list of cities can mark the chosen entry. The mark travels with the object when it
             * is put in a bundle.
             */
            private boolean citySelect;

            public String getCityId() {
                return cityId;
            }

            public String getCityName() {
                return cityName;
            }

            public String getAddressType() {
                return addressType;
            }

            public boolean isCitySelect() {
                return citySelect;
            }

            public void setCitySelect(boolean citySelect) {
                this.citySelect = citySelect;
            }
        }

        public static class ApplyBean implements Serializable {
            /**
             * In a rejected application's reply this holds a comma-separated list.
             */
            private String reason;
            private String cityId;
            private String regionName;
            /**
             * Coordinates stay strings as the reply gives them. Any numeric use needs
             * Double.parseDouble first, which throws on null or empty text.
             */
            private String lat;
            private String lng;
            private String shopName;
            private String address;
            private String businessCardImg;
            private String idcardImg;
            private String shopImg;
            private String businessLicenseImg;

            public String getReason() {
                return reason;
            }

            public String getCityId() {
                return cityId;
            }

            public String getRegionName() {
                return regionName;
            }

            public String getLat() {
                return lat;
            }

            public String getLng() {
                return lng;
            }

            public String getShopName() {
                return shopName;
            }

            public String getAddress() {
                return address;
            }

            public String getBusinessCardImg() {
                return businessCardImg;
            }

            public String getIdcardImg() {
                return idcardImg;
            }

            public String getShopImg() {
                return shopImg;
            }

            public String getBusinessLicenseImg() {
                return businessLicenseImg;
            }
        }

        /**
         * These storage settings travel with the rest of the form in any bundle that carries it.
         * Its three image fields share names with ApplyBean's, so read each set from its own
         * object.
         */
        public static class OssConfigBean implements Serializable {
            private String endPoint;
            private String accessKeyId;
            private String accessKeySecret;
            private String privateBucketName;
            private String businessCardImg;
            private String idcardImg;
            private String businessLicenseImg;

            public String getEndPoint() {
                return endPoint;
            }

            public String getAccessKeyId() {
                return accessKeyId;
            }

            public String getAccessKeySecret() {
                return accessKeySecret;
            }

            public String getPrivateBucketName() {
                return privateBucketName;
            }

            public String getBusinessCardImg() {
                return businessCardImg;
            }

            public String getIdcardImg() {
                return idcardImg;
            }

            public String getBusinessLicenseImg() {
                return businessLicenseImg;
            }
        }
    }
}
