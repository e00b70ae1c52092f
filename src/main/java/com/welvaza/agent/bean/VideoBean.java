/*
 * Represents one page of the video list reply: the items, a count, and extra city and acceptance
 * figures under extm. Only ListBean is Serializable, so a single video can be passed to another
 * screen in a Bundle, while the page, DataBean and ExtmBean cannot. Every value, numbers included,
 * is a string, so any arithmetic needs parsing first. Fields are set only by parsing and read
 * through getters.
 */
package com.welvaza.agent.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of videos: {code, mesg, data:{list:[...], size, extm:{cityId, acceptedVideos, acceptSize}}}. Items travel in bundles.
 */
public class VideoBean {

    /**
     * The status is kept as text, so checks compare strings.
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

    public static class DataBean {
        private List<ListBean> list;
        /**
         * A count kept as text: Integer.parseInt("20") gives 20, while null or non-numeric text
         * throws NumberFormatException.
         */
        private String size;
        private ExtmBean extm;

        public List<ListBean> getList() {
            return list;
        }

        public String getSize() {
            return size;
        }

        public ExtmBean getExtm() {
            return extm;
        }

        /**
         * Not Serializable and not reachable from ListBean, so these figures stay with the object
         * that parsed the page.
         */
        public static class ExtmBean {
            private String cityId;
            private String acceptedVideos;
            /**
             * Like size, these are strings and need parsing before any numeric use.
             */
            private String acceptSize;

            public String getCityId() {
                return cityId;
            }

            public String getAcceptedVideos() {
                return acceptedVideos;
            }

            public String getAcceptSize() {
                return acceptSize;
            }
        }

        /**
         * Every field is a String, so Java serialization needs no other class to be Serializable.
         * A field of a non-Serializable type would make putting an item into a Bundle fail.
         */
        public static class ListBean implements Serializable {
            private String userId;
            private String agentId;
            private String videoType;
            private String client;
            /**
             * Coordinates as text. MyApplication keeps the last position as doubles, so comparing
             * the two needs Double.parseDouble, which turns "31.2" into 31.2 and throws on null or
             * empty text.
             */
            private String lat;
            private String lng;
            private String houseName;
            private String houseNumber;
            private String positionName;
            private String videoId;
            /**
             * Two separate addresses are kept for the video, and either may be read independently
             * through its own getter.
             */
            private String videoUrl;
            private String videoTranscodeUrl;
            private String coverUrl;
            private String gifUrl;
            private String nickname;
            private String mobile;
            private String type;
            /**
             * Price, area and the room counts below stay strings. An empty or missing value must
             * be handled before parsing, because parsing an empty string throws
             * NumberFormatException.
             */
            private String price;
            private String area;
            private String room;
            private String roomHalls;
            private String roomBath;
            private String hot;
            /**
             * Tags arrive as one string; any list inside it must be split by whoever reads it.
             */
            private String tags;
            /**
             * Likes, like the other counts, is text and needs parsing before it can be incremented
             * or compared.
             */
            private String likes;
            private String content;
            private String agentHeaderImg;
            private String userHeaderImg;
            /**
             * Kept as text as the reply gives it; parse before any numeric use.
             */
            private String connectDays;
            /**
             * The time is a string in whatever form the reply sends, so sorting or comparing needs
             * parsing first.
             */
            private String updateTime;

            public String getUserId() {
                return userId;
            }

            public String getAgentId() {
                return agentId;
            }

            public String getVideoType() {
                return videoType;
            }

            public String getClient() {
                return client;
            }

            public String getLat() {
                return lat;
            }

            public String getLng() {
                return lng;
            }

            public String getHouseName() {
                return houseName;
            }

            public String getHouseNumber() {
                return houseNumber;
            }

            public String getPositionName() {
                return positionName;
            }

            public String getVideoId() {
                return videoId;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getVideoTranscodeUrl() {
                return videoTranscodeUrl;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public String getGifUrl() {
                return gifUrl;
            }

            public String getNickname() {
                return nickname;
            }

            public String getMobile() {
                return mobile;
            }

            public String getType() {
                return type;
            }

            public String getPrice() {
                return price;
            }

            public String getArea() {
                return area;
            }

            public String getRoom() {
                return room;
            }

            public String getRoomHalls() {
                return roomHalls;
            }

            public String getRoomBath() {
                return roomBath;
            }

            public String getHot() {
                return hot;
            }

            public String getTags() {
                return tags;
            }

            public String getLikes() {
                return likes;
            }

            public String getContent() {
                return content;
            }

            public String getAgentHeaderImg() {
                return agentHeaderImg;
            }

            public String getUserHeaderImg() {
                return userHeaderImg;
            }

            public String getConnectDays() {
                return connectDays;
            }

            public String getUpdateTime() {
                return updateTime;
            }
        }
    }
}
