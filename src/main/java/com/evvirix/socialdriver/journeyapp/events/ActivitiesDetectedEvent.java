/*
 * Carries a list of DetectedActivity results from Google Play services location as an event. The
 * list is kept by reference, and toString returns an empty string.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

public class ActivitiesDetectedEvent {
    public final ArrayList<DetectedActivity> mDetectedActivities;

    public ActivitiesDetectedEvent(ArrayList<DetectedActivity> activities) {
        this.mDetectedActivities = activities;
    }

    @Override
    public String toString() {
        return "";
    }
}
