/*
 * Sends a JPEG picture straight to one installed app that accepts image ACTION_SEND, without a
 * system chooser. The list of such apps is cached in one volatile static field. UMSInitialize
 * fills the cache, getTargets reads it or queries on demand when it is empty, and UMSRelease
 * empties it. share turns the file into a uri that fits the API level, grants read access and
 * starts the chosen activity for a result under REQUEST_SHARE. UMSonActivityResult recognises that
 * result code and only logs the outcome.
 */
package com.talletix.mifm.lib.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 分享工具：a picture is shared by sending it with ACTION_SEND to one of the installed apps that
 * take an image. The UMS calls are the share setup, release and page-result steps the callers
 * run; ShareDialog offers the targets and starts the share.
 */
public class ShareUtil {
    private static final String TAG = "ShareUtil";
    /**
     * FileUtil.saveBitmap2Sdcard writes the picture as JPEG.
     */
    private static final String IMAGE_TYPE = "image/jpeg";
    /**
     * Authority of the app's FileProvider, the same one ApplicationInstance.installAPK uses.
     */
    private static final String FILE_PROVIDER = "com.talletix.mifm.fileProvider";
    /**
     * Request code of the share page, answered in UMSonActivityResult.
     */
    private static final int REQUEST_SHARE = 0x5348;

    /**
     * Apps that take an image, filled by UMSInitialize and dropped by UMSRelease.
     */
    private static volatile List<ResolveInfo> targets;

    /**
     * 初始化分享：looks up the apps that take an image. Callers run it on the thread pool, so the
     * list may not be ready when the dialog opens; getTargets then looks them up itself.
     */
    public static void UMSInitialize() {
        // Uses the application context, so no activity is needed or held while the query runs; the
        // new list replaces any earlier one.
        targets = queryTargets(ApplicationInstance.getInstance().getApplication());
    }

    /**
     * 释放分享：drops the looked-up apps; the next share looks them up again.
     */
    public static void UMSRelease(Activity activity) {
        // Only the cached list is cleared; nothing is done with the activity.
        targets = null;
    }

    /**
     * 分享页面回调：the share page started by share came back with its result.
     */
    public static void UMSonActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Results for other request codes pass through untouched, so a caller can forward every
        // onActivityResult here.
        if (requestCode == REQUEST_SHARE) {
            LogUtil.e(TAG, "share page result " + resultCode);
        }
    }

    /**
     * @return the apps that take an image by ACTION_SEND, from UMSInitialize when it has run
     */
    static List<ResolveInfo> getTargets(Context context) {
        // The volatile field is read once into a local, so a UMSRelease running between the null
        // check and the return cannot make this return null.
        List<ResolveInfo> list = targets;
        if (list == null) {
            list = queryTargets(context);
            targets = list;
        }
        return list;
    }

    private static List<ResolveInfo> queryTargets(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(IMAGE_TYPE);
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the same filter
        // an implicit start uses; the list is empty when no app takes an image.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Opens the target app's share page with the picture, which it may read through the granted
     * content uri.
     */
    static void share(Activity activity, ResolveInfo target, File picture) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, FILE_PROVIDER, picture);
        } else {
            uri = Uri.fromFile(picture);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(IMAGE_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the receiving app read the content uri without any storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Naming the exact activity makes the intent explicit, so the chosen app opens directly
        // and no chooser appears.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }
}
