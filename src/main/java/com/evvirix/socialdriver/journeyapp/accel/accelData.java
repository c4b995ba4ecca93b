/*
 * Plain mutable holder of three public float components in m/s². It serves for samples, gravity
 * and calibration results, and nothing here checks them.
 */
package com.evvirix.socialdriver.journeyapp.accel;

/**
 * One accelerometer vector in m/s²: a sample, the gravity vector or a calibration vector.
 */
public class accelData {

    public float x;
    public float y;
    public float z;

    /**
     * The zero vector.
     */
    public accelData() {
    }

    public accelData(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
