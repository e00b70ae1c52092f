/*
 * Holds the version check reply behind getters only, with the update flag and the other values
 * under data.
 */
package com.welvaza.agent.bean;

/**
 * Reply of the Android version check: {code, mesg, data:{newVersion, constraint, apkFileUrl, updateLog}}.
 */
public class VersionCodeBean {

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
         * newVersion is text, so comparing it as a string can mislead: "10" sorts before "9".
         * Split or parse it before comparing.
         */
        private String newVersion;
        /**
         * A primitive boolean, so it reads false when the reply leaves it out.
         */
        private boolean constraint;
        private String apkFileUrl;
        private String updateLog;

        public String getNewVersion() {
            return newVersion;
        }

        public boolean isConstraint() {
            return constraint;
        }

        public String getApkFileUrl() {
            return apkFileUrl;
        }

        public String getUpdateLog() {
            return updateLog;
        }
    }
}
