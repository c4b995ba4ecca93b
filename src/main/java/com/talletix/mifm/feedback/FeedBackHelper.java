/*
 * Static helpers that post JSON requests, each carrying the cached user id, through NetWorkHelper
 * and store the results through FBType and FeedBackDao. updateFeedBackType and getFeedBack refresh
 * the type list and the feedback records when the response body's code is 4005. seedFeedBack
 * submits a new entry and reports back with FeedBackActivity's SEND_SUCCESS or SEND_FAIL codes;
 * ackFeedBack sends a request without a callback. Results reach the screens only as messages on
 * the handler passed in (103 after a refresh), so the screens re-read the local store instead of
 * receiving data directly.
 */
package com.talletix.mifm.feedback;

import android.os.Handler;
import android.util.SparseArray;

import com.talletix.mifm.feedback.dao.FBType;
import com.talletix.mifm.feedback.dao.FeedBackDao;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈网络请求接口
 */
public class FeedBackHelper {

    /**
     * Paths handed to NetWorkHelper.post, one per request kind.
     */
    private static final String URL_FB_SEND = "app/v1/fb/i";
    private static final String URL_FB_GET = "app/v1/fb/q";
    private static final String URL_FB_ACK = "app/v1/fb/c";

    private static final String URL_FB_GET_TYPE = "app/v1/fb/s";


    /**
     * 更新反馈分类
     */
    public static void updateFeedBackType() {
        // If building the body fails, no request is made and the stored types stay unchanged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        NetWorkHelper.post(URL_FB_GET_TYPE, jsonObject, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("updateFeedBackType", "onFail");
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                // A non-200 HTTP status is only logged; the stored types are left as they were.
                if (result.getCode() != 200) {
                    LogUtil.e("updateFeedBackType", "onFail" + " code:" + result.getCode());
                    return;
                }
                String str = result.body();
                LogUtil.e("updateFeedBackType-onSuccess", str);
                try {
                    // Only a body whose NetWorkHelper.code is 4005 is parsed. Any other value, or
                    // a parse exception, leaves FBType untouched.
                    if (NetWorkHelper.code(str) == 4005) {
                        JSONObject json = new JSONObject(str);
                        // The data field holds the array as a string, so it is read with getString
                        // and parsed a second time.
                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        // An empty array keeps the existing types rather than clearing them.
                        if (jsonArray.length() > 0) {
                            SparseArray<String> types = new SparseArray<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                // Keyed by sb_code, so a repeated code keeps the last description:
                                // entries (2, a) and (2, b) produce the single pair 2 → b.
                                types.put(job.getInt("sb_code"), job.getString("sb_desc"));
                            }
                            FBType.update(types);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取最新的反馈信息
     */
    public static void getFeedBack(final Handler mHandler) {
        // With no user id, the method returns without a request or any message, so the caller is
        // never notified.
        if (StringUtil.isEmpty(UserInfoCache.getUserID())) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
        } catch (Exception e) {
            // SEND_FAIL has the value 2, which the list and detail handlers do not act on.
            mHandler.sendEmptyMessage(FeedBackActivity.SEND_FAIL);
            return;
        }
        NetWorkHelper.post(URL_FB_GET, jsonObject, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no message is sent, so the screens keep
                // showing local data.
                LogUtil.e("getFeedBack", "onFail");
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() != 200) {
                    LogUtil.e("getFeedBack-onFail", "code:" + result.getCode());
                    return;
                }
                String str = result.body();
                LogUtil.e("getFeedBack-onSuccess", str);
                try {
                    if (NetWorkHelper.code(str) == 4005) {
                        JSONObject json = new JSONObject(str);
                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        // An empty data array sends no 103, so the screens are not reloaded.
                        if (jsonArray.length() > 0) {
                            List<FeedBack> feedBacks = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                FeedBack feedBack = new FeedBack();
                                feedBack.setId(job.getLong("id"));
                                // subjectid maps to the code, suggestion to the question and
                                // feedback to the answer. A missing field throws, and because
                                // saving happens after the loop, one bad entry aborts the whole
                                // batch.
                                feedBack.setCode(job.getInt("subjectid"));
                                feedBack.setQuestion(job.getString("suggestion"));
                                feedBack.setAnswer(job.getString("feedback"));
                                feedBacks.add(feedBack);
                            }
                            if (!feedBacks.isEmpty()) {
                                FeedBackDao.updateFeedBack(feedBacks);
                                // The null check protects callers that pass no handler.
                                if (mHandler != null) {
                                    // 103 tells the list and detail screens to re-read
                                    // FeedBackDao.
                                    mHandler.sendEmptyMessage(103);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送意见反馈数据
     *
     * @param code 反馈类型
     * @param s    反馈内容
     */
    static void seedFeedBack(final Handler mHandler, final int code, final String s) {
        // The body carries the user id, the type code and the text; a failure here still posts
        // SEND_FAIL so the caller's button is re-enabled.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
            jsonObject.put("subjectid", code);
            jsonObject.put("suggestion", s);
        } catch (Exception e) {
            mHandler.sendEmptyMessage(FeedBackActivity.SEND_FAIL);
            return;
        }

        NetWorkHelper.post(URL_FB_SEND, jsonObject, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("seedFeedBack-onFail", "onFailure");
                // Every path through this method posts exactly one message: SUCCESS after a 4000
                // code is saved, FAIL in all other cases.
                mHandler.sendEmptyMessage(FeedBackActivity.SEND_FAIL);
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() != 200) {
                    LogUtil.e("seedFeedBack-onFail", "code:" + result.getCode());
                    mHandler.sendEmptyMessage(FeedBackActivity.SEND_FAIL);
                    return;
                }
                String str = result.body();
                LogUtil.e("seedFeedBack-onSuccess", str);
                try {
                    // A send counts as successful only with code 4000, unlike the 4005 that the
                    // two queries check.
                    if (NetWorkHelper.code(str) == 4000) {
                        JSONObject json = new JSONObject(str);
                        json = new JSONObject(json.getString("data"));

                        FeedBack feedBack = new FeedBack();
                        // The returned id arrives as a string and is parsed to a long. A
                        // non-numeric value throws, is caught, and ends in SEND_FAIL.
                        feedBack.setId(Long.parseLong(json.getString("id")));
                        // The saved record uses the local text and code; it has no answer until a
                        // later getFeedBack stores one.
                        feedBack.setQuestion(s);
                        feedBack.setCode(code);
                        FeedBackDao.saveFeedBack(feedBack);

                        mHandler.sendEmptyMessage(FeedBackActivity.SEND_SUCCESS);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for any other code and after any parse exception.
                mHandler.sendEmptyMessage(FeedBackActivity.SEND_FAIL);
            }
        });
    }

    public static void ackFeedBack(long id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
            jsonObject.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // No callback is passed, so the outcome is never reported to the caller.
        NetWorkHelper.post(URL_FB_ACK, jsonObject, null);
    }

    /**
     * Delegates directly to FeedBackDao.isRead.
     */
    public static boolean getIsRead() {
        return FeedBackDao.isRead();
    }
}
