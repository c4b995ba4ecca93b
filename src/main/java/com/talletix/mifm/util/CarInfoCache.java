/*
 * Stores and reads a user's vehicle details (car type, plate, region prefix, chassis and engine
 * numbers) in the user SharedPreferences. Every method tolerates a missing preferences object:
 * getters fall back to a default and setters do nothing. The plate is kept whole, but
 * setPlateNumber also saves its first two characters as the location. getPlateNumber hands back
 * only what follows them, so the two getters split one plate into prefix and remainder.
 */
package com.talletix.mifm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.lib.common_util.StringUtil;

public class CarInfoCache {
    private static SharedPreferences getSharedPreferences() {
        return SharedPreferencesManager.getUserSP();
    }


    /**
     * Defaults to 0 both when no preferences are available and when nothing was stored.
     */
    public static int getCarType() {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        int result = 0;
        if (sp != null) {
            result = sp.getInt("cartype", 0);
        }
        return result;
    }

    public static void setCarType(Context context, int carType) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            String[] car = context.getResources().getStringArray(R.array.car_type);
            // Only indexes of the car_type string array are stored; with three entries, 0 to 2 are
            // saved and 3 or -1 are silently ignored.
            if (0 <= carType && carType < car.length) {
                sp.edit().putInt("cartype", carType).apply();
            }
        }
    }

    public static String getCarLocation() {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        // Kept when no preferences exist, or when there is neither a stored location nor a located
        // city.
        String result = "京A";
        if (sp != null) {
            String location = sp.getString("location", "");
            if (StringUtil.isEmpty(location)) {
                //默认显示定位城市的简称
                String city = LibInfoUtil.getCity();
                if (!StringUtil.isEmpty(city)) {
                    // Maps the located city to its prefix through the DAO lookup.
                    result = MIFMDataManager.getInstance().getViolateDao().getDataByCity(city);
                }
            } else {
                result = location;
            }
            //截取前两个字符
            result = result.substring(0, 2);
        }
        return result;
    }

    public static void setCarLocation(String data) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            // Empty values are not written, so an existing location survives an attempt to clear
            // it.
            if (!StringUtil.isEmpty(data)) {
                sp.edit().putString("location", data).apply();
            }
        }
    }

    public static String getPlateNumber(Context context) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            String result = sp.getString("plate_number", "");
            if (StringUtil.isEmpty(result) || result.length() < 2) {
                return context.getString(R.string.personal_plate_number_def);
            } else {
                // Drops the two-character prefix, so a stored 京A12345 is returned as 12345.
                return result.substring(2);
            }
        }
        return context.getString(R.string.personal_plate_number_def);
    }

    public static void setPlateNumber(String data) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            sp.edit().putString("plate_number", data).apply();
            // For an empty or one-character plate the location call writes nothing, so the old
            // prefix stays.
            if (StringUtil.isEmpty(data) || data.length() < 2) {
                setCarLocation("");
            } else {
                setCarLocation(data.substring(0, 2));
            }
        }
    }

    public static String getChassisNum(Context context) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            String result = sp.getString("chassis_num", "");
            if (StringUtil.isEmpty(result)) {
                return context.getString(R.string.personal_chassis_number_def2);
            }
            return result;
        }
        return context.getString(R.string.personal_chassis_number_def2);
    }

    public static void setChassisNum(String data) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            // Stored as given, including empty; the getter then shows the default text again.
            sp.edit().putString("chassis_num", data).apply();
        }
    }

    public static String getEngineNum(Context context) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            String result = sp.getString("engine_num", "");
            // An empty stored value is treated the same as a missing one and replaced by the
            // default text.
            if (StringUtil.isEmpty(result)) {
                return context.getString(R.string.personal_engine_number_def2);
            }
            return result;
        }
        return context.getString(R.string.personal_engine_number_def2);
    }

    public static void setEngineNum(String data) {
        SharedPreferences sp = CarInfoCache.getSharedPreferences();
        if (sp != null) {
            sp.edit().putString("engine_num", data).apply();
        }
    }
}
