/*
 * Carries one float heading in a final field; toString returns an empty string.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class HeadingEvent {

    public final float mHeading;

    public HeadingEvent(float heading) {
        this.mHeading = heading;
    }

    @Override
    public String toString() {
        return "";
    }
}
