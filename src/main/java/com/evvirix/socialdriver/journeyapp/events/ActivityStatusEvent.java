/*
 * Wraps a status string, which stays mutable, as an event; toString returns an empty string.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class ActivityStatusEvent {
    public String mStatus;

    public ActivityStatusEvent(String status) {
        this.mStatus = status;
    }

    @Override
    public String toString() {
        return "";
    }
}
