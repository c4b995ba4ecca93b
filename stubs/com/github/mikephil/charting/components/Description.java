package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description, the text a chart can write in a corner. No text is
 * ever given to it, so there is nothing to draw whether it is enabled or not.
 */
public class Description {

    /**
     * Ignores the flag; MPAndroidChart's Description draws its default text unless disabled.
     */
    public void setEnabled(boolean enabled) {
    }
}
