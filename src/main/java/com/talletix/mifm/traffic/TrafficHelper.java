/*
 * Decides whether the car's plate falls under a city's traffic-restriction list for a date,
 * fetches missing restriction rows from the server, and can announce a match with a local voice
 * prompt. getCityType resolves the city key from the user's city setting and the car location.
 * sureTraffic and speak use that key to read LimitLineBean rows from the local database and
 * compare the plate's last character against the row's number string. getTrafficByCity fills in
 * missing rows asynchronously, stores them, may call speak, and broadcasts an update. The isFirst
 * map is shared between sureTraffic and the network callback.
 */
package com.talletix.mifm.traffic;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.LimitLineBean;
import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.common_util.VoiceUtil;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.util.CarInfoCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficHelper {

    /**
     * Keyed by the resolved city name. A city is set to true once a 4005 response has been handled
     * for it, and from then on sureTraffic stops requesting data for that city, even when the
     * asked date has no row. A missing entry means no such response has been handled yet.
     */
    private static final HashMap<String, Boolean> isFirst = new HashMap<>();

    /**
     * Returns true only when a row exists for the city and date and its number contains the
     * plate's last character; every other path returns false. When the row is missing, the method
     * starts a fetch but does not wait for it, so only a later call can see the fetched data.
     */
    public static boolean sureTraffic(String date, boolean isSpeak) {
        // When the default locale's country is not CN, no lookup or request is made.
        if (!"CN".equalsIgnoreCase(Locale.getDefault().getCountry())) {
            return false;
        }
        try {
            Context context = ApplicationInstance.getInstance().getApplication();
            String city = getCityType(context, true);
            if (!StringUtil.isEmpty(city)) {
                LimitLineBean bean = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, date);
                if (bean != null) {
                    // An empty number, or one containing the quoted text "null", is treated as no
                    // restriction for that day.
                    if (StringUtil.isEmpty(bean.getNumber()) || bean.getNumber().contains("\"null\"")) {
                        return false;
                    }
                    CarDao carDao = new CarDao();
                    // The first element of the default-car list is used as the car. A plate equal
                    // to the personal_null string counts as no plate, and the method falls through
                    // to false.
                    if (carDao.getDefaultCar().size() > 0) {
                        String mode = carDao.getDefaultCar().get(0).getCar_plates();
                        if (!mode.equals(context.getString(R.string.personal_null))) {
                            // Takes the final character of the trimmed plate, so a plate ending in
                            // "7" gives "7". The match is a plain substring test, so a number
                            // string "2,7" matches. An empty trimmed plate makes substring throw,
                            // and the outer catch turns that into false.
                            String p = mode.trim().substring(mode.trim().length() - 1, mode.trim().length());
                            // A plate ending in a letter is checked as "0".
                            p = !StringUtil.isNumeric(p) ? "0" : p;
                            return bean.getNumber().contains(p);
                        }
                    }
                } else {
                    // A request is made unless the city is marked true in isFirst.
                    if (isFirst.get(city) == null) {
                        getTrafficByCity(context, isSpeak);
                    } else {
                        if (!isFirst.get(city)) {
                            getTrafficByCity(context, isSpeak);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the same substring checks as the override chain in getCityType and reports whether any
     * of them matches, so both lists must change together. Any exception thrown here yields false.
     */
    public static boolean isInTrafficCity(Context context) {
        try{
            String carLocation = CarInfoCache.getCarLocation();
            return  carLocation.contains(context.getString(R.string.jin))
                    || carLocation.contains(context.getString(R.string.ji))
                    || carLocation.contains(context.getString(R.string.chuan))
                    || carLocation.contains(context.getString(R.string.gui))
                    || carLocation.contains(context.getString(R.string.zhe))
                    || carLocation.contains(context.getString(R.string.gan))
                    || carLocation.contains(context.getString(R.string.ganzhou))
                    || carLocation.contains(context.getString(R.string.ganzhou2))
                    || carLocation.contains(context.getString(R.string.tianjin))
                    || carLocation.contains(context.getString(R.string.hu))
                    || carLocation.contains(context.getString(R.string.e))
                    || carLocation.contains(context.getString(R.string.hei))
                    || carLocation.contains(context.getString(R.string.yue))
                    || carLocation.contains("豫H")
                    || carLocation.contains("豫L")
                    || carLocation.contains("豫P")
                    || carLocation.contains("豫E")
                    || carLocation.contains("豫F")
                    || carLocation.contains("豫N")
                    || carLocation.contains("豫M")
                    || carLocation.contains("豫K")
                    || carLocation.contains("豫J")
                    || carLocation.contains("豫C")
                    || carLocation.contains("豫B")
                    || carLocation.contains("豫U")
                    || carLocation.contains("豫Q");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends at most one request per call, and the request type follows which date is missing. The
     * server call is asynchronous, so this method returns before any rows are stored.
     */
    public static void getTrafficByCity(Context context, boolean isSpeek) {
        if (!"CN".equalsIgnoreCase(Locale.getDefault().getCountry())) {
            return;
        }

        try {
            String city = getCityType(context, true);
            // Both the raw city setting and the resolved name must be non-empty before anything is
            // queried or sent.
            if (!"".equals(LibInfoUtil.getCity()) && !"".equals(city)) {
                // "2" when today's data is missing, "1" when only tomorrow's is missing
                String type;
                LimitLineBean bean = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, TimeUtil.getNowTime());
                if (bean == null) {
                    type = "2";
                } else {
                    LimitLineBean bean1 = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, TimeUtil.getTomorrowTime());
                    if (bean1 == null) {
                        type = "1";
                    } else {
                        return;
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", UserInfoCache.getUserID());
                    jsonObject.put("city", city);
                    jsonObject.put("requesttype", type);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The body carries the user id, the resolved city and the request type; the reply
                // is handled in the callback below.
                NetWorkHelper.post("xxv2/q", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.e("限行-onFail", "onFailure");
                    }

                    @Override
                    public void onResponse(Call call, NetResult response) {
                        // Only HTTP 200 moves on to parsing. After that, the application code
                        // inside the body is checked.
                        if (response.getCode() != 200) {
                            LogUtil.e("限行-onFail", "code:" + response.getCode());
                            return;
                        }
                        String body = response.body();
                        LogUtil.e("限行-onSuccess", body);
                        try {
                            int code = NetWorkHelper.code(body);
                            // Only application code 4005 is handled as a data reply. Other codes
                            // are ignored and leave isFirst unchanged.
                            if (code == 4005) {
                                isFirst.put(city, true);
                                JSONObject obj = new JSONObject(body);
                                // The data field is read as a string and then parsed as a JSON
                                // array of day rows.
                                String dataStr = obj.getString("data");
                                JSONArray array = new JSONArray(dataStr);
                                // With an empty array, nothing is stored, nothing is spoken and no
                                // broadcast is sent, although the city is still marked in isFirst.
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        LimitLineBean limitLineBean = new LimitLineBean();
                                        JSONObject object = (JSONObject) array.get(i);
                                        limitLineBean.setCity(object.optString("city", ""));
                                        limitLineBean.setWeek(object.optString("week", ""));
                                        limitLineBean.setDate(object.optString("date", ""));
                                        limitLineBean.setSummary(object.optString("summary", ""));
                                        limitLineBean.setArea(object.optString("area", ""));
                                        limitLineBean.setNumberRule(object.optString("numberrule", ""));
                                        limitLineBean.setNumber(object.optString("number", ""));
                                        // Rows with an empty city are dropped. Other missing
                                        // fields default to empty strings.
                                        if (!TextUtils.isEmpty(limitLineBean.getCity())) {
                                            MIFMDatabase.getMIFMDatabase().limitLineDao().insert(limitLineBean);
                                        }
                                    }
                                    // Passes today's date, but speak() swaps it for tomorrow's
                                    // unless TimeUtil.isBeforeEightPm() is true.
                                    LimitLineBean todayLimit = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, TimeUtil.getNowTime());
                                    if (todayLimit != null) {
                                        // Voice plays only when the caller asked for it, the China
                                        // server check passes, and the voice restriction mode
                                        // setting is on.
                                        if (isSpeek && isTip()) {
                                            if (!StringUtil.isEmpty(todayLimit.getNumber())) {
                                                speak(TimeUtil.getNowTime());
                                            }
                                        }
                                    }
                                    // Sent after every non-empty reply, whether or not anything
                                    // was spoken, so listeners can reread the stored rows.
                                    BroadcastUtil.send(new Intent("roidmi.action.main.update.traffic"));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Plays without a completion listener.
     */
    private static void speak(String date) {
        speak(date, null);
    }

    /**
     * Plays local prompt 3 when the stored row for the resolved city and date lists the plate's
     * last character. Otherwise it does nothing, and the listener is never called. Exceptions are
     * swallowed, so the listener is also skipped on failure.
     */
    public static void speak(String date, MediaPlayer.OnCompletionListener listener) {
        try {
            Context context = ApplicationInstance.getInstance().getApplication();
            String city;
            // From 20:00 on the caller's date is ignored and tomorrow is checked instead.
            if (!TimeUtil.isBeforeEightPm()) {
                date = TimeUtil.getTomorrowTime();
            }
            city = getCityType(context, true);
            // Reads the plate from CarInfoCache, unlike sureTraffic, which reads the CarDao
            // default car.
            String mode = CarInfoCache.getPlateNumber(context);
            if (!mode.equals(context.getString(R.string.personal_null))) {
                LimitLineBean bean = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, date);
                // Uses the same last-character rule as sureTraffic: a plate ending in "3" checks
                // "3", and a trailing letter becomes "0".
                String p = mode.trim().substring(mode.trim().length() - 1, mode.trim().length());
                p = !StringUtil.isNumeric(p) ? "0" : p;
                // No row for the date means no prompt.
                if (bean != null && bean.getNumber().contains(p)) {
                    if (listener == null) {
                        VoiceUtil.getInstance().playLocal(3);
                    } else {
                        VoiceUtil.getInstance().playLocal(3, listener);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when both the China server check and the voice restriction mode setting hold.
     */
    public static boolean isTip() {
        return AreaUtils.isChinaServer() && LibInfoUtil.getCurrentVoiceRestrictionMode();
    }

    /**
     * Starts from the Beijing resource. It switches to the user's city setting, with any "市"
     * removed, when that setting is non-empty. The first matching car-location substring then
     * overrides both, so a location containing "豫C" ends as the luoyang resource whatever the city
     * setting says. With needCityNm the result is passed through MIFMDataManager.getCityNm;
     * otherwise the raw string is returned.
     */
    public static String getCityType(Context context,boolean needCityNm){
        String carLocation = CarInfoCache.getCarLocation();
        String city = context.getString(R.string.beijing);
        if (!LibInfoUtil.getCity().equals("")) {
            city = LibInfoUtil.getCity().replace("市", "");
        }
        // The order of these checks settles ties: a location containing several of the strings
        // resolves to the earliest one in this chain.
        if (carLocation.contains(context.getString(R.string.jin))) {
            city = context.getString(R.string.beijing);
        } else if (carLocation.contains(context.getString(R.string.ji))) {
            city = context.getString(R.string.changchun);
        } else if (carLocation.contains(context.getString(R.string.chuan))) {
            city = context.getString(R.string.chengdu);
        } else if (carLocation.contains(context.getString(R.string.gui))) {
            city = context.getString(R.string.guiyang);
        } else if (carLocation.contains(context.getString(R.string.zhe))) {
            city = context.getString(R.string.hangzhou);
        } else if (carLocation.contains(context.getString(R.string.gan))) {
            city = context.getString(R.string.lanzhou);
        } else if (carLocation.contains(context.getString(R.string.ganzhou))) {
            city = context.getString(R.string.nanchang);
        } else if (carLocation.contains(context.getString(R.string.ganzhou2))) {
            city = context.getString(R.string.nanchang);
        } else if (carLocation.contains(context.getString(R.string.tianjin))) {
            city = context.getString(R.string.tianjing);
        } else if (carLocation.contains(context.getString(R.string.hu))) {
            city = context.getString(R.string.shanghai);
        } else if (carLocation.contains(context.getString(R.string.e))) {
            city = context.getString(R.string.wuhan);
        } else if (carLocation.contains(context.getString(R.string.hei))) {
            city = context.getString(R.string.haerbing);
        } else if (carLocation.contains(context.getString(R.string.yue))) {
            city = context.getString(R.string.shenzhen);
        } else if (carLocation.contains("豫H")) {
            city = context.getString(R.string.jiaozuo);
        } else if (carLocation.contains("豫L")) {
            city = context.getString(R.string.luohe);
        } else if (carLocation.contains("豫P")) {
            city = context.getString(R.string.zhoukou);
        } else if (carLocation.contains("豫E")) {
            city = context.getString(R.string.anyang);
        } else if (carLocation.contains("豫F")) {
            city = context.getString(R.string.hebi);
        } else if (carLocation.contains("豫N")) {
            city = context.getString(R.string.shangqiu);
        } else if (carLocation.contains("豫M")) {
            city = context.getString(R.string.sanmenxia);
        } else if (carLocation.contains("豫K")) {
            city = context.getString(R.string.xuchang);
        } else if (carLocation.contains("豫J")) {
            city = context.getString(R.string.puyang);
        } else if (carLocation.contains("豫C")) {
            city = context.getString(R.string.luoyang);
        } else if (carLocation.contains("豫B")) {
            city = context.getString(R.string.kaifeng);
        } else if (carLocation.contains("豫U")) {
            city = context.getString(R.string.jiyuan);
        } else if (carLocation.contains("豫Q")) {
            city = context.getString(R.string.zhumadian);
        }
        // sureTraffic, getTrafficByCity and speak all pass true, so the isFirst keys and the
        // database lookups use the converted name.
        if (needCityNm) {
            return MIFMDataManager.getInstance().getCityNm(city);
        } else {
            return city;
        }

    }
}
