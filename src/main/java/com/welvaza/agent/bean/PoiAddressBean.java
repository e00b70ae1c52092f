package com.welvaza.agent.bean;

/**
 * A place found by the place search: its point, name (title), street address (snippet),
 * city, district and POI id.
 */
public class PoiAddressBean {

    private String longitude;
    private String latitude;
    private String detailAddress;
    private String text;
    private String city;
    private String adName;
    private String aid;

    // The point's longitude comes first, then its latitude (the order the place picker passes them).
    public PoiAddressBean(String lon, String lat, String detailAddress, String text, String province, String city, String adName, String aid) {
        this.longitude = lon;
        this.latitude = lat;
        this.detailAddress = detailAddress;
        this.text = text;
        this.city = city;
        this.adName = adName;
        this.aid = aid;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getText() {
        return text;
    }

    public String getCity() {
        return city;
    }

    public String getAdName() {
        return adName;
    }

    public String getAid() {
        return aid;
    }
}
