/*
 * Fetches pending push messages for the current user from the server, saves the ones that have not
 * yet expired in the local push message store, and notifies a registered Handler once a batch has
 * been processed. The request carries the highest message id stored so far, and every message
 * processed can raise that stored id. The Handler is static and shared by all callers, so it must
 * be set before the response arrives and cleared when its owner goes away.
 */
package com.talletix.mifm.push;

import android.os.Handler;

import com.talletix.mifm.database.PushMessageDao;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.util.InfoUtil;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {

    public static final String TAG = "PushManager";
    private static PushManager manager;

    /**
     * Read when the response arrives, not when the request is sent, so clearing it in between
     * suppresses the notification.
     */
    private static Handler mHandler;
    public static void setHandler(Handler handler) {
        mHandler = handler;
    }
    public static void clearHandler() {
        mHandler = null;
    }

    public static PushManager getInstance() {
        if (manager == null) {
            manager = new PushManager();
        }
        return manager;
    }

    public void getPushMsg(){
        final JSONObject json = new JSONObject();
        try {
            json.put("type", "NEWS");
            json.put("uid", UserInfoCache.getUserID());
            // The stored highest message id goes out as requesttime, and the response loop below
            // raises it, so later calls send a larger value.
            json.put("requesttime", InfoUtil.getPushLast());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetWorkHelper.post("app/ad/q", json, new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() == 200) {
                    String responseStr = result.body();
                    LogUtil.e("PushMsg-onSuccess", responseStr);
                    try {
                        // Two checks must pass: HTTP status 200 above, then a body-level code of
                        // 5000 read by NetWorkHelper.code; any other body code drops the response
                        // without logging.
                        if (NetWorkHelper.code(responseStr) == 5000) {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            if (jsonObject.has("data")) {
                                JSONArray array = new JSONArray(jsonObject.getString("data"));
                                if (array.length() > 0) {
                                    PushMessageDao dao = new PushMessageDao();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject message = array.getJSONObject(i);

                                        PushInfo info = new PushInfo();
                                        info.setMessageId(message.optLong("id"));
                                        info.setTitle(message.optString("push_title"));
                                        info.setDescription(message.optString("push_content"));
                                        if (!info.isEmpty()) {
                                            // Keeps only the maximum: with 40 stored and ids 41,
                                            // 45, 43 in the array, the stored value ends at 45.
                                            // Messages for which isEmpty is true neither raise it
                                            // nor get saved.
                                            if (info.getMessageId() > InfoUtil.getPushLast()) {
                                                InfoUtil.setPushLast(info.getMessageId());
                                            }
                                            long endTime = message.optLong("push_timeout");
                                            // push_timeout is in seconds, hence the multiplication
                                            // by 1000 before comparing with the millisecond clock;
                                            // expired messages still advance the stored id but are
                                            // not saved.
                                            if ((endTime * 1000) > System.currentTimeMillis()) {
                                                info.setType(PushInfo.PUSH_ADVERTISING);
                                                // getString throws when push_url is missing, which
                                                // jumps to the catch below and skips the remaining
                                                // messages and the Handler notification.
                                                info.setUrl(message.getString("push_url"));
                                                info.setPush_time(message.optLong("push_time"));
                                                info.setPush_timeout(endTime);
                                                dao.savePushMessage(info);
                                            }
                                        }
                                    }
                                    // Sent once per non-empty array, even when every message was
                                    // empty or expired and nothing was saved.
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(PushInfo.PUSH_ADVERTISING);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("PushMsg-onFail", "code:" + result.getCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("PushMsg", "onFailure");
            }
        });
    }
}
