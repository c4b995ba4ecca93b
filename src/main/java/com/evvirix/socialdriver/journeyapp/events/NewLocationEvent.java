package com.evvirix.socialdriver.journeyapp.events;

import android.location.Location;

/**
 * Event created when a new location is available
 *
 */

public class NewLocationEvent {

    /**
     * The location is held as given; GpsManager attaches its extras bundle before posting it.
     */
    public final Location loc;

    public NewLocationEvent(Location loc){
        this.loc = loc;
    }

    @Override
    public String toString(){
        return "New Location available";
    }
}
