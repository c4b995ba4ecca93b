/*
 * Reads device state through Android system services and the resource configuration: whether the
 * active network is validated, whether a location provider is on, whether accessibility is
 * enabled, and the current locale. The language, country and layout-direction helpers all go
 * through one private locale lookup, so they always agree with each other.
 */
package com.talletix.mifm.lib.common_util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

/**
 * 手机当前状态已经相关信息
 */
public class PhoneState {

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkUsed(Context ctx) {
        // Stays false when the connectivity service or the active network's capabilities are
        // unavailable, for example when there is no active network.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (null != nc) {
                // VALIDATED means the system confirmed working internet access, so a network that
                // is connected but not validated still yields false.
                result = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return result;
    }

    /**
     * 判断当前网络是否可用（应用上下文）
     */
    public static boolean checkNet() {
        // Uses the application context from the application instance singleton, so it can be
        // called without an Activity or other context at hand.
        return isNetworkUsed(ApplicationInstance.getInstance().getApplication());
    }

    /**
     * 判断GPS（定位服务）是否打开
     */
    public static boolean isGPSOpen(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being enabled counts as location being
        // on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * 判断无障碍服务（如读屏）是否打开
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }

    private static Locale getLocale(Resources res) {
        Locale systemLocal = null;
        // From API N the configuration holds a locale list, whose first entry is the primary
        // locale. Older releases expose a single locale field. A null result from either path
        // falls back to the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            systemLocal = res.getConfiguration().getLocales().get(0);
        } else {
            systemLocal = res.getConfiguration().locale;
        }
        if (systemLocal == null) {
            systemLocal = Locale.getDefault();
        }
        return systemLocal;
    }

    public static String getLanguage(Resources res) {
        return getLocale(res).getLanguage();
    }

    public static String getCountry(Resources res) {
        return getLocale(res).getCountry();
    }

    public static boolean isRTL(Resources res) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(PhoneState.getLocale(res)) == View.LAYOUT_DIRECTION_RTL;
    }
}
