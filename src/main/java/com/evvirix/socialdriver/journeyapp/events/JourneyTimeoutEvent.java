package com.evvirix.socialdriver.journeyapp.events;

/**
 * Event created when the journey timeout is reached
 *
 */

public class JourneyTimeoutEvent {

    /**
     * Carries no data; only the arrival of this event signals the timeout.
     */
    @Override
    public String toString() {
        return "Journey Timeout reached";
    }

}
