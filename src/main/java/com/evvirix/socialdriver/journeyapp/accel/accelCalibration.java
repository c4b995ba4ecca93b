/*
 * Callers must use a fixed order: newAccelData for each sample, updateWindowBuffer to close each
 * window, then lookForG, and lookForAccelVector only once gVect is set. The open-window sums and
 * the window buffer are plain fields with no synchronization, so all calls must come from one
 * thread or be serialized by the caller. Both look methods see only the newest windows, through
 * lastRun. A failed look returns null without clearing anything, so gVect and calibrationVector
 * keep the last success until a new one replaces them.
 */
package com.evvirix.socialdriver.journeyapp.accel;

import android.location.Location;

import com.evvirix.socialdriver.journeyapp.Constants;
import com.evvirix.socialdriver.journeyapp.gps.GpsManager;

import java.util.ArrayList;

/**
 * Works out where gravity and the direction of travel lie in the phone's axes, from the
 * accelerometer samples AccelMonitoring feeds at 25 Hz (newAccelData). Samples are summed into
 * one-second windows, closed by updateWindowBuffer, each with the GPS speed at its close.
 * <p>
 * Gravity (lookForG) is the mean of G_WINDOWS quiet windows in a row that agree with each other
 * and whose size is about one G. The calibration vector (lookForAccelVector) is a reading off
 * gravity held for VECTOR_WINDOWS windows in one direction, roughly level, while the GPS speed
 * changes; a rising speed makes it an acceleration vector, a falling one a braking vector.
 */
public class accelCalibration {

    /**
     * One G in the accelerometer's units (m/s²); readings are divided by it to get G.
     */
    public static final float gVal = (float) Constants.ACCELERATION_G_VALUE;

    /**
     * Gravity in the phone's axes; null until lookForG succeeds.
     */
    public accelData gVect = null;
    /**
     * Reading with gravity removed while accelerating or braking; null until lookForAccelVector
     * succeeds.
     */
    public accelData calibrationVector = null;
    /**
     * True when calibrationVector was taken while the speed rose, false while it fell.
     */
    public boolean calibrationIsAcceleration = false;

    private static final int BUFFER_WINDOWS = 10;           // windows kept
    private static final long MAX_WINDOW_GAP_MS = 2000;     // windows further apart are not a run
    private static final int MIN_SAMPLES = 5;               // fewer samples leave a window out
    private static final int G_WINDOWS = 3;                 // quiet windows needed for gravity
    private static final float G_NOISE = 0.05f;             // spread of samples in a window, in G
    private static final float G_DRIFT = 0.05f;             // distance of a window mean from the run's mean, in G
    private static final float G_SIZE_TOLERANCE = 0.15f;    // gravity's size within 15% of gVal
    private static final int VECTOR_WINDOWS = 2;            // windows the reading is held for
    private static final float VECTOR_MIN_G = 0.1f;         // smallest reading off gravity, in G
    private static final float VECTOR_MIN_COS = 0.9f;       // windows agree within about 25 degrees
    private static final float VECTOR_MAX_GRAVITY_COS = 0.5f; // at least 60 degrees off gravity
    private static final float VECTOR_MIN_SPEED_CHANGE = 1.0f; // m/s over the run

    private static class Window {
        long time;
        int count;
        accelData mean;
        float spread;   // root mean square distance of the samples from the mean
        float speed;    // m/s, NaN when unknown
    }

    /**
     * Closed windows, oldest first. Each addition beyond BUFFER_WINDOWS drops the oldest.
     */
    private final ArrayList<Window> mWindows = new ArrayList<Window>();

    // Sums of the open window
    private int mCount = 0;
    private double mSumX = 0, mSumY = 0, mSumZ = 0;
    private double mSumSq = 0;

    /**
     * Adds one sample to the open window. Samples that are not finite, and the zero vector that
     * stands for "no reading yet", are dropped.
     */
    public void newAccelData(float x, float y, float z) {
        if (Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z)
                || Float.isInfinite(x) || Float.isInfinite(y) || Float.isInfinite(z)) {
            return;
        }
        // Exact zeros on all three axes are dropped, so they neither count toward MIN_SAMPLES nor
        // pull the mean toward zero.
        if (x == 0 && y == 0 && z == 0) {
            return;
        }
        mCount++;
        mSumX += x;
        mSumY += y;
        mSumZ += z;
        mSumSq += (double) x * x + (double) y * y + (double) z * z;
    }

    /**
     * Closes the open window at the given time (ms, elapsed realtime) and starts a new one.
     */
    public void updateWindowBuffer(long time) {
        Window w = new Window();
        w.time = time;
        w.count = mCount;
        if (mCount > 0) {
            double mx = mSumX / mCount, my = mSumY / mCount, mz = mSumZ / mCount;
            w.mean = new accelData((float) mx, (float) my, (float) mz);
            // The spread comes from the sums alone: the mean squared length minus the squared
            // length of the mean. Samples (0,0,9.8) and (0,0,10.2) give 100.04 − 100 = 0.04, a
            // spread of 0.2. Math.max absorbs negative rounding.
            double variance = mSumSq / mCount - (mx * mx + my * my + mz * mz);
            w.spread = (float) Math.sqrt(Math.max(0, variance));
        } else {
            // An empty window keeps a zero mean and a count of 0, which lastRun rejects, so a
            // window with no samples breaks any run.
            w.mean = new accelData();
        }
        Location loc = GpsManager.getLastGps();
        // Speed is sampled once, at the window's close. Without a fix or a speed it is NaN, which
        // blocks lookForAccelVector for any run holding that window.
        w.speed = (loc != null && loc.hasSpeed()) ? loc.getSpeed() : Float.NaN;

        mWindows.add(w);
        while (mWindows.size() > BUFFER_WINDOWS) {
            mWindows.remove(0);
        }

        mCount = 0;
        mSumX = mSumY = mSumZ = 0;
        mSumSq = 0;
    }

    /**
     * Looks for gravity in the last G_WINDOWS windows up to the given time. Sets and returns gVect
     * when found, otherwise returns null.
     */
    public accelData lookForG(long time) {
        ArrayList<Window> run = lastRun(time, G_WINDOWS);
        if (run == null) {
            return null;
        }
        float sx = 0, sy = 0, sz = 0;
        for (Window w : run) {
            // One noisy window ends the search, meaning a sample spread above 0.05 G.
            if (w.spread / gVal > G_NOISE) {
                return null;
            }
            sx += w.mean.x;
            sy += w.mean.y;
            sz += w.mean.z;
        }
        accelData g = new accelData(sx / run.size(), sy / run.size(), sz / run.size());
        for (Window w : run) {
            // Each window mean must lie within 0.05 G of the run mean, so three quiet windows at
            // different tilts are rejected.
            if (length(w.mean.x - g.x, w.mean.y - g.y, w.mean.z - g.z) / gVal > G_DRIFT) {
                return null;
            }
        }
        // The size must be between 0.85 and 1.15 G, so a steady push along one axis is not taken
        // for gravity.
        if (Math.abs(length(g.x, g.y, g.z) - gVal) / gVal > G_SIZE_TOLERANCE) {
            return null;
        }
        gVect = g;
        return gVect;
    }

    /**
     * Looks for the acceleration or braking vector in the last windows up to the given time, once
     * gravity is known. Sets calibrationVector and calibrationIsAcceleration and returns the
     * vector when found, otherwise returns null.
     */
    public accelData lookForAccelVector(long time) {
        if (gVect == null) {
            return null;
        }
        // One window before the run gives the speed it started from.
        ArrayList<Window> run = lastRun(time, VECTOR_WINDOWS + 1);
        if (run == null) {
            return null;
        }
        for (Window w : run) {
            if (Float.isNaN(w.speed)) {
                return null;
            }
        }
        // Speed change from the window before the run to its last window. For example, 5.0 to 6.4
        // m/s gives +1.4, an acceleration; 5.0 to 4.6 is under 1.0 and fails.
        float speedChange = run.get(run.size() - 1).speed - run.get(0).speed;
        if (Math.abs(speedChange) < VECTOR_MIN_SPEED_CHANGE) {
            return null;
        }

        float gSize = length(gVect.x, gVect.y, gVect.z);
        accelData first = null;
        float sx = 0, sy = 0, sz = 0;
        // The loop starts at 1 because the first window only supplies the starting speed.
        for (int i = 1; i < run.size(); i++) {
            Window w = run.get(i);
            accelData r = new accelData(w.mean.x - gVect.x, w.mean.y - gVect.y, w.mean.z - gVect.z);
            float size = length(r.x, r.y, r.z);
            // Checked first so that size is never zero in the divisions below. gSize is near one G
            // after the size check in lookForG.
            if (size / gVal < VECTOR_MIN_G) {
                return null;
            }
            // A linear acceleration of the car is level, so across gravity.
            if (Math.abs(dot(r, gVect)) / (size * gSize) > VECTOR_MAX_GRAVITY_COS) {
                return null;
            }
            // Every later window must point within about 25 degrees of the first, which means a
            // cosine of at least 0.9.
            if (first == null) {
                first = r;
            } else if (dot(r, first) / (size * length(first.x, first.y, first.z)) < VECTOR_MIN_COS) {
                return null;
            }
            sx += r.x;
            sy += r.y;
            sz += r.z;
        }
        int n = run.size() - 1;
        calibrationVector = new accelData(sx / n, sy / n, sz / n);
        // Only the sign of the speed change is kept.
        calibrationIsAcceleration = speedChange > 0;
        return calibrationVector;
    }

    /**
     * The last n windows, oldest first, if they were closed no later than time, hold enough
     * samples and follow each other without a gap; otherwise null.
     */
    private ArrayList<Window> lastRun(long time, int n) {
        if (mWindows.size() < n) {
            return null;
        }
        // A new list over the same Window objects, so trimming the buffer later doesn't shift it.
        ArrayList<Window> run = new ArrayList<Window>(mWindows.subList(mWindows.size() - n, mWindows.size()));
        long next = time;
        // Walks from newest to oldest. Each window must be no later than the next one (or than
        // time) and at most 2000 ms before it. With time 10000, windows at 7000, 8000 and 9000
        // pass; a window at 10500 or a 2500 ms gap fails.
        for (int i = run.size() - 1; i >= 0; i--) {
            Window w = run.get(i);
            if (w.count < MIN_SAMPLES || w.time > next || next - w.time > MAX_WINDOW_GAP_MS) {
                return null;
            }
            next = w.time;
        }
        return run;
    }

    private static float length(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    private static float dot(accelData a, accelData b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }
}
