/*
 * Static helpers for an edge-to-edge status bar. enableTranslucentStatus lets the window draw
 * under the bar, enableDarkMode switches the icon colour, and setTitleBarPadding pushes a title
 * view down by the bar's height. The padding only fits once the window draws under the bar. Each
 * helper checks the platform level and does nothing where the feature is missing. The MIUI helpers
 * read a system property by reflection and yield empty text when it cannot be read.
 */
package com.talletix.mifm.lib.common_ui.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 沉浸式状态栏
 * <p>
 * Pages draw under a transparent status bar; the view holding the title gets the status bar
 * height as extra top padding so its content stays below the bar.
 */
public class TitleBarUtil {

    /**
     * Translucent status needs Android 4.4 (API 19) or later.
     */
    public static boolean isTranslucentEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 状态栏透明，界面延伸到状态栏下
     */
    public static void enableTranslucentStatus(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From 5.0 on, the translucent flag would lay a tinted scrim over the bar, so it is
            // cleared and the bar colour is set to transparent instead.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // Keeps the other flags, such as the light status bar set by enableDarkMode.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds, so this flag comes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (isTranslucentEnabled()) {
            // On 4.4 only the translucent flag exists, so the bar is semi-transparent rather than
            // fully clear.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 状态栏深色图标(浅色背景时使用)
     * <p>
     * enable true shows dark status bar icons, false the default light ones. Needs Android 6.0;
     * earlier versions keep light icons.
     */
    public static void enableDarkMode(Window window, boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (enable) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing just this bit leaves the fullscreen layout flags set by
                // enableTranslucentStatus in place.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 设置 titleBar 的padding
     * <p>
     * Adds the status bar height to the view's top padding. A view with a fixed height grows by
     * the same amount, so its content keeps its room. Each call adds the height again, so call it
     * once per view.
     */
    public static void setTitleBarPadding(View view) {
        // A page that cleared its root view through setRootView(null) gets no padding.
        if (view == null || !isTranslucentEnabled()) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(view.getResources());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a positive pixel height is fixed; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and are left alone. For example, a fixed 48dp bar becomes 48dp plus the status
        // bar height.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int getStatusBarHeight(Resources resources) {
        // Looks up the framework dimension by name. If the platform lacks it, 0 comes back and the
        // padding calls change nothing.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 是否是MIUI系统
     */
    public static boolean queryMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * MIUI版本号, the number of ro.miui.ui.version.name without its leading "V", e.g. "V8" gives
     * "8". Empty on other systems.
     */
    public static String getMIUIVersion() {
        String name = getSystemProperty("ro.miui.ui.version.name");
        // Only one leading letter is stripped; an empty name stays empty.
        if (name.startsWith("V") || name.startsWith("v")) {
            name = name.substring(1);
        }
        return name;
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; "" when unset or
     * unreadable.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The two-argument get returns the given default, here "", for an unset key; any
            // reflection failure is also turned into "".
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
