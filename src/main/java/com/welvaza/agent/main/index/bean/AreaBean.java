package com.welvaza.agent.main.index.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /config/getRegions: the city's regions and distance filters plus today's sign-in state.
 * Serializable because IndexFragment hands it to AreaListActivity in a Bundle.
 */
public class AreaBean implements Serializable {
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

    public static class DataBean implements Serializable {
        private String cityId;
        private String cityName;
        /**
         * "1" when the user has already signed in today.
         */
        private String signin;
        private List<RegionsBean> regions;
        private List<DistancesBean> distances;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getSignin() {
            return signin;
        }

        public List<RegionsBean> getRegions() {
            return regions;
        }

        public List<DistancesBean> getDistances() {
            return distances;
        }

        public static class RegionsBean implements Serializable {
            private String regionId;
            private String regionName;

            public String getRegionId() {
                return regionId;
            }

            public String getRegionName() {
                return regionName;
            }
        }

        public static class DistancesBean implements Serializable {
            /**
             * Label shown in the picker, e.g. "3km"; value is what the list search sends as distance.
             */
            private String text;
            private String value;

            public String getText() {
                return text;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
