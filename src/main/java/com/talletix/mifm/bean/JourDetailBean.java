/*
 * Holds one journey's detail response: a status code plus a nested journey record with event
 * counts, per-category scores, distance, start and end times and addresses, and a typed list of
 * events. It is a plain mutable holder, so values go in through setters or reflection and come out
 * through getters, with nothing checked or derived along the way. If Gson fills it, as JsonToBean
 * does, each JSON key must match a field name exactly, and any key without a matching field is
 * dropped.
 */
package com.talletix.mifm.bean;

import java.util.List;

/**
 * 旅程明细返回实体
 * 
 *
 */
public class JourDetailBean {

    /**
     * Null until it is set. It also stays null when a Gson-parsed response has no journey object,
     * so callers of getJourney must check for null before reading scores.
     */
    private JourneyBean journey;
    /**
     * A primitive, so a response without a status still reads as 0 rather than null, and that
     * cannot be told apart from a real 0.
     */
    private int status;

    public JourneyBean getJourney() {
        return journey;
    }

    public int getStatus() {
        return status;
    }

    public void setJourney(JourneyBean journey) {
        this.journey = journey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static so it can be created without an enclosing JourDetailBean, which reflection-based
     * mappers need in order to build it on its own.
     */
    public static class JourneyBean {

        /**
         * The counts and scores are plain ints with no range enforced. A missing JSON value leaves
         * them at 0.
         */
        private int accelCount;
        private int accelScore;
        private int areaScore;
        private int decelCount;
        private int decelScore;
        private int distanceScore;
        /**
         * Only meaningful together with distanceUnits. For example, 12.5 with units "km" and 12.5
         * with units "mi" are different trips, so compare or sum distances only after checking the
         * units match.
         */
        private double distanceTravelled;
        private String distanceUnits;
        /**
         * The duration and both timestamps are kept as raw strings and are never parsed here. Any
         * arithmetic, such as computing endTime minus startTime, needs the caller to parse them
         * and to handle null or malformed text.
         */
        private String duration;
        private int durationScore;
        private String endAddress;
        private String endTime;
        private int nightScore;
        private int overSpeedCount;
        private int riskScore;
        private int speedScore;
        private String startAddress;
        private String startTime;
        /**
         * Typed as JourneyEventsBean, so a Gson parse produces real event objects. The same field
         * in JourListHistoryBean is a wildcard list and does not.
         */
        private List<JourneyEventsBean> journeyEvents;

        public int getAccelCount() {
            return accelCount;
        }

        public int getAccelScore() {
            return accelScore;
        }

        public int getAreaScore() {
            return areaScore;
        }

        public int getDecelCount() {
            return decelCount;
        }

        public int getDecelScore() {
            return decelScore;
        }

        public int getDistanceScore() {
            return distanceScore;
        }

        public double getDistanceTravelled() {
            return distanceTravelled;
        }

        public String getDistanceUnits() {
            return distanceUnits;
        }

        public String getDuration() {
            return duration;
        }

        public int getDurationScore() {
            return durationScore;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getNightScore() {
            return nightScore;
        }

        public int getOverSpeedCount() {
            return overSpeedCount;
        }

        public int getRiskScore() {
            return riskScore;
        }

        public int getSpeedScore() {
            return speedScore;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setAccelCount(int accelCount) {
            this.accelCount = accelCount;
        }

        public void setAccelScore(int accelScore) {
            this.accelScore = accelScore;
        }

        public void setAreaScore(int areaScore) {
            this.areaScore = areaScore;
        }

        public void setDecelCount(int decelCount) {
            this.decelCount = decelCount;
        }

        public void setDecelScore(int decelScore) {
            this.decelScore = decelScore;
        }

        public void setDistanceScore(int distanceScore) {
            this.distanceScore = distanceScore;
        }

        public void setDistanceTravelled(double distanceTravelled) {
            this.distanceTravelled = distanceTravelled;
        }

        public void setDistanceUnits(String distanceUnits) {
            this.distanceUnits = distanceUnits;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setDurationScore(int durationScore) {
            this.durationScore = durationScore;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setNightScore(int nightScore) {
            this.nightScore = nightScore;
        }

        public void setOverSpeedCount(int overSpeedCount) {
            this.overSpeedCount = overSpeedCount;
        }

        public void setRiskScore(int riskScore) {
            this.riskScore = riskScore;
        }

        public void setSpeedScore(int speedScore) {
            this.speedScore = speedScore;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public List<JourneyEventsBean> getJourneyEvents() {
            return journeyEvents;
        }

        public void setJourneyEvents(List<JourneyEventsBean> journeyEvents) {
            this.journeyEvents = journeyEvents;
        }

        /**
         * Every field, including the coordinates and speeds, is a String. Callers must parse them,
         * for example Double.parseDouble(latitude), and must handle null or non-numeric values.
         * Comparing eventSpeed with speedLimit is only meaningful when both parse and share the
         * same speedUnits.
         */
        public static class JourneyEventsBean {

            private String bearing;
            private String eventSpeed;
            private String eventTime;
            private String eventType;
            private String latitude;
            private String longitude;
            private String speedLimit;
            private String speedUnits;

            public String getBearing() {
                return bearing;
            }

            public String getEventSpeed() {
                return eventSpeed;
            }

            public String getEventTime() {
                return eventTime;
            }

            public String getEventType() {
                return eventType;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getSpeedLimit() {
                return speedLimit;
            }

            public String getSpeedUnits() {
                return speedUnits;
            }

            public void setBearing(String bearing) {
                this.bearing = bearing;
            }

            public void setEventSpeed(String eventSpeed) {
                this.eventSpeed = eventSpeed;
            }

            public void setEventTime(String eventTime) {
                this.eventTime = eventTime;
            }

            public void setEventType(String eventType) {
                this.eventType = eventType;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public void setSpeedLimit(String speedLimit) {
                this.speedLimit = speedLimit;
            }

            public void setSpeedUnits(String speedUnits) {
                this.speedUnits = speedUnits;
            }
        }
    }
}
