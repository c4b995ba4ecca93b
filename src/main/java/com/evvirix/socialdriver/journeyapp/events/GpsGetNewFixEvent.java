package com.evvirix.socialdriver.journeyapp.events;

/**
 * Event created to trigger a new GPS fix
 *
 */
public class GpsGetNewFixEvent {

    /**
     * Carries no data; its type alone is the trigger.
     */
    @Override
    public String toString(){
        return "";
    }
}
