/*
 * Reads and writes the signed-in user's profile fields as key-value entries in the preference
 * store returned by SharedPreferencesManager.getUserSP(), which every method fetches again on each
 * call. Setters queue their write with apply, so the new value can be read at once but reaches
 * disk later. Getters fall back to a fixed default when the store is missing or the key is absent.
 * Some getters derive a display value instead of returning the raw entry: the nickname falls back
 * to the id, and the sex code is mapped to a localized label.
 */
package com.talletix.mifm.lib.common_util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoCache {

    /**
     * Every method goes through here and checks the result for null, so a missing store turns
     * reads into defaults and writes into no-ops.
     */
    private static SharedPreferences getSharedPreferences() {
        return SharedPreferencesManager.getUserSP();
    }

    /**
     * Removes every key in the user store, so afterwards each getter returns its default: null, an
     * empty string, the not-set label, or true for the phone binding.
     */
    public static void clear() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * 获取用户id
     */
    public static String getUserID() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("id", null);
        }
        return null;
    }

    /**
     * 设置用户id
     *
     * @param id
     */
    public static void setUserID(String id) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            // Under the SharedPreferences contract, putting null removes the key, so getUserID
            // then returns its null default again.
            sp.edit().putString("id", id).apply();
        }
    }

    /**
     * Unlike getUserID, this defaults to an empty string rather than null, both when the key is
     * absent and when the store is missing.
     */
    public static String getUserRealyID() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("realy_id", "");
        }
        return "";
    }

    public static void setUserRealyID(String id) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("realy_id", id).apply();
        }
    }

    /**
     * 获取用户昵称
     */
    public static String getUserNick() {
        // Returns null only when the store is missing; otherwise an empty or absent nick yields
        // the id, which may itself be null.
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            String nick = sp.getString("nick", null);
            // 如果为空，则显示id
            if (StringUtil.isEmpty(nick)) {
                return getUserID();
            }
            return nick;
        }
        return null;
    }

    /**
     * 设置用户昵称
     *
     * @param nickName
     */
    public static void setUserNick(String nickName) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("nick", nickName).apply();
        }
    }

    /**
     * 获取性别信息<br>
     * 男或女或未设置
     */
    public static String getUserSex() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            /**
             * 0：女，1：男，-1：未填写
             */
            String sex = sp.getString("sex", "-1");
            // Any value other than "1" or "0", such as the "-1" default or an unexpected "2",
            // yields the not-set label, so the raw code is never returned.
            if ("1".equals(sex)) {
                return ApplicationInstance.getInstance().getString(R.string.sex_man);
            } else if ("0".equals(sex)) {
                return ApplicationInstance.getInstance().getString(R.string.sex_woman);
            } else {
                return ApplicationInstance.getInstance().getString(R.string.personal_null);
            }

        }
        return ApplicationInstance.getInstance().getString(R.string.personal_null);
    }

    /**
     * 设置性别信息
     *
     * @param sex
     */
    public static void setUserSex(String sex) {
        SharedPreferences sp = getSharedPreferences();
        // Empty input is ignored rather than stored, so a sex value can only be wiped through
        // clear(), not by passing an empty string.
        if (null != sp && !StringUtil.isEmpty(sex)) {
            sp.edit().putString("sex", sex).apply();
        }
    }

    /**
     * 获取头像
     */
    public static String getUserIcon_50() {
        // One of six avatar strings keyed by a size suffix, from icon_50 up to icon_720; each
        // getter and setter pair stores and returns its string unchanged and defaults to null.
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("icon_50", null);
        }
        return null;
    }

    /**
     * 设置头像
     *
     * @param icon
     */
    public static void setUserIcon_50(String icon) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("icon_50", icon).apply();
        }
    }

    /**
     * 获取头像(75*75)
     */
    public static String getUserIcon_75() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("icon_75", null);
        }
        return null;
    }

    /**
     * 设置头像
     *
     * @param icon
     */
    public static void setUserIcon_75(String icon) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("icon_75", icon).apply();
        }
    }

    /**
     * 获取头像
     */
    public static String getUserIcon_90() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("icon_90", null);
        }
        return null;
    }

    /**
     * 设置头像
     *
     * @param icon
     */
    public static void setUserIcon_90(String icon) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("icon_90", icon).apply();
        }
    }

    /**
     * 获取头像
     */
    public static String getUserIcon_120() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("icon_120", null);
        }
        return null;
    }

    /**
     * 设置头像
     *
     * @param icon
     */
    public static void setUserIcon_120(String icon) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("icon_120", icon).apply();
        }
    }

    /**
     * 获取头像
     */
    public static String getUserIcon_320() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("icon_320", null);
        }
        return null;
    }

    /**
     * 设置头像
     *
     * @param icon
     */
    public static void setUserIcon_320(String icon) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("icon_320", icon).apply();
        }
    }

    /**
     * 获取头像
     */
    public static String getUserIcon_720() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("icon_720", null);
        }
        return null;
    }

    /**
     * 设置头像
     *
     * @param icon
     */
    public static void setUserIcon_720(String icon) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("icon_720", icon).apply();
        }
    }

    public static boolean isBindPhone() {
        SharedPreferences sp = getSharedPreferences();
        // Treats the user as bound unless a value other than 1 is stored: a missing store or key
        // gives true, setBindPhone(1) gives true, and setBindPhone(0) or any other int gives
        // false.
        return null == sp || sp.getInt("bind_phonenum", 1) == 1;
    }

    public static void setBindPhone(int bindPhone) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putInt("bind_phonenum", bindPhone).apply();
        }
    }

    /**
     * 获取手机号
     */
    public static String getPhone() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("phone", null);
        }
        return null;
    }

    /**
     * 设置手机号码
     *
     * @param phone
     */
    public static void setPhone(String phone) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("phone", phone).apply();
        }
    }

    /**
     * 获取邮箱
     */
    public static String getEmail() {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString("email", null);
        }
        return null;
    }

    /**
     * 设置邮箱
     *
     * @param email
     */
    public static void setEmail(String email) {
        SharedPreferences sp = getSharedPreferences();
        if (null != sp) {
            sp.edit().putString("email", email).apply();
        }
    }

    /**
     * 获取生日
     *
     * @param context
     */
    public static String getBirthDay(Context context) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            // The not-set label is resolved through the passed context and returned in place of a
            // date, both when the key is absent and when the store is missing.
            return sp.getString("birthday", context.getString(R.string.personal_null));
        }

        return context.getString(R.string.personal_null);
    }

    /**
     * 设置生日
     *
     * @param birthDay
     */
    public static void setBirthDay(String birthDay) {
        SharedPreferences sp = getSharedPreferences();
        // As with sex, an empty birthday is dropped, so the earlier value stays in place.
        if (null != sp && !StringUtil.isEmpty(birthDay)) {
            sp.edit().putString("birthday", birthDay).apply();
        }
    }
}
