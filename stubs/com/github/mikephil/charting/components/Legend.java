package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend: the row of colour squares with the slice labels that a
 * chart draws. This stand-in lays the legend out in one horizontal row centred under the chart,
 * the only placement the alignment and orientation values below offer.
 */
public class Legend {

    /**
     * Only BOTTOM here; MPAndroidChart's enum also has TOP and CENTER.
     */
    public enum LegendVerticalAlignment {
        BOTTOM
    }

    /**
     * Only CENTER here; the library also offers LEFT and RIGHT.
     */
    public enum LegendHorizontalAlignment {
        CENTER
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private boolean enabled = true;
    private boolean drawInside;

    /**
     * The legend always sits at the bottom; see the class comment.
     */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    /**
     * The legend is always centred; see the class comment.
     */
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    /**
     * The legend is always one horizontal row; see the class comment.
     */
    public void setOrientation(LegendOrientation orientation) {
    }

    /**
     * @param drawInside true draws the legend over the chart area, false keeps room for it below
     *                   the pie
     */
    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    public boolean isDrawInside() {
        return drawInside;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
