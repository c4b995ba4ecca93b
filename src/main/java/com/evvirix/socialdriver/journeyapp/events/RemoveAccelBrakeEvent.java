/*
 * Carries a time in seconds as a mutable int field.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class RemoveAccelBrakeEvent {

    public int mTime;

    public RemoveAccelBrakeEvent(int seconds) {
        mTime = seconds;
    }

    @Override
    public String toString() {
        return "";
    }
}
