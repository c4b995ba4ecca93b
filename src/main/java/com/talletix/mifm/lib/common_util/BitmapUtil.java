/*
 * Darkens bitmaps, in place or on a copy, with a half-transparent black overlay.
 */
package com.talletix.mifm.lib.common_util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 图片处理
 */
public class BitmapUtil {

    /**
     * Black at half opacity, laid over a picture to darken it.
     */
    private static final int BLACK_MASK = 0x80000000;

    /**
     * 图片加黑色蒙层
     * <p>
     * Darkens the bitmap by drawing half-transparent black over it. A mutable bitmap is drawn on
     * and returned; an immutable one is copied first.
     */
    public static Bitmap bitmapBlackMasked(Bitmap bitmap) {
        // In the mutable case the caller's own bitmap is changed. The copy made for an immutable
        // one is always ARGB_8888, whatever the source config.
        Bitmap masked = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(masked);
        canvas.drawColor(BLACK_MASK);
        return masked;
    }
}
