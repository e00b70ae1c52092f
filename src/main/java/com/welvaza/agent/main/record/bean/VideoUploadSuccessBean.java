/*
 * Read-only holder for a reply carrying just a status code and a message.
 */
package com.welvaza.agent.main.record.bean;

/**
 * 视频发布/临时登记的结果
 */
public class VideoUploadSuccessBean {
    private String code;
    private String mesg;

    public String getCode() {
        return code;
    }

    public String getMesg() {
        return mesg;
    }
}
