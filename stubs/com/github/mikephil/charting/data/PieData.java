package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

/**
 * Stand-in for MPAndroidChart's PieData: the data set a pie chart shows and how its values are
 * written (formatter, text size in dp, text colour).
 */
public class PieData {
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 11f;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * @param formatter writes each value; without one the plain number is written
     */
    public void setValueFormatter(PercentFormatter formatter) {
        // Accepts only a PercentFormatter; MPAndroidChart takes any value formatter.
        this.valueFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
