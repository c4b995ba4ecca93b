package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's PieDataSet: the slices of a pie chart with the colours and the
 * look of the slices and of their value labels. The settings are read by
 * {@link com.github.mikephil.charting.charts.PieChart} when it draws.
 */
public class PieDataSet {

    /**
     * Where a slice's value is drawn.
     */
    public enum ValuePosition {
        /** Outside the pie, at the end of a line from the slice. */
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    /**
     * Starts at 0, where MPAndroidChart's set starts at 18 dp.
     */
    private float selectionShift;
    private float valueLinePart1OffsetPercentage;
    private float valueLinePart1Length;
    private float valueLinePart2Length;
    /**
     * Starts null, where MPAndroidChart's set starts at INSIDE_SLICE, a value this enum lacks.
     */
    private ValuePosition yValuePosition;

    /**
     * @param label name of the set; this stand-in's legend names the slices, not the set
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        // The label is dropped; MPAndroidChart's set keeps it and returns it from getLabel.
        this.entries = entries;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /**
     * @param sliceSpace gap between neighbouring slices, in dp
     */
    public void setSliceSpace(float sliceSpace) {
        // Stored as given; MPAndroidChart limits the gap to 0 to 20 dp and keeps it in pixels.
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * @param selectionShift how far a selected slice moves out of the pie, in dp
     */
    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /**
     * Slice i gets colour i; with fewer colours than slices the colours repeat.
     */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * @param percentage where the value line starts, in percent of the pie radius from the centre
     */
    public void setValueLinePart1OffsetPercentage(float percentage) {
        this.valueLinePart1OffsetPercentage = percentage;
    }

    public float getValueLinePart1OffsetPercentage() {
        return valueLinePart1OffsetPercentage;
    }

    /**
     * @param length how far the value line's first, radial part reaches past the pie, as a part of
     *               the radius
     */
    public void setValueLinePart1Length(float length) {
        this.valueLinePart1Length = length;
    }

    public float getValueLinePart1Length() {
        return valueLinePart1Length;
    }

    /**
     * @param length length of the value line's second, horizontal part, as a part of the radius
     */
    public void setValueLinePart2Length(float length) {
        this.valueLinePart2Length = length;
    }

    public float getValueLinePart2Length() {
        return valueLinePart2Length;
    }

    /**
     * @param position where the values are drawn; until set they are drawn on the slices
     */
    public void setYValuePosition(ValuePosition position) {
        this.yValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }
}
