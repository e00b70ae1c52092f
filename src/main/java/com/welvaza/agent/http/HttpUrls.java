/*
 * Maps each server endpoint to its path and builds a full request URL by prefixing that path with
 * one of two base hosts: getUrl uses HOST and getUrl1 uses HOST1. Both path fields start out
 * equal, so one constant yields matching addresses on the two hosts. The hosts are read each time
 * a URL is built. The setters change a constant for every caller in the process, because each enum
 * constant is a single shared instance.
 */
package com.welvaza.agent.http;

public enum  HttpUrls {
    SPLASHPIC("/bootstart/index"),
    SEND_MSM("/sms/send"),
    LOGIN("/sms/verify"),
    OSS_KEY("/config/oss"),
    EDIT("/user/edit"),
    ME_EDIT("/user/infoEdit"),
    AGENT_APPLY("/agentapply/apply"),

    LOGIN_FORM("/agentapply/applyFormData"),
    HOUSE_PUBLISH_SIGH("/config/getTencentSignature"),
    HOUSE_ADD_VIDEO("/housevideo/add"),
    EXAMINE_STATUS("/agentapply/queryApproveStatus"),
    CITY_LIST("/openconfig/getCityData"),
    INDEX_SEARCH_CONFIG("/openconfig/getHomePageData"),
    INDEX_DATA("/agentdetail/agentVideoList"),

    COLLECTION("/moments/favorite"),
    GET_REGIONS("/config/getRegions"),
      HOUSE_VIDEO_PENDING(    "/housevideopending/search"),

    MUSIC_ZIYUAN("/config/getMusicList"),
    ADD_VIDEO("/video/add"),

    /**
     * HOUSE_PUBLISH_SIGH and SIGN carry the same path and so produce identical URLs. The same
     * holds for INDEX_DATA and AGENT_VIDEO_LIST, ME_EDIT and USER_EDIT, and USER_INFO and
     * MY_MESSAGE.
     */
    SIGN("/config/getTencentSignature"),
    AGENT_DETAIL("/agentdetail/detail"),
    USER_INFO("/user/userInfo"),
    CONFIG_OSS("/config/agentApplyOss"),
    USER_EDIT("/user/infoEdit"),
    VIDEO_CONTACT("/requestconnect/connect"),
    VIDEO_CONTACT_LIST("/requestconnect/connectedList"),
    AGENT_VIDEO_LIST("/agentdetail/agentVideoList"),
    AGENT_CONTACT_LIST("/agentdetail/connectedHouseVideoList"),

    SING_IN("/user/getAcceptableVideosInfo"),
    USER_IN("/user/signIn"),

    HOUSE_VIDEO_TEMP(    "/video/addTempVideo"),

    CANCEL_CONTACT("/requestconnect/cancel"),
    UPDATE_PHONE("/user/modifyMobile"),
    WXCHAT_ACCOUNT("/user/wechatAccountEdit"),
    VERIFY_PHONE("/user/verifyOldMobile"),
    REPORT_VIDEO("/report/reportProduct"),
    AGENT_APPLY_COMPANY("/user/apply"),
    MY_HOUSE_VIDEO("/user/myHouseVideo"),
    MY_COLLECTION("/user/myFavorite"),

    MOMENTS_LIKEUSER("/moments/likeUser"),
    MOMENTS_DELIKEUSER("/moments/delLikeUser"),
    REPORT_VIDEO_ID("/report/reportVideo"),
    DELETE_VIDEO_ID("/video/delete"),

    WxLogin("/wechat/login"),
    EDIT_HEAD_IMAGE("/user/editHeaderImage"),

    USER_EDITMOTTO("/user/editMotto"),
    MY_MESSAGE("/user/userInfo"),
    OWER_MOMENT("/moments/listUserMoments"),
    GET_CONFIG("/user/getUserActionsCollection"),
    WECHATEXCHANGT_REQUEST("/wechatexchange/request"),
    WECHATREQUEST_REJECT("/wechatexchange/refuse"),
    WECHATREQUEST_ARESS("/wechatexchange/accept"),
    INVITE_VIEW_REQUEST("/chattool/inviteViewRequest"),
    VERSION_CODE("/version/getAndroidVersion"),
    ME_ACCOUNT("/user/getUcoinDetail"),
    REQUEST_VIEW_HOUSE("/chattool/viewHouseRequest"),
    REQUEST_CONTACT_NUM("/requestconnect/getConnections"),
    QUERY_CONENCT_USERID("/requestconnect/queryConnectedUserIds"),
    SIMPLEAPPLY("/agentapply/simpleApply"),
    HOUSE_VIDEO_DATA("/housevideo/houseVideoFormData"),

    INVITE_DETAIL("/acceptinvite/detail"),
    GET_CITYCONFIG("/config/getAgentCity"),
    HOUSE_VIDEO_USER_TEMP("/housevideo/addTempVideo"),
    DELETE_HOUSEVIDEO_ID("/housevideo/deleteHouseVideo"),
    VISTOR_LIST("/videodetail/visitorList"),

      SEARCH_VIDEOLIST("/housevideolist/search");

    /**
     * This field is not final, so assigning a new value redirects every later getUrl call.
     */
    public static String HOST = "https://userapi.service.example" ;

    public static String HOST1 = "https://agentapi.service.example" ;

    /**
     * Concatenated once, when the enum class initialises, so later changes to HOST do not reach
     * this value.
     */
    public static final String ALI_PAY_NOTIFY_URL = HOST + "/Appapi/Pay/notify_ali";

    private String url;
    private String url1;

    /**
     * For example, LOGIN.getUrl1() returns HOST1 followed by "/sms/verify". The trim call only
     * strips whitespace at the two ends of the joined string.
     */
    public String getUrl1() {
        return new StringBuilder(HOST1
        ).append(url1).toString().trim();
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }
    public String getUrl() {
        return new StringBuilder(HOST).append(url).toString().trim();

    }

    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * Both url and url1 start from the one constructor argument; setUrl and setUrl1 can later make
     * them differ.
     */
    private HttpUrls(String url){
        this.url = url;
        this.url1 = url;
    }

}
