/*
 * Holds one private SharedPreferences instance for each of seven preference files, all opened from
 * the application context. initialize() must run once the application instance is available, and
 * until it does every getter returns null. Callers then read and write through the returned
 * objects.
 */
package com.talletix.mifm.lib.common_util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * These names are the files on disk; renaming one makes its getter open a new, empty file and
     * leaves earlier data unread.
     */
    private static final String SP_NAME_APP = "roidmi.mifm.sharedpreferences.APP";
    private static final String SP_NAME_USER = "roidmi.mifm.sharedpreferences.user";
    private static final String SP_NAME_ADVERT = "roidmi.mifm.sp.advert";
    private static final String SP_NAME_ANALYTICS = "roidmi.mifm.sp.analytics";
    private static final String SP_NAME_BT = "roidmi.mifm.sp.bt";
    private static final String SP_NAME_CP_PRO = "roidmi.mifm.sp.cp_pro";
    private static final String SP_NAME_VC = "roidmi.mifm.sp.vc";

    /**
     * Static fields, so the instances live for the whole process and are shared by all callers.
     */
    private static SharedPreferences appSP = null;
    private static SharedPreferences userSP = null;
    private static SharedPreferences advertSP = null;
    private static SharedPreferences analyticsSP = null;
    private static SharedPreferences btSP = null;
    private static SharedPreferences cpProSP = null;
    private static SharedPreferences vcSP = null;

    public static void initialize() {
        Context application = ApplicationInstance.getInstance().getApplication();
        // If no application is available yet, nothing is opened and a later call can try again.
        if (application != null) {
            // Each null check keeps an instance already opened, so repeat calls only fill in the
            // ones still missing.
            if (appSP == null) {
                appSP = application.getSharedPreferences(SP_NAME_APP, Context.MODE_PRIVATE);
            }
            if (userSP == null) {
                userSP = application.getSharedPreferences(SP_NAME_USER, Context.MODE_PRIVATE);
            }
            if (advertSP == null) {
                advertSP = application.getSharedPreferences(SP_NAME_ADVERT, Context.MODE_PRIVATE);
            }
            if (analyticsSP == null) {
                analyticsSP = application.getSharedPreferences(SP_NAME_ANALYTICS, Context.MODE_PRIVATE);
            }
            if (btSP == null) {
                btSP = application.getSharedPreferences(SP_NAME_BT, Context.MODE_PRIVATE);
            }
            if (cpProSP == null) {
                cpProSP = application.getSharedPreferences(SP_NAME_CP_PRO, Context.MODE_PRIVATE);
            }
            if (vcSP == null) {
                vcSP = application.getSharedPreferences(SP_NAME_VC, Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Despite its general name, returns the application-level file, not the user one.
     */
    public static SharedPreferences getSharedPreferences() {
        return appSP;
    }

    public static SharedPreferences getUserSP() {
        return userSP;
    }

    public static SharedPreferences getAdvertSP() {
        return advertSP;
    }

    public static SharedPreferences getAnalyticsSP() {
        return analyticsSP;
    }

    public static SharedPreferences getBTSP() {
        return btSP;
    }

    public static SharedPreferences getCpProSP() {
        return cpProSP;
    }

    public static SharedPreferences getVcSP() {
        return vcSP;
    }
}
