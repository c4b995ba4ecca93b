/*
 * Converts one speed in metres per second into whole mph and km/h, and keeps the original float as
 * well.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class SpeedEvent {

    public final int mph;
    public final int kph;
    public final float mps;

    public SpeedEvent(float metersPerSecond) {
        // The int cast truncates, so 10 m/s gives 22.3694, stored as 22 mph.
        mph = (int) (metersPerSecond * 2.23694f);
        kph = (int) (metersPerSecond * 3.6f);
        this.mps = metersPerSecond;
    }

    @Override
    public String toString() {
        return "";
    }
}
