/*
 * Blurs a bitmap by copying its pixels into an int array and running a separable box blur. Each
 * pass blurs rows from pixels into temp, then columns from temp back into pixels, so after every
 * pass the result is again in pixels. Three passes approximate a Gaussian, and the result is
 * written into a new bitmap.
 */
package com.talletix.mifm.lib.common_util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊
 * <p>
 * A box blur run three times across and down, which comes close to a Gaussian blur, done in
 * plain Java on the pixel array.
 */
public class FastBlur {

    /**
     * Blur radius in pixels of the given bitmap; AdsDialog passes a shot at 0.4 scale, so this is
     * about 20 screen pixels.
     */
    private static final int RADIUS = 8;
    private static final int PASSES = 3;

    /**
     * Returns a new blurred ARGB_8888 bitmap of the same size; the source is left unchanged. The
     * context is not needed by this blur.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Two buffers let each direction read one array while writing the other. Blurring in place
        // would mix already-averaged pixels into the sums.
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, temp, width, height, true);
            boxBlur(temp, pixels, width, height, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with RADIUS neighbours on both sides along rows (horizontal) or columns,
     * from src into dst. A running sum per channel keeps it linear in the pixel count; pixels past
     * an edge count as the edge pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // The window is 17 pixels for RADIUS 8; each channel sum stays at most 17 * 255, far
        // inside int range.
        int div = RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                // Primes the sums with the window around index 0, where clamping repeats the first
                // pixel 8 times on the left.
                int p = src[start + clamp(i, length) * step];
                // >>> keeps alpha unsigned; a signed shift would make opaque pixels negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // After pixel i is written the window slides one step: pixel i - RADIUS leaves and
                // i + RADIUS + 1 enters, which gives the window for i + 1.
                int out = src[start + clamp(i - RADIUS, length) * step];
                int in = src[start + clamp(i + RADIUS + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
