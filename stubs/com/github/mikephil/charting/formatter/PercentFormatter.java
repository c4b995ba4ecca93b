package com.github.mikephil.charting.formatter;

import java.util.Locale;

/**
 * Stand-in for MPAndroidChart's PercentFormatter: writes a value that already is a percentage
 * with one decimal and a percent sign, e.g. 42.5 as "42.5 %".
 */
public class PercentFormatter {

    public String getFormattedValue(float value) {
        // Writes no digit grouping, unlike MPAndroidChart's formatter.
        return String.format(Locale.getDefault(), "%.1f %%", value);
    }
}
