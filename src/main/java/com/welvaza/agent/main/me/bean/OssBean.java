/*
 * Holds the object storage setup as read-only values: code and message at the top, and in data the
 * five strings an upload client is set up with, namely endpoint, key id, key secret, bucket name
 * and path.
 */
package com.welvaza.agent.main.me.bean;

/**
 * Reply of /config/oss and /config/agentApplyOss: the OSS endpoint, keys, bucket and the object
 * path an avatar is uploaded to.
 */
public class OssBean {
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
        private String endPoint;
        private String accessKeyId;
        private String accessKeySecret;
        private String bucketName;
        /**
         * path names the object inside bucketName, not a file on the device.
         */
        private String path;

        public String getEndPoint() {
            return endPoint;
        }

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getBucketName() {
            return bucketName;
        }

        public String getPath() {
            return path;
        }
    }
}
