/*
 * Wraps a list of JourneyData as an event. The final field pins the list reference, but the list's
 * contents can still change.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.JourneyData;

import java.util.ArrayList;

public class JourneyListEvent {

    public final ArrayList<JourneyData> journeyList;

    public JourneyListEvent(ArrayList<JourneyData> journeyList) {
        this.journeyList = journeyList;
    }

    @Override
    public String toString() {
        return "";
    }
}
