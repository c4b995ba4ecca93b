/*
 * Wraps one JourneyData object as an event, keeping the reference as given; toString returns an
 * empty string.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.JourneyData;

public class JourneyDataEvent {

    public final JourneyData journey;

    public JourneyDataEvent(JourneyData journey) {
        this.journey = journey;
    }

    @Override
    public String toString() {
        return "";
    }
}
