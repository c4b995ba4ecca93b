/*
 * Sets up the app when its process starts: only the main process initializes logging, preferences,
 * the thread pool, file paths, analytics and the MIFM data manager, in that order. On termination
 * the Miot connection is closed off the main thread.
 */
package com.talletix.mifm;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.multidex.MultiDex;

import com.miot.api.MiotManager;
import com.talletix.mifm.lib.analytics.AnalyticsManager;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.lib.common_util.ThreadPool;

public class MIFMApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex right after the base context is attached lets classes from secondary
        // dex files load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String curProcessName = ApplicationInstance.getCurProcessName(this);
        // Only the process whose name matches the package name, ignoring case, runs the setup; a
        // null name from the lookup skips it.
        if (curProcessName != null && curProcessName.equalsIgnoreCase(this.getPackageName())) {
            LogUtil.isDebug = false;
            ApplicationInstance.getInstance().init(this);
            SharedPreferencesManager.initialize();
            ThreadPool.initialize();
            FileUtil.setBasePath(getExternalFilesDir(""),this.getPackageName());
            AnalyticsManager.getInstance().initialize();
            StatisticsManager.getInstance().writeMessage("app_1");
            MIFMDataManager.initMiFM();
        }
    }

    @Override
    public void onTerminate() {
        new MiotCloseTask().execute();
        super.onTerminate();
    }

    private static class MiotCloseTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // The close result goes to onPostExecute, which adds nothing beyond the default.
            return MiotManager.getInstance().close();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

    }
}
