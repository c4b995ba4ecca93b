/*
 * Tracks the app's activity lifecycle to keep the foreground flag, record how long each screen was
 * shown and close the analytics database once no activity is left, and turns event maps into
 * stored JSON rows. initialize registers the lifecycle callbacks and installs the crash handler.
 * After that, each resume updates the current and previous screen names. Each pause hands a
 * snapshot of those names and the resume and pause times to a pool thread, which writes them
 * through PagePathDao. onEvent is the path crash reports take from CrashHandler into EventDao.
 */
package com.talletix.mifm.lib.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talletix.mifm.lib.analytics.database.AnalyticsDBHelper;
import com.talletix.mifm.lib.analytics.database.EventDao;
import com.talletix.mifm.lib.analytics.database.PagePathDao;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.message.ForeGroundMode;

import java.util.Map;

import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * getCrashInfo in EventDao filters on the literal "exception", so saving events under a
     * different key here would keep them off the crash log screen.
     */
    public static final String EVENT_KEY = "exception";
    private String nowActivity = "";
    private String fromActivity = "";
    private long resumeTime;
    /**
     * Counts activities created minus activities destroyed. The first creation sets the display
     * size, and dropping back to zero closes the database.
     */
    private int activities = 0;
    /**
     * Counts activities started minus activities stopped. The step from 0 to 1 marks the app
     * entering the foreground, and the step from 1 to 0 marks it leaving.
     */
    private int count = 0;

    public static AnalyticsManager getInstance() {
        return AnalyticsHolder.INSTANCE;
    }

    /**
     * Must run after ApplicationInstance can supply the application. Calling it again would
     * register the callbacks a second time and wrap the crash handler around itself.
     */
    public void initialize() {
        ApplicationInstance.getInstance().getApplication().registerActivityLifecycleCallbacks(callbacks);
        CrashHandler.initialize();
    }

    private static class AnalyticsHolder {
        private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    //记录Application内部界面跳转记录
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            activities++;
            if (activities == 1) {
                DisplayUtil.setDisplaySize(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (AnalyticsManager.this.count == 0) {
                ForeGroundMode.getInstance().setIsForeground(true);
            }
            count++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            //区分出是否弹出了对话框或者击发了其他application
            resumeTime = System.currentTimeMillis();
            // When the same activity resumes again, as after a dialog or another app covered it,
            // fromActivity is kept. The saved path then still names the screen that led here, and
            // the row can merge in PagePathDao.
            if (!activity.getComponentName().getClassName().equals(nowActivity)) {
                fromActivity = nowActivity;
                //新界面
                nowActivity = activity.getComponentName().getClassName();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The fields are read at the moment of the pause, before the pool task runs.
            final String pagePath = nowActivity;
            final String fromPath = fromActivity;
            final long startTime = resumeTime;
            final long pauseTime = System.currentTimeMillis();
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    //保存数据
                    PagePathDao.save(pagePath, fromPath, startTime, pauseTime);
                }
            });
        }

        @Override
        public void onActivityStopped(Activity activity) {
            count--;
            if (count == 0) {
                ForeGroundMode.getInstance().setIsForeground(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities--;
            if (activities == 0) {
                AnalyticsDBHelper.closeDB();
            }
        }
    };

    /**
     * Adds app_version and debug to the caller's own map, then copies every entry into a JSON
     * object. If any put throws, the event is dropped rather than saved half-built. The save runs
     * on the calling thread, so a crash report is written before CrashHandler continues.
     */
    void onEvent(Map<String, Object> event) {
        event.put("app_version", ApplicationInstance.getInstance().getVersionName());
        event.put("debug", LogUtil.isDebug);

        JSONObject object;
        try {
            object = new JSONObject();
            for (Map.Entry<String, Object> entry : event.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        EventDao.save(EVENT_KEY, object.toString());
    }
}
