/*
 * Runs the app's self-update flow. getUpdateInfo asks the server for the latest version,
 * UpdateCheckCallBack stores the answer in mUpdateInfo and broadcasts the result, then
 * downLoadUpdateAPK fetches the package in the background and broadcasts progress and completion,
 * which UpdateAppReceiver turns into Handler messages. Downloaded packages are recorded per
 * version in UpdateApkDao so hasDownloadAPK can find them again. ignoreUpdate, isIgnoreUpdate and
 * downLoadUpdateAPK all read mUpdateInfo, so they only make sense after a check has filled it.
 */
package com.talletix.mifm.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talletix.mifm.database.UpdateApkDao;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.BroadcastUtil;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderCallBack;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderTask;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.util.InfoUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * APK 更新相关操作
 */

public class UpdateHelper {

    private static final String PATH_SAVE_APK = FileUtil.getBasePath() + "download";
    //最新版本的更新信息
    public static ApkBean mUpdateInfo = new ApkBean();

    public static final String UPDATE_ACTION_YES = "com.roidmi.mifm.updatestate.yes";
    public static final String UPDATE_ACTION_NO = "com.roidmi.mifm.updatestate.no";
    public static final String UPDATE_ACTION_TIMEOUT = "com.roidmi.mifm.updatestate.timeout";
    public static final String UPDATE_ACTION_DOWNLOADING = "com.roidmi.mifm.updatestate.downloading";
    public static final String UPDATE_ACTION_DOWNLOAD_SUCCESS = "com.roidmi.mifm.updatestate.downloadsuccess";
    public static final String UPDATE_ACTION_DOWNLOAD_FAIL = "com.roidmi.mifm.updatestate.downloadfail";

    /**
     * Handler message codes: the values in the twenties report the check result and the ones in
     * the tens report the download; UpdateAppReceiver maps each action to one of them.
     */
    public static final int UPDATE_STATE_YES = 20;
    public static final int UPDATE_STATE_NO = 21;
    public static final int UPDATE_STATE_TIMEOUT = 22;

    public static final int UPDATE_DOWNLOADING = 12;
    public static final int UPDATE_DOWNLOAD_SUCCESS = 11;
    public static final int UPDATE_DOWNLOAD_FAIL = 10;

    /**
     * 获取更新信息
     */
    public static void getUpdateInfo(final Context context) {
        // The request body is empty and context is not used; the outcome arrives only as a
        // broadcast.
        NetWorkHelper.post(NetWorkHelper.URL_UPDATE_APP, new JSONObject(), new UpdateCheckCallBack());
    }

    /**
     * 是否需要强制升级，下载
     */
    public static boolean isForceUpdate() {
        // A forced version recorded by UpdateCheckCallBack stays in force only while it is still
        // newer than the installed version, so installing it ends the forced state without
        // clearing the stored value.
        return !StringUtil.isEmpty(InfoUtil.getForceUpdate()) && isUpdate(InfoUtil.getForceUpdate());
    }

    /**
     * 忽略本次升级
     */
    public static void ignoreUpdate() {
        InfoUtil.setIgnoreUpdate(mUpdateInfo.appVersion);
    }

    /**
     * 是否忽略本次升级
     */
    public static boolean isIgnoreUpdate() {
        return InfoUtil.getIgnoreUpdate().equals(mUpdateInfo.appVersion);
    }

    /**
     * 下载APK
     */
    public static void downLoadUpdateAPK() {
        DownLoaderTask downLoaderTask = new DownLoaderTask(ApplicationInstance.getInstance().getApplication(), mUpdateInfo.url,
                PATH_SAVE_APK, new DownLoaderCallBack() {
            @Override
            public void onSuccess(String path) {
                File apk = new File(path);

                UpdateApkDao dao = new UpdateApkDao();
                dao.saveApk(mUpdateInfo.appVersion, apk.getPath(), apk.length(), mUpdateInfo.forceUpdate);

                Intent intent = new Intent(UPDATE_ACTION_DOWNLOAD_SUCCESS);
                intent.putExtra("apk", apk);
                //发送广播
                BroadcastUtil.send(intent);
            }

            @Override
            public void onProgress(int progress) {
                Intent intent = new Intent(UPDATE_ACTION_DOWNLOADING);
                intent.putExtra("progress", progress);
                BroadcastUtil.send(intent);
            }

            @Override
            public void onFail(String error) {
                if (!StringUtil.isEmpty(error)) {
                    ToastManager.getInstance().show(error);
                }
                BroadcastUtil.send(UPDATE_ACTION_DOWNLOAD_FAIL);
            }
        });
        // The file is named after the offered version, and the path handed to onSuccess is what
        // gets stored for hasDownloadAPK.
        downLoaderTask.setFileName(mUpdateInfo.appVersion);
        downLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 用于查询更新包是否已下载
     */
    public static File hasDownloadAPK(ApkBean bean) {
        UpdateApkDao dao = new UpdateApkDao();
        Map<String, String> result = dao.getApk(bean.appVersion);

        // Only a record with exactly two entries counts. The file must still exist, be a regular
        // file and match the stored size in bytes, so a file whose size has changed yields null.
        if (result.size() == 2) {
            String path = result.get("path_apk");
            if (StringUtil.isEmpty(path)) {
                return null;
            }
            File apk = new File(path);

            String length = result.get("size_apk");
            if (apk.exists() && apk.isFile() && !StringUtil.isEmpty(length)
                    && apk.length() == Long.parseLong(length)) {
                return apk;
            }
        }
        return null;
    }

    /**
     * 安装APK
     */
    public static void installAPK(File apk) {
        ApplicationInstance.getInstance().installAPK(apk);
    }

    static boolean isUpdate(String cloud_version) {
        try {
            if (!StringUtil.isEmpty(cloud_version)) {
                String[] cloud = cloud_version.split("\\.");
                String[] local = ApplicationInstance.getInstance().getVersionName().split("\\.");
                // More dot-separated parts wins outright: "1.2.3" against an installed "1.2"
                // counts as an update whatever the digits, and "1.2" against "1.2.3" does not.
                if (cloud.length > local.length) {
                    return true;
                } else if (cloud.length < local.length) {
                    return false;
                }
                // With equal part counts the parts are compared as numbers from the left: "1.10.0"
                // against "1.9.5" is newer because 10 > 9. Equal versions fall through to false,
                // and a non-numeric part throws and also yields false.
                for (int i = 0; i < cloud.length; i++) {
                    if (Integer.parseInt(cloud[i]) > Integer.parseInt(local[i])) {
                        return true;
                    } else if (Integer.parseInt(cloud[i]) < Integer.parseInt(local[i])) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
