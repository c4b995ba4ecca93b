/*
 * Event type holding a calibration vector for subscribers. The constructor reads the argument's x,
 * y and z at once, so a null argument throws NullPointerException.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.accel.accelData;

/**
 * Posted when calibration has found the acceleration or braking vector, with gravity removed.
 */
public class accelCalibratedVector {

    /**
     * A copy of the calibration vector in m/s², so later recalibration does not change this event.
     */
    public final accelData calibrationVector;

    public accelCalibratedVector(accelData calibrationVector) {
        this.calibrationVector = new accelData(calibrationVector.x, calibrationVector.y, calibrationVector.z);
    }

    @Override
    public String toString() {
        return "";
    }
}
