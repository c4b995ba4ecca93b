/*
 * Drives the network side of a firmware update and the hand-off to a local update screen.
 * getUpdate posts the device model to the server, compares the latest firmware against the current
 * version, and reports the result through UIManager.onDataGet. It also records an error code in a
 * shared static field for callers to read afterwards. downLoadOTA fetches the image into
 * PATH_SAVE_FIRMWARE, optionally unzips it, and reports success, failure or progress through
 * UIManager. localUpdate opens FirmwareListDialog and starts the given activity class with the
 * chosen source, type and path as intent extras.
 */
package com.talletix.mifm.lib.base.firmware;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.R;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_util.BeanUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderCallBack;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderTask;
import com.talletix.mifm.lib.net.NetResponseBean;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;

import org.json.JSONObject;

public class FirmwareUpdate implements Constant {

    /**
     * Static and shared by every caller; getUpdate resets it, so getErrorCode only reflects the
     * most recent request.
     */
    private static int errorCode;

    public static int getErrorCode() {
        return errorCode;
    }

    //针对不同设备获取固件信息
    public static void getUpdate(final int type, String productId, String nowVersion,
                                 final FirmwareUpdateCallBack callBack) {
        // Cleared first so that a code left by an earlier request is not reported for this one.
        errorCode = 0;
        if (StringUtil.isEmpty(nowVersion) || StringUtil.isEmpty(productId)) {
            // Missing version or product id is reported as an error without any network call.
            UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_ERROR, null);
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("deviceModel", productId);
        } catch (Exception ignored) {
            return;
        }
        LogUtil.e("FirmwareUpdate:" + type, data.toString());
        // Every outcome of the request ends in exactly one UIManager.onDataGet call for this type,
        // except the success path, which also calls callBack.onMessage before reporting YES.
        NetWorkHelper.post("app/device/firmware/latest", data, new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                // An HTTP status other than 200 is treated as an error before the body is parsed.
                if (result.getCode() != 200) {
                    LogUtil.e("FirmwareUpdate:" + type, "code:" + result.getCode());
                    UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_ERROR, null);
                    return;
                }
                LogUtil.e("FirmwareUpdate:" + type, "onSuccess:" + result.body());
                try {
                    // The body is parsed twice: once into the generic envelope to read its code,
                    // and again through NetWorkHelper.getData to get the FirmwareInfo payload.
                    NetResponseBean netResponseBean = BeanUtil.toBean(result.body(), NetResponseBean.class);
                    if (netResponseBean == null) {
                        UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_NO, null);
                        return;
                    }
                    if (netResponseBean.getCode() == 200) {
                        FirmwareInfo firmwareInfo = NetWorkHelper.getData(result.body(), FirmwareInfo.class);
                        // YES only when the info parses and isUpdateInfo accepts the current
                        // version; otherwise NO, and the callback is not invoked.
                        if (firmwareInfo != null && firmwareInfo.isUpdateInfo(nowVersion)) {
                            callBack.onMessage(firmwareInfo);
                            UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_YES, null);
                            return;
                        } else {
                            UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_NO, null);
                            return;
                        }
                    } else if (netResponseBean.getCode() == 500) {
                        // Server codes 500 and 1001 map to distinct error codes; any other code,
                        // or a parse exception, falls through to the ERROR report below with
                        // errorCode left at 0.
                        errorCode = FIRMWARE_ERROR_CODE1;
                    } else if (netResponseBean.getCode() == 1001) {
                        errorCode = FIRMWARE_ERROR_CODE2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_ERROR, null);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("FirmwareUpdate:" + type, "onFailure");
                // Only a socket timeout gets its own error code; other I/O failures report ERROR
                // with errorCode 0.
                if (e instanceof SocketTimeoutException) {
                    errorCode = FIRMWARE_ERROR_CODE3;
                }
                UIManager.getInstance().onDataGet(type, UPDATE_FIRMWARE_ERROR, null);
            }
        });
    }


    public interface FirmwareUpdateCallBack {
        void onMessage(FirmwareInfo firmwareInfo);
    }

    //下载升级固件文件
    static boolean downLoadOTA(Context context, final int type,final boolean isZip, String downUrl) {
        // When no network is available, the method only shows a toast and returns false, and no
        // callback fires.
        if (PhoneState.isNetworkUsed(context)) {
            // The callback reports download failure and unzip failure both as OTA_FAIL through
            // onOTAChange, while a completed download reaches onDataGet as
            // UPDATE_DOWNLOAD_SUCCESS.
            DownLoaderTask task = new DownLoaderTask(context, downUrl, PATH_SAVE_FIRMWARE, new DownLoaderCallBack() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.e("下载固件:" + type, "成功");

                    if (isZip) {
                        try {
                            // Unpacks into a per-type subfolder, for example
                            // PATH_SAVE_FIRMWARE/1001/ for type 1001.
                            Unzip(s, PATH_SAVE_FIRMWARE + "/" + type + "/");
                        } catch (RuntimeException e) {
                            LogUtil.e("下载固件:" + type, "解压失败");
                            UIManager.getInstance().onOTAChange(OTA_FAIL);
                            return;
                        }
                    }

                    UIManager.getInstance().onDataGet(type, UPDATE_DOWNLOAD_SUCCESS, null);
                }

                @Override
                public void onFail(String error) {
                    LogUtil.e("下载固件:" + type, "失败");
                    UIManager.getInstance().onOTAChange(OTA_FAIL);
                }

                @Override
                public void onProgress(int progress) {
                    LogUtil.e("下载固件:" + type, String.valueOf(progress));
                    UIManager.getInstance().onUpdateProgress(progress);
                }
            });
            if (isZip) {
                // A zip download is saved as the type followed by "zip" with no dot, for example
                // "1001zip", and a plain image as "1001".
                task.setFileName(type + "zip");
            } else {
                task.setFileName(String.valueOf(type));
            }
            // Uses the shared thread pool so the download does not queue behind other AsyncTasks
            // on the serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // True means only that the download was started; its outcome arrives later through the
            // callback.
            return true;
        } else {
            ToastManager.getInstance().show(context, context.getString(R.string.Net_not_connected));
            return false;
        }
    }

    //zip解压
    public static void Unzip(String zipFile, String targetDir) {
        // targetDir is concatenated directly with entry names, so callers pass it with a trailing
        // separator, as downLoadOTA does.
        try {
            File zipFile2 = new File(targetDir);
            if (zipFile2.isDirectory()) {
                File[] files = zipFile2.listFiles();
                if (files != null)
                    for (File file : files) {
                        // Existing files are only marked for deletion when the VM exits; they are
                        // not removed before extraction.
                        file.deleteOnExit();
                    }
            }
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zi = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zi.getNextEntry()) != null) {
                try {
                    int BUFF_SIZE = 4096;
                    byte[] buffer = new byte[BUFF_SIZE];
                    String fileName = entry.getName();
                    fileName = targetDir + fileName;
                    File file = new File(fileName);
                    // 跳过解压到目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
                        // For example an entry "../x" resolves outside targetDir and is skipped,
                        // and because a separator is appended to the prefix, an entry resolving to
                        // targetDir itself is skipped too.
                        continue;
                    }
                    String parentPath = file.getParent();
                    // Entries with no parent path, or whose parent directory cannot be created,
                    // are skipped rather than failing the whole archive.
                    if (parentPath == null)
                        continue;
                    File parent = new File(parentPath);
                    if (!parent.exists() || !parent.isDirectory()) {
                        boolean flag = parent.mkdirs();
                        if (!flag)
                            continue;
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, BUFF_SIZE);
                    int size;
                    // Each call reads only the current entry's data, up to 4096 bytes at a time,
                    // until that entry ends.
                    while ((size = zi.read(buffer, 0, BUFF_SIZE)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure on an entry aborts the whole extraction; the outer catch wraps
                    // it in a RuntimeException, which downLoadOTA turns into OTA_FAIL.
                    throw e;
                }
            }
            zi.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static void localUpdate(int type, BaseActivity activity, Class<?> cls) {
        // The dialog is created and shown at once; nothing happens until the user picks an item.
        new FirmwareListDialog(type, activity, new FirmwareListDialog.OTASelectListener() {
            @Override
            public void select(int source, int otaType, String path) {
                Intent intent = new Intent();
                // These extra keys, including the spelling "ota_soure", must match what
                // FirmwareUpdateActivity.initView reads.
                intent.putExtra("ota_soure", source);
                intent.putExtra("ota_type", otaType);
                if (source == SOURCE_TYPE_SD) {
                    intent.putExtra("ota_path", path);
                } else {
                    intent.putExtra("ota_name", path);
                }
                activity.startActivityInRight(intent, cls);
            }
        }).show();
    }
}
