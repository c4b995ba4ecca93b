/*
 * Holds the process's Application in a lazily created singleton and routes context-based calls
 * through it. init must be called first, because most methods dereference application directly and
 * throw NullPointerException otherwise; getSystemService is the only accessor that returns null
 * instead. Optional Resources and AssetManager objects can be injected, and when set, resource,
 * string, raw-resource and media lookups use them in place of the application's own. The static
 * getCurProcessName does not use the stored application at all.
 */
package com.talletix.mifm.lib.common_util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Application上下文
 */

public class ApplicationInstance {
    private Application application;
    private Resources resources;
    private AssetManager assetManager;

    /**
     * Holder idiom: the instance is created when Inner is first loaded by getInstance, and JVM
     * class initialization makes that happen once even across threads.
     */
    private static class Inner {
        private static final ApplicationInstance applicationInstance = new ApplicationInstance();
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static ApplicationInstance getInstance() {
        return Inner.applicationInstance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Compares each running process's pid with this process's pid; returns an empty string when no
     * ActivityManager is available or no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {

                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }

    /**
     * 安装Apk
     *
     * @param file 指定安装文件
     */
    public void installAPK(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri apkUri = FileProvider.getUriForFile(application, "com.talletix.mifm.fileProvider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // Needed because the activity is started from the Application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    public String getVersionName() {
        // Stays null and is returned as null when the package lookup fails.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public AudioManager getAudioManager() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public ActivityManager getActivityManager() {
        return (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    Vibrator getVibrator() {
        return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    MediaPlayer createMediaPlayer(final int id) throws IOException {
        // Without injected resources, MediaPlayer.create returns an already prepared player; with
        // them, the player is built by hand from the injected Resources.
        if (resources == null) {
            return MediaPlayer.create(application, id);
        } else {
            final MediaPlayer player = new MediaPlayer();
            final AssetFileDescriptor fd = resources.openRawResourceFd(id);
            // Offset and length select the raw resource inside the file the descriptor points to,
            // so the whole file is not played.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // MediaPlayer allows the caller to close the descriptor once setDataSource has
            // returned.
            fd.close();
            // Synchronous prepare, so the returned player is ready to start, matching the create
            // branch.
            player.prepare();
            return player;
        }
    }

    ApplicationInfo getApplicationInfo(int flags) throws PackageManager.NameNotFoundException {
        return getPackageManager().getApplicationInfo(getPackageName(), flags);
    }

    /**
     * Returns null instead of throwing when init has not been called.
     */
    public Object getSystemService(String name) {
        if (application != null) {
            return application.getSystemService(name);
        }
        return null;
    }

    public PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    public File getFilesDir() {
        return application.getFilesDir();
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        // The injected Resources, when set, takes precedence over the application's own; the
        // raw-resource and string lookups below follow the same rule.
        return resources == null ? application.getResources() : resources;
    }

    InputStream openRawResource(int id) throws Resources.NotFoundException {
        return resources == null
                ? application.getResources().openRawResource(id)
                : resources.openRawResource(id);
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public final AssetManager getAssets() {
        // An injected AssetManager overrides the application's assets; it is independent of the
        // injected Resources.
        return assetManager != null ? assetManager : application.getAssets();
    }

    public final String getString(int id) {
        return resources == null ? application.getString(id) : resources.getString(id);
    }

    public final String getString(int id, Object... args) {
        return resources == null ? application.getString(id, args) : resources.getString(id, args);
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return application.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        application.unregisterReceiver(receiver);
    }
}
