/*
 * Handles the response to the update check started by UpdateHelper.getUpdateInfo and reduces each
 * outcome to one broadcast: YES when the server offers a version newer than the installed one,
 * TIMEOUT when the request timed out, NO otherwise. On YES the parsed ApkBean stays in
 * UpdateHelper.mUpdateInfo for the later ignore, download and install steps.
 */
package com.talletix.mifm.update;

import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.util.InfoUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;

/**
 * UpdateCheckCallBack
 * (APK 更新)
 */

class UpdateCheckCallBack implements OkHttpCallBack {

    @Override
    public void onResponse(Call call, NetResult result) {
        if (result.getCode() == 200) {
            String responseStr = result.body();
            LogUtil.e("APK更新-onSuccess", responseStr);
            try {
                if (NetWorkHelper.code(responseStr) == 200) {
                    ApkBean bean = NetWorkHelper.getData(responseStr, ApkBean.class);
                    if (bean != null) {
                        // Stored before the version check, so even an offer that is not newer
                        // replaces the shared update info.
                        UpdateHelper.mUpdateInfo = bean;
                        if (UpdateHelper.isUpdate(UpdateHelper.mUpdateInfo.appVersion)) {
                            if (UpdateHelper.mUpdateInfo.forceUpdate == 1) {
                                // Recording the forced version lets UpdateHelper.isForceUpdate
                                // keep returning true until the installed version catches up.
                                InfoUtil.setForceUpdate(UpdateHelper.mUpdateInfo.appVersion);
                            }
                            BroadcastUtil.send(UpdateHelper.UPDATE_ACTION_YES);
                            return;
                        }
                    }
                }
                BroadcastUtil.send(UpdateHelper.UPDATE_ACTION_NO);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e("APK更新-onFail", "code:" + result.getCode());
            BroadcastUtil.send(UpdateHelper.UPDATE_ACTION_NO);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("APK更新-onFail", "onFailure");
        if (e instanceof SocketTimeoutException) {
            BroadcastUtil.send(UpdateHelper.UPDATE_ACTION_TIMEOUT);
        } else {
            BroadcastUtil.send(UpdateHelper.UPDATE_ACTION_NO);
        }
    }
}
