/*
 * Contract for a named logger that records locations, optionally with annotation text.
 */
package com.evvirix.socialdriver.journeyapp.loggers;

import android.location.Location;

public interface IFileLogger {
    String getName();
    void Annotate(String annotation, Location exactpoint);
    void Write(Location exactpoint);
}
