/*
 * Keeps the screen size in static fields that setDisplaySize fills and the getters read, and draws
 * a scaled screenshot of an activity's window. setDisplaySize has to run before the getters return
 * anything useful.
 */
package com.talletix.mifm.lib.common_ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸与截屏
 * <p>
 * The screen size is recorded once, from the first activity created (see AnalyticsManager), and
 * read everywhere else without a context. Until then both sizes are 0.
 */
public class DisplayUtil {

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * Records the activity's display size in pixels.
     */
    public static void setDisplaySize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Each later call overwrites both values, so the size recorded last wins.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 截取当前界面并按比例缩小
     * <p>
     * Draws the activity's window content into a bitmap scale times its size, e.g. 0.4 turns a
     * 1080 x 1920 window into 432 x 768. Returns null while the window has no size yet.
     */
    public static Bitmap getScaleShot(Activity activity, float scale) {
        View view = activity.getWindow().getDecorView();
        int width = (int) (view.getWidth() * scale);
        int height = (int) (view.getHeight() * scale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas before drawing lets the full-size view render straight into the
        // smaller bitmap, with no second resize step.
        canvas.scale(scale, scale);
        view.draw(canvas);
        return bitmap;
    }
}
