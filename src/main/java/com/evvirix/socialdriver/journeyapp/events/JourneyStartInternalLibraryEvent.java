/*
 * A start/stop flag event of its own type, separate from JourneyStartEvent; true means start and
 * false means stop in toString.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class JourneyStartInternalLibraryEvent {

    public final boolean start;

    public JourneyStartInternalLibraryEvent(boolean start){
        this.start = start;
    }

    @Override
    public String toString(){
        return start ? "Start" : "Stop";
    }
}
