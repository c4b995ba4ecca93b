/*
 * Installs itself as the default uncaught-exception handler and keeps the previous handler. On a
 * crash it first stores the stack trace and the OS release as an event through AnalyticsManager.
 * In debug builds it then opens ExceptionActivity in a fresh task and kills the process. Otherwise
 * it passes the crash to the previous handler, or, if there was none, waits three seconds and
 * kills the process.
 */
package com.talletix.mifm.lib.analytics;

import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void initialize() {
        new CrashHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so only that case is handed
        // straight to the previous handler without saving anything.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
            return;
        }
        LogUtil.e("异常","重启");
        //包含异常显示位置
        if (LogUtil.isDebug){
            Intent intent = new Intent();
            intent.setClassName("com.talletix.mifm",ExceptionActivity.class.getName());
            // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK is also required
            // to start an activity from the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationInstance.getInstance().getApplication().getApplicationContext().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            SystemClock.sleep(3000);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        try {
            saveCrashInfo(ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Printing the stack trace into the StringWriter captures the full trace text, causes
     * included. That text becomes the msg value that ExceptionActivity later shows line by line.
     */
    private void saveCrashInfo(Throwable ex) {
        Map<String, Object> event = new HashMap<>();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter, true);
        ex.printStackTrace(printWriter);
        String msg = stringWriter.toString();
        LogUtil.e("msg", msg);
        event.put("msg", msg);
        event.put("os_version", Build.VERSION.RELEASE);

        AnalyticsManager.getInstance().onEvent(event);
    }
}
