/*
 * Converts dimensions to pixels using the system resources' display metrics, with dp2px as a
 * shortcut for the dip unit.
 */
package com.talletix.mifm.lib.common_ui.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算
 * <p>
 * Converts with the system display metrics, so no context is needed.
 */
public class DimensionUtil {

    /**
     * dp 转 px, e.g. 10dp at density 3 gives 30px.
     */
    public static float dp2px(float dp) {
        return apply(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * Converts size in the given TypedValue unit (COMPLEX_UNIT_SP, COMPLEX_UNIT_DIP, ...) to px.
     */
    public static float apply(int unit, float size) {
        // Resources.getSystem uses the device-wide metrics, not any per-activity configuration.
        return TypedValue.applyDimension(unit, size, Resources.getSystem().getDisplayMetrics());
    }
}
