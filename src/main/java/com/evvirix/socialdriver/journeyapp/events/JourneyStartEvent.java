/*
 * Signals a journey start when the flag is true and a stop when false; toString names which.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class JourneyStartEvent {

    public final boolean start;

    public JourneyStartEvent(boolean start){
        this.start = start;
    }

    @Override
    public String toString(){
        return start ? "Start" : "Stop";
    }
}
