/*
 * Fetches three short music lists from a remote catalogue, caches each one as raw JSON array text
 * in shared preferences, and sends a broadcast after each update. getBriefs starts one GET per
 * list through getMusicInfo, which adds page and size parameters before handing the URL to
 * NetWorkHelper. Each response callback checks the HTTP code, the body's state field and the list
 * length before calling the matching setter. That setter stores the text and sends the update
 * action. Readers later pull the stored strings through the getters, which all go through one
 * lazily cached SharedPreferences instance.
 */
package com.talletix.mifm.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicManager {
    public static final String MSG = "msg";
    public static final String STATE = "state";
    public static final String LIST = "list";
    public static final String TOTAL = "total";
    /**
     * The mifm.music system property can override the base host. Because category/mobile/ is
     * appended directly, an override needs its own trailing slash.
     */
    public static final String URL_HEAD = System.getProperty("mifm.music", "http://v2.fm.duokanbox.com/") + "category/mobile/";
    public static final String URL_MI_MUSIC_RECOMMEND = URL_HEAD + "recommend";
    public static final String URL_MI_MUSIC_LIST = URL_HEAD + "list";
    /**
     * Unlike the other endpoints, this one is a fixed host that the property override does not
     * change.
     */
    public static final String URL_MI_MUSIC_PLAY = "http://app.fm.duokanbox.com/detail/";
    public static final String URL_MI_MUSIC_FM = URL_HEAD + "fm";
    /**
     * Every brief request asks for page 1 with 3 items. A response is cached only when it holds
     * exactly BRIEF_SIZE entries, so a list of 2 or 4 is dropped.
     */
    private static final int BRIEF_PAGE = 1;
    private static final int BRIEF_SIZE = 3;
    /**
     * Filled on first use by getSP and reused after that.
     */
    private static SharedPreferences mSharedPreferences;

    public static void getBriefs() {
        getMusicInfo(new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult response) {
                // A non-200 reply is logged and leaves the previously cached list in place.
                if (response.getCode() != 200) {
                    Log.e("音乐-onFail", "code:" + response.getCode());
                    return;
                }
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A missing state reads as -1, so it falls into the error branch like any
                    // value other than 1.
                    int state = jsonObject.optInt(STATE, -1);
                    if (1 == state) {
                        // Throws JSONException when list is absent or not an array. The catch
                        // below prints it, and nothing is stored.
                        JSONArray data = jsonObject.getJSONArray(LIST);
                        if (data.length() == BRIEF_SIZE) {
                            MusicManager.setRecommendMusic(data.toString());
                        }
                    } else {
                        // optString with a null fallback gives null only when msg is missing, so
                        // an absent message is not logged.
                        if (null != jsonObject.optString(MSG, null)) {
                            LogUtil.e("音乐-msg", jsonObject.optString(MSG, null));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport failures are ignored, so the cache keeps its older value.
            @Override
            public void onFailure(Call call, IOException e) {

            }
        }, URL_MI_MUSIC_RECOMMEND, BRIEF_PAGE, BRIEF_SIZE);
        // Same checks as the recommend request, but the result is stored under the list key.
        getMusicInfo(new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult response) {
                if (response.getCode() != 200) {
                    Log.e("音乐-onFail", "code:" + response.getCode());
                    return;
                }
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int state = jsonObject.optInt(STATE, -1);
                    if (1 == state) {
                        JSONArray data = jsonObject.getJSONArray(LIST);
                        if (data.length() == BRIEF_SIZE) {
                            MusicManager.setListMusic(data.toString());
                        }
                    } else {
                        if (null != jsonObject.optString(MSG, null)) {
                            LogUtil.e("音乐-msg", jsonObject.optString(MSG, null));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        }, URL_MI_MUSIC_LIST, BRIEF_PAGE, BRIEF_SIZE);
        // Same checks again, with the result stored under the fm key.
        getMusicInfo(new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult response) {
                if (response.getCode() != 200) {
                    Log.e("音乐-onFail", "code:" + response.getCode());
                    return;
                }
                String body = response.body();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int state = jsonObject.optInt(STATE, -1);
                    if (1 == state) {
                        JSONArray data = jsonObject.getJSONArray(LIST);
                        if (data.length() == BRIEF_SIZE) {
                            MusicManager.setFMMusic(data.toString());
                        }
                    } else {
                        if (null != jsonObject.optString(MSG, null)) {
                            LogUtil.e("音乐-msg", jsonObject.optString(MSG, null));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        }, URL_MI_MUSIC_FM, BRIEF_PAGE, BRIEF_SIZE);
    }

    public static void getMusicInfo(final OkHttpCallBack callBack, final String url, final int page, final int size) {
        // For page 1 and size 3 this gives ?pn=1&size=3. The base url is expected to carry no
        // query string of its own, since a second question mark would be appended as is.
        String urlParams = "?pn=" + page + "&size=" + size;
        getMusicInfo(callBack, url + urlParams);
    }

    public static void getMusicInfo(final OkHttpCallBack callBack, final String url) {
        NetWorkHelper.get(false, url, callBack);
    }

    private static SharedPreferences getSP() {
        // The instance is fetched once and then kept in the static field.
        if (null == mSharedPreferences) {
            mSharedPreferences = SharedPreferencesManager.getSharedPreferences();
        }
        return mSharedPreferences;
    }

    public static String getRecommendMusic() {
        // Returns null until setRecommendMusic has stored a value. Callers get the raw JSON array
        // text and parse it themselves.
        return getSP().getString("recommend", null);
    }

    public static void setRecommendMusic(String msg) {
        getSP().edit().putString("recommend", msg).apply();
        // All three setters send the same action, so the action alone does not say which list
        // changed.
        BroadcastUtil.send("roidmi.action.main.update.music");
    }

    public static String getListMusic() {
        // Null when nothing has been cached yet.
        return getSP().getString("list", null);
    }

    public static void setListMusic(String msg) {
        getSP().edit().putString("list", msg).apply();
        BroadcastUtil.send("roidmi.action.main.update.music");
    }

    public static String getFMMusic() {
        return getSP().getString("fm", null);
    }

    public static void setFMMusic(String msg) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a receiver calling getFMMusic after the broadcast sees the new value.
        getSP().edit().putString("fm", msg).apply();
        BroadcastUtil.send("roidmi.action.main.update.music");
    }

}
