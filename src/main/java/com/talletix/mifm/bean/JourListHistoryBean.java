/*
 * Holds a response listing recorded journeys: a status code plus a list of per-journey records
 * carrying the same counts, scores, distance, times and addresses as the detail response. It is a
 * plain getter/setter holder with no validation or derived values. When Gson fills it, JSON keys
 * map to fields by exact name.
 */
package com.talletix.mifm.bean;

import java.util.List;

/**
 * List of previously recorded journeys
 */
public class JourListHistoryBean {

    /**
     * A primitive that defaults to 0 when the response omits it.
     */
    private int status;
    /**
     * Null, not empty, when the response has no journeys array, so iterate only after a null
     * check.
     */
    private List<JourneysBean> journeys;

    public int getStatus() {
        return status;
    }

    public List<JourneysBean> getJourneys() {
        return journeys;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setJourneys(List<JourneysBean> journeys) {
        this.journeys = journeys;
    }

    /**
     * Mirrors JourDetailBean.JourneyBean field for field except journeyEvents. Code that copies
     * between the two classes has to be kept in step by hand.
     */
    public static class JourneysBean {

        private int accelCount;
        private int accelScore;
        private int areaScore;
        private int decelCount;
        private int decelScore;
        private int distanceScore;
        /**
         * The number has no meaning without distanceUnits, and times and duration stay as unparsed
         * strings, just as in the detail bean.
         */
        private double distanceTravelled;
        private String distanceUnits;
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
         * Untyped elements. If Gson fills this list it produces generic maps, lists, strings and
         * numbers rather than event beans, so casting an element to JourneyEventsBean would throw
         * ClassCastException.
         */
        private List<?> journeyEvents;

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

        public List<?> getJourneyEvents() {
            return journeyEvents;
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

        public void setJourneyEvents(List<?> journeyEvents) {
            this.journeyEvents = journeyEvents;
        }
    }
}
