package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieEntry: one slice of a pie chart, its value and its label (the
 * label is what the legend shows beside the slice's colour).
 */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    /**
     * Lacks MPAndroidChart's getValue; the value is read with getY.
     */
    public String getLabel() {
        return label;
    }
}
