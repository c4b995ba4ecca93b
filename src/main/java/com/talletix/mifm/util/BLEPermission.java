/*
 * Checks runtime permissions through one shared instance, so a check is a chained sequence. with()
 * records the activity, permission() resets the lists and sets what to check, and request() tests
 * each permission against the activity, calling onGranted when none is missing. Because every
 * caller gets the same object, overlapping checks overwrite each other's activity, permission list
 * and listener. The activity is held weakly, so a destroyed one makes request() return without
 * calling back. The static hasPermissions overloads give a stateless yes/no check instead.
 */
package com.talletix.mifm.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BLEPermission {

    /**
     * Bluetooth scan, connect and advertise permissions grouped so they can be passed as one array
     * to the String[]... overloads.
     */
    public static final String[] BT_SCAN = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE};
    private WeakReference<Activity> thisActivity;
    /**
     * Filled by request() and cleared only by permission(), so permission() must run before each
     * request() or earlier denials are added again.
     */
    List<String> deniedPermissionList = new ArrayList<>();
    private final List<String> permissionList = new ArrayList<>();
    private onPermissionResultListener listener;

    private static class MyHolder {
        /**
         * Created on first use of the holder class, which the JVM initializes once and
         * thread-safely.
         */
        private static final BLEPermission INSTANCE = new BLEPermission();
    }

    private BLEPermission() {
    }

    public static BLEPermission with(Activity activity) {
        MyHolder.INSTANCE.thisActivity = new WeakReference<>(activity);
        return MyHolder.INSTANCE;
    }

    public static BLEPermission with(Fragment fragment) {
        // getActivity() can be null for a detached fragment; the reference then yields null and
        // request() returns early.
        MyHolder.INSTANCE.thisActivity = new WeakReference<>(fragment.getActivity());
        return MyHolder.INSTANCE;
    }

    /**
     * 添加需要申请的权限
     */
    public BLEPermission permission(String... permissions) {
        deniedPermissionList.clear();
        permissionList.clear();
        permissionList.addAll(Arrays.asList(permissions));
        return MyHolder.INSTANCE;
    }

    public BLEPermission permission(String[]... mPermissions) {
        deniedPermissionList.clear();
        permissionList.clear();
        for (String[] permissionArr : mPermissions) {
            permissionList.addAll(Arrays.asList(permissionArr));
        }
        return MyHolder.INSTANCE;
    }

    /**
     * 检查权限，全部已授予时回调onGranted
     */
    public void request(onPermissionResultListener listener) {
        this.listener = listener;
        if (listener == null || thisActivity == null) {
            return;
        }
        Activity activity = thisActivity.get();
        if (activity == null) {
            return;
        }

        // 逐个判断你要的权限是否已经通过
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // 添加还未授予的权限到deniedPermissionList中
                deniedPermissionList.add(permission);
            }
        }

        if (deniedPermissionList.isEmpty()) {
            // 全部权限都已经有了
            listener.onGranted();
        }
    }

    /**
     * Returns false rather than checking when the fragment is missing or not attached to a
     * context.
     */
    public static boolean hasPermissions(Fragment fragment, String[]... permissions) {
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        return hasPermissions(fragment.getContext(), permissions);
    }

    /**
     * Stops at the first array containing an ungranted permission; with no arrays at all the
     * result stays true.
     */
    public static boolean hasPermissions(Context context, String[]... permissions) {
        boolean result = true;
        for (String[] permissionArr : permissions) {
            result = hasPermissions(context, permissionArr);
            if (!result) {
                return result;
            }
        }
        return result;
    }

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        if (fragment == null || fragment.getContext() == null) {
            return false;
        }
        return hasPermissions(fragment.getContext(), permissions);
    }

    /**
     * Requires every listed permission to be granted and returns false at the first one that is
     * not; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                return result;
            }
        }
        return result;
    }


    public interface onPermissionResultListener {
        void onGranted();

        void onDenied(List<String> deniedList);
    }
}
