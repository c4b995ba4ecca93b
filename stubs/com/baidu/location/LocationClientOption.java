/*
 * Offers only two modes, whereas the Baidu SDK's LocationMode also has Device_Sensors, which
 * locates by GPS alone.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options, read by the stand-in LocationClient:
 * the mode and the GPS switch choose the Android provider, the scan span is the update interval.
 */
public class LocationClientOption {

    public enum LocationMode {
        /** Network positioning only. */
        Battery_Saving,
        /** GPS when setOpenGps(true), otherwise network. */
        Hight_Accuracy
    }

    LocationMode mMode = LocationMode.Hight_Accuracy;
    String mCoorType;
    int mScanSpan = 0;
    boolean mOpenGps = false;
    boolean mIgnoreCacheException = false;

    public void setLocationMode(LocationMode mode) {
        mMode = mode;
    }

    /**
     * Kept only: the stand-in returns the platform's coordinates whatever the type asked for.
     */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /**
     * Interval between results in milliseconds.
     */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /**
     * Kept only: the stand-in has no cache.
     */
    public void SetIgnoreCacheException(boolean ignore) {
        mIgnoreCacheException = ignore;
    }

    boolean usesGps() {
        return mOpenGps && mMode != LocationMode.Battery_Saving;
    }
}
