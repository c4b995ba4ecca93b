/*
 * Keeps the app's settings and small cached values in the preferences returned by
 * SharedPreferencesManager, with one static getter and setter per key. Every accessor first goes
 * through getSharedPreferences. It compares the schema number stored under VERSION_KEY with
 * VERSION, and when the stored one is lower it runs onUpdateSP with the old number and then
 * records VERSION. Setters write with apply(), so the next getter sees the value at once while the
 * disk write finishes in the background. Each getter returns its own default when nothing is
 * stored.
 */
package com.talletix.mifm.util;

import android.content.SharedPreferences;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;

public class InfoUtil {
    /**
     * These strings are the stored identifiers, so renaming one leaves any value saved under the
     * old name unreadable.
     */
    private static final String VOICE_MODE_KEY = "roidmi.mifm.voice.mode.key";
    private static final String CLICK_UPDATE_NOTIFY_KEY = "roidmi.mifm.update.notify.click.key";
    private static final String FORCE_UPDATE_KEY = "roidmi.mifm.force.update.key";
    private static final String IGNORE_UPDATE_KEY = "roidmi.mifm.ignore.update.key";
    private static final String PUSH_LAST_KEY = "roidmi.mifm.push.last.key";
    private static final String KEY_PRIVACY_VERSION = "version.privacy";
    private static final String KEY_GUIDE_LOGIN = "guide.login";
    private static final String NEWS_WEATHER_KEY = "roidmi.mifm.news.weather.key";
    private static final String NEWS_WEATHER_DATA_KEY = "roidmi.mifm.news.weather.data.key";
    private static final String SPEECH_MODE_KEY = "roidmi.mifm.speech.mode.key";
    private static final String SPEECH_VOICE_KEY = "roidmi.mifm.speech.voice.key";
    private static final String TCITY_KEY = "roidmi.mifm.traffic.city.key";
    private static final String TCITY_NUM_KEY = "roidmi.mifm.traffic.city.num.key";
    private static final String UPLOAD_TJ_KEY = "roidmi.mifm.upload.tj.key";
    private static final String NOTIFICATION_KEY = "roidmi.mifm.traffic.notification.key";
    private static final String SAVE_VIOLATE_KEY = "roidmi.mifm.save.violate.key";
    private static final String PLATE_LIST_KEY = "roidmi.mifm.plate.list.key";

    /**
     * Above getPrivacyVersion's default of 1, so a store with nothing saved reads lower than this
     * constant until setPrivacyVersion writes a value.
     */
    public static final int PRIVACY_VERSION = 2;

    private static final String VERSION_KEY = "roidmi.mifm.sharedpreferences.version";
    /**
     * Raising this number makes the next access of an older store run onUpdateSP once with the
     * stored number, after which setVersion records the new one.
     */
    private static final int VERSION = 5;  //更新SharedPreferences时修改

    /**
     * A null store is returned as is, and only the privacy-version and guide-login accessors check
     * for null before using it.
     */
    private static SharedPreferences getSharedPreferences(){
        SharedPreferences sharedPreferences = SharedPreferencesManager.getSharedPreferences();
        if(sharedPreferences != null){
            // Example: a store last written when VERSION was 4 holds 4, so onUpdateSP(sp, 4) runs
            // and then 5 is stored. A store already at 5 skips both steps.
            if(VERSION > getVersion(sharedPreferences)){
                // The old number is read before setVersion overwrites it, so these two calls must
                // stay in this order.
                onUpdateSP(sharedPreferences,getVersion(sharedPreferences));
                setVersion(sharedPreferences);
            }
        }
        return sharedPreferences;
    }

    private static void onUpdateSP(SharedPreferences sharedPreferences, int oldVersion){
    }

    private static void setVersion(SharedPreferences sharedPreferences){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VERSION_KEY,VERSION);
        editor.apply();
    }

    //默认版本为VERSION
    private static int getVersion(SharedPreferences sharedPreferences){
        // A missing key means the store has no earlier schema, so VERSION is written at once and a
        // fresh store never goes through onUpdateSP.
        if( !sharedPreferences.contains(VERSION_KEY) ){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(VERSION_KEY,VERSION);
            editor.apply();
        }

        return sharedPreferences.getInt(VERSION_KEY,VERSION);
    }

    public static void setCurrentVoiceMode(boolean mode){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VOICE_MODE_KEY,mode);
        editor.apply();
    }

    public static boolean getCurrentVoiceMode(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(VOICE_MODE_KEY,true);
    }

    public static void setClickUpdateNotify(boolean notify){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(CLICK_UPDATE_NOTIFY_KEY,notify);
        editor.apply();
    }

    public static boolean getClickUpdateNotify(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(CLICK_UPDATE_NOTIFY_KEY,true);
    }

    public static void setForceUpdate(String v){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FORCE_UPDATE_KEY,v);
        editor.apply();
    }

    public static String getForceUpdate(){
        SharedPreferences sp = getSharedPreferences();
        // An empty string means nothing has been stored.
        return sp.getString(FORCE_UPDATE_KEY,"");
    }

    public static void setIgnoreUpdate(String v){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(IGNORE_UPDATE_KEY,v);
        editor.apply();
    }

    public static String getIgnoreUpdate(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(IGNORE_UPDATE_KEY,"");
    }

    public static void setPushLast(long time){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PUSH_LAST_KEY,time);
        editor.apply();
    }

    public static long getPushLast(){
        SharedPreferences sp = getSharedPreferences();
        // Zero means no time has been recorded. The unit is whatever the caller passed to
        // setPushLast.
        return sp.getLong(PUSH_LAST_KEY,0);
    }

    /**
     * 隐私政策版本
     */
    public static void setPrivacyVersion(int version){
        SharedPreferences sp = getSharedPreferences();
        // With these null checks, the privacy and guide-login state can be used even when the
        // manager has no store: writes are dropped and reads return the defaults.
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_PRIVACY_VERSION,version);
            editor.apply();
        }
    }

    /**
     * 隐私政策版本
     */
    public static int getPrivacyVersion(){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            return sp.getInt(KEY_PRIVACY_VERSION,1);
        }
        return 1;
    }

    /**
     * Only ever stores true, and no method in this class sets the flag back to false.
     */
    public static void setGuideLogin(){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_GUIDE_LOGIN,true);
            editor.apply();
        }
    }

    public static boolean getGuideLogin(){
        SharedPreferences sp = getSharedPreferences();
        if(sp != null){
            return sp.getBoolean(KEY_GUIDE_LOGIN,false);
        }
        return false;
    }

    //新闻播报天气，默认开启
    public static void setNewsWeather(boolean b){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(NEWS_WEATHER_KEY,b);
        editor.apply();
    }

    public static boolean getNewsWeather(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(NEWS_WEATHER_KEY,true);
    }

    /**
     * Cached weather reply, JSON whose "data" field holds the weather JSON; "" when none.
     */
    public static String getNewsWeatherData(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(NEWS_WEATHER_DATA_KEY,"");
    }

    //播报模式，下标对应speech_mode：0在线，1离线
    public static void setSpeechMode(int mode){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SPEECH_MODE_KEY,mode);
        editor.apply();
    }

    public static int getSpeechMode(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(SPEECH_MODE_KEY,0);
    }

    //播报声音，下标对应speech_voice
    public static void setSpeechVoice(int voice){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SPEECH_VOICE_KEY,voice);
        editor.apply();
    }

    /**
     * Reads what setSpeechVoice stored, or index 0 when nothing is stored.
     */
    public static int getSpeechvoice(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(SPEECH_VOICE_KEY,0);
    }

    //限行城市名称
    public static void setTcity(String city){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TCITY_KEY,city);
        editor.apply();
    }

    /**
     * Until a city is chosen this is the first city of MIFMDataManager's table, matching
     * getTcitynum().
     */
    public static String getTcity(){
        SharedPreferences sp = getSharedPreferences();
        // The default argument is evaluated on every call, so the city table is read even when a
        // city is stored. It relies on that table having at least one entry.
        return sp.getString(TCITY_KEY,MIFMDataManager.getInstance().getCityAddress()[0]);
    }

    //限行城市编号
    public static void setTcitynum(String num){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TCITY_NUM_KEY,num);
        editor.apply();
    }

    public static String getTcitynum(){
        SharedPreferences sp = getSharedPreferences();
        // City name and number live under separate keys and nothing here keeps them in step, so
        // callers that change the city need to call setTcity and setTcitynum together.
        return sp.getString(TCITY_NUM_KEY,MIFMDataManager.getInstance().getCityNmList()[0]);
    }

    /**
     * Whether the statistics have been uploaded; false when nothing is stored.
     */
    public static boolean getUploadTj(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(UPLOAD_TJ_KEY,false);
    }

    //限行通知的发送日期，如"2024-05-02"
    public static void setnotification(String date){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(NOTIFICATION_KEY,date);
        editor.apply();
    }

    public static String getnotification(){
        SharedPreferences sp = getSharedPreferences();
        // Empty string when no date has been stored. The value is kept as the caller's text and is
        // not parsed.
        return sp.getString(NOTIFICATION_KEY,"");
    }

    /**
     * Marks the violation rule table as saved locally; nothing clears the flag.
     */
    public static void setSaveViolate(){
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SAVE_VIOLATE_KEY,true);
        editor.apply();
    }

    //首页板块的顺序和显示状态，PlateBean的JSON
    public static void setPlateList(String json){
        // The JSON is stored as given without validation, and getPlateList returns "" until
        // something is saved.
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PLATE_LIST_KEY,json);
        editor.apply();
    }

    public static String getPlateList(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(PLATE_LIST_KEY,"");
    }
}
