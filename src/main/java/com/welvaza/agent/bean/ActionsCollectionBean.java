/*
 * Read-only holder for the user actions reply: the class has getters only, and its one payload, a
 * list of id strings, is reached through getData().getUserLikesIds().
 */
package com.welvaza.agent.bean;

import java.util.List;

/**
 * Reply of the user actions collection: {code, mesg, data:{userLikesIds:[...]}}.
 */
public class ActionsCollectionBean {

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
        private List<String> userLikesIds;

        public List<String> getUserLikesIds() {
            return userLikesIds;
        }
    }
}
