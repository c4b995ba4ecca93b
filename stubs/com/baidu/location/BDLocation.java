/*
 * Keeps only the result type, position and speed; the Baidu SDK's BDLocation also carries accuracy
 * radius, time and address.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's result: one fix or failure built by the stand-in
 * LocationClient from an Android Location. The result type tells a GPS fix from a network fix,
 * speed is in km/h, and coordinates are the platform's own (no bd09ll conversion here).
 */
public class BDLocation {

    // Result types; callers only compare them, so the values are this stand-in's own.
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeServerError = 3;
    public static final int TypeNetWorkException = 4;
    public static final int TypeCriteriaException = 5;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final float mSpeed;

    /**
     * A fix: the GPS provider gives TypeGpsLocation, any other provider TypeNetWorkLocation.
     */
    BDLocation(Location location) {
        mLocType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TypeGpsLocation : TypeNetWorkLocation;
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        // m/s from the platform, reported in km/h; a fix without speed reports 0.
        mSpeed = location.hasSpeed() ? location.getSpeed() * 3.6f : 0f;
    }

    /**
     * A failure of the given type, with no position.
     */
    BDLocation(int locType) {
        mLocType = locType;
        mLatitude = 0;
        mLongitude = 0;
        mSpeed = 0;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Speed in km/h.
     */
    public float getSpeed() {
        return mSpeed;
    }
}
