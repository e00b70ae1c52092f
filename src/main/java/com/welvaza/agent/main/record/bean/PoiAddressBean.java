package com.welvaza.agent.main.record.bean;

/**
 * The place-search result, as the record module's address list names it: the app's
 * PoiAddressBean, with its district under getDistrict.
 */
public class PoiAddressBean extends com.welvaza.agent.bean.PoiAddressBean {

    public PoiAddressBean(String lon, String lat, String detailAddress, String text, String province, String city, String adName, String aid) {
        super(lon, lat, detailAddress, text, province, city, adName, aid);
    }

    public String getDistrict() {
        return getAdName();
    }
}
