package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight: names the selected value of a chart, here by the index
 * of the pie slice.
 */
public class Highlight {
    private final int index;

    public Highlight(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
