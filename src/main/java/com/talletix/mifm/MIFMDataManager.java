package com.talletix.mifm;

import android.os.Build;

import com.talletix.mifm.bean.UserBean;
import com.talletix.mifm.feedback.FeedBackHelper;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder; getInstance creates it lazily on first use.
 */
public class MIFMDataManager {
    private static MIFMDataManager mManager;

    public static MIFMDataManager getInstance() {
        if (mManager == null) {
            mManager = new MIFMDataManager();
        }
        return mManager;
    }

    /**
     * Always replaces the current instance, even if one already exists.
     */
    static void initMiFM() {
        mManager = new MIFMDataManager();
    }

    /**
     * Refreshes feedback types, then fetches the profile, then uploads device info. The two user
     * requests return early when no token is stored, so before login only the feedback step runs.
     */
    public void getDataFromWeb() {
        /*FeedBack */
        FeedBackHelper.updateFeedBackType();
        getUserInfo();
        updateUserInfo();
    }

    private void getUserInfo() {
        // The profile request needs a token but, unlike updateUserInfo, does not check for a null
        // user id.
        if (StringUtil.isEmpty(NetInfoUtil.getToken())) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserInfoCache.getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the parameters fails, no request is sent.
            return;
        }
        NetWorkHelper.post("app/user/userInfo", param, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, NetResult netResult) {
                // Two checks must pass: the HTTP status here and the code inside the body below.
                // Failures and other statuses are dropped without logging.
                if (netResult.getCode() == 200) {
                    LogUtil.e("基础资料", "onSuccess:" + netResult.body());
                    try {
                        NetWorkHelper.code(netResult.body());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NetResponseBean responseBean = BeanUtil.toBean(netResult.body(), NetResponseBean.class);
                    if (null != responseBean && responseBean.getCode() == 200) {
                        UserBean userBean = NetWorkHelper.getData(netResult.body(), UserBean.class);
                        if (null != userBean) {
                            // Only non-empty fields overwrite the cache, so a blank value from the
                            // server keeps the cached one.
                            if (!StringUtil.isEmpty(userBean.getNickName())) {
                                UserInfoCache.setUserNick(userBean.getNickName());
                            }
                            if (!StringUtil.isEmpty(userBean.getPhone())) {
                                UserInfoCache.setPhone(userBean.getPhone());
                            }
                            if (!StringUtil.isEmpty(userBean.getEmail())) {
                                UserInfoCache.setEmail(userBean.getEmail());
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateUserInfo() {
        // Device info is sent only when both a user id and a token are present.
        if (UserInfoCache.getUserID() == null || StringUtil.isEmpty(NetInfoUtil.getToken())) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserInfoCache.getUserID());
            param.put("appVersion", ApplicationInstance.getInstance().getVersionName());
            param.put("countryId", AreaUtils.getSelectId());
            // The platform is sent as a fixed 1.
            param.put("os", 1);
            param.put("osVersion", Build.VERSION.RELEASE);
            param.put("phoneBrand", Build.BRAND);
            param.put("phoneModel", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        LogUtil.e("上传设备信息", param.toString());
        NetWorkHelper.post("/app/user/save", param, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("上传设备信息", "onFailure");
            }

            @Override
            public void onResponse(Call call, NetResult netResult) {
                if (netResult.getCode() == 200) {
                    String body = netResult.body();
                    try {
                        NetWorkHelper.code(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e("上传设备信息", "onSuccess:" + body);
                } else {
                    LogUtil.e("上传设备信息", "code:" + netResult.getCode());
                }
            }
        });
    }
}
