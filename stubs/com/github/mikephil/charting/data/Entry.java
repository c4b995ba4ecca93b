package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry: one value shown by a chart.
 */
public class Entry {
    private final float y;

    /**
     * Takes only y; MPAndroidChart's Entry also holds an x value.
     */
    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
