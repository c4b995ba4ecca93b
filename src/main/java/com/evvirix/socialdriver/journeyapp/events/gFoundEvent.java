/*
 * Event type holding a gravity vector for subscribers. The constructor reads x, y and z at once,
 * so a null argument throws NullPointerException.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.accel.accelData;

/**
 * Posted when calibration has found the gravity vector.
 */
public class gFoundEvent {

    /**
     * A copy of the gravity vector in m/s², so later recalibration does not change this event.
     */
    public final accelData gVect;

    public gFoundEvent(accelData gVect) {
        this.gVect = new accelData(gVect.x, gVect.y, gVect.z);
    }

    @Override
    public String toString() {
        return "";
    }
}
