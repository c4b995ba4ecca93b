/*
 * Each instance owns one FileWriter for its whole life. The constructor opens it and writes the
 * header, log appends rows, and close ends it. log and close share the instance lock, so rows from
 * several threads never interleave.
 */
package com.evvirix.socialdriver.journeyapp.loggers;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes rows to a CSV file on shared external storage, beside the text logs of FileLogger. Each
 * logger opens a new file named after its name and the time it was created, e.g.
 * accelData_20240307_090502.csv, and writes the header as the first row. If the file cannot be
 * opened, rows are dropped.
 */
public class csvLogger {

    private static final String TAG = "csvLogger";

    private FileWriter mWriter = null;

    public csvLogger(String name, String header) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(Environment.getExternalStorageDirectory(), name + "_" + stamp + ".csv");
        try {
            // The file is opened in append mode, so two loggers with the same name created within
            // one second write to one file.
            mWriter = new FileWriter(file, true);
            if (header != null) {
                log(header);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error creating csv file " + file, e);
            mWriter = null;
        }
    }

    /**
     * Appends one row; the line ending is added here.
     */
    public synchronized void log(String row) {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.write(row);
            mWriter.write("\r\n");
            // Each row is flushed at once, so rows written before a crash stay in the file.
            mWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "Error writing csv row", e);
        }
    }

    /**
     * Later rows are dropped.
     */
    public synchronized void close() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
            }
            // Cleared even when close fails, so every later log call returns at once.
            mWriter = null;
        }
    }
}
