/*
 * Shows the app version and the selected area, and runs an in-place update flow: check for a newer
 * version, download it with live progress, then install it. checkUpdate schedules
 * UpdateHelper.getUpdateInfo. AboutHandler, which is given to both UpdateAppReceiver and
 * PushManager, handles the results by msg.what and switches between the about panel and the update
 * panel. buttonType, set through setUpdateButton, decides what the single update_ok button does
 * next, while isClickUpdate and isClickDownload mark a user-started check and a running download.
 * initView must run before onResume, and the receiver and handler are torn down only when the
 * activity is finishing.
 */
package com.talletix.mifm.more;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.push.PushManager;
import com.talletix.mifm.update.UpdateAppReceiver;
import com.talletix.mifm.update.UpdateHelper;
import com.talletix.mifm.util.InfoUtil;
import com.talletix.mifm.widget.DownloadProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AboutActivity extends TitleBaseActivity {
    private TextView areaName;
    private TextView updateState;
    private TextView latestVersion;
    private TextView updateOK;
    private TextView downloadInfo;
    private TextView downloadProgress;
    private TextView updateLatestInfo;
    private View update_check;
    private View update_no;
    private View update_yes;
    private View mainAbout;
    private View mainUpdate;
    private DownloadProgressBar downloadProgressBar;
    private ProgressBar updateProgressBar;
    private File downloadAPK;
    private AboutHandler mHandler;
    private UpdateAppReceiver updateStatRec = null;
    /**
     * Next action of the update_ok button: 0 leaves the update panel, 1 starts a download, 2
     * installs the downloaded APK. It starts at 1 until setUpdateButton changes it.
     */
    private int buttonType = 1;
    /**
     * Total download size in bytes, read from the update info on a progress message and then kept
     * for the life of the activity; 0 means it has not been read yet.
     */
    private int fileSize = 0;
    private String fileSizeStr = "0B";
    /**
     * True while a check started by the user or by initView is pending, so result messages open
     * the update panel instead of only updating the status text.
     */
    private boolean isClickUpdate = false;
    /**
     * Guards against starting a second download; it is set when a download starts and cleared by
     * the success or failure message.
     */
    private boolean isClickDownload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the area label because SetAreaActivity, opened from this screen, may have
        // changed the selection; assumes initView has already assigned areaName.
        areaName.setText(AreaUtils.getSelectName(getResources()));
        // Hands the handler to PushManager again on each resume so its messages reach this
        // instance.
        PushManager.setHandler(mHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Teardown runs only when the activity is finishing, so a screen that only goes to the
        // background keeps its receiver and still gets pending check results.
        if (isFinishing()) {
            unregisterReceiver();
            // Sets the flag that initView reads, so a later instance starts a check on open unless
            // something clears the flag first.
            InfoUtil.setClickUpdateNotify(true);
            if (mHandler != null) {
                // Drops queued messages, including pending progress updates, so none reach a
                // closing activity; nulling the field makes a repeated onStop skip this block.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.about);

        // Created before registerReceiver because the receiver is built with mHandler; reversing
        // the order would hand the receiver null.
        mHandler = new AboutHandler(this);
        registerReceiver();

        TextView version = findViewById(R.id.about_app_version);
        version.setText(getString(R.string.app_version, "V" + ApplicationInstance.getInstance().getVersionName()));

        updateState = findViewById(R.id.about_update_state);
        mainAbout = findViewById(R.id.about_main);

        areaName = findViewById(R.id.about_area_name);
        areaName.setText(AreaUtils.getSelectName(getResources()));
        findViewById(R.id.about_area).setOnClickListener(this);

        View about_update = findViewById(R.id.about_update);
        mainUpdate = findViewById(R.id.update_main);
        updateProgressBar = findViewById(R.id.update_progressBar);
        update_check = findViewById(R.id.update_check);
        update_no = findViewById(R.id.update_no);
        update_yes = findViewById(R.id.update_info);
        TextView nowVersion = findViewById(R.id.update_now_version);
        latestVersion = findViewById(R.id.update_latest_version);
        updateLatestInfo = findViewById(R.id.update_latest_info);
        updateOK = findViewById(R.id.update_ok);
        updateOK.setOnClickListener(this);
        downloadInfo = findViewById(R.id.update_download);
        downloadProgress = findViewById(R.id.update_download_progress);
        downloadProgressBar = findViewById(R.id.update_download_progressBar);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setProgress(0);

        nowVersion.setText("V" + ApplicationInstance.getInstance().getVersionName());

        findViewById(R.id.about_protocol).setOnClickListener(this);
        // The user-rights entry is hidden when the login state is 2 and is clickable otherwise.
        if (NetInfoUtil.getLoginState() == 2) {
            findViewById(R.id.about_user_right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.about_user_right).setOnClickListener(this);
        }

        // The update row is hidden, so on this screen a check is started by the flag below.
        about_update.setVisibility(View.GONE);
        // Opened from the update dialog (MoreMenu clears the flag): check now so the update panel shows.
        if (InfoUtil.getClickUpdateNotify()) {
            checkUpdate();
        }
    }

    /**
     * Puts the update panel back into its button state: records the button's next action, sets its
     * label, hides the download progress widgets and shows the button. Handler case 12 does the
     * reverse while a download runs.
     */
    public void setUpdateButton(int type, int id) {
        buttonType = type;
        updateOK.setText(id);
        downloadInfo.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
        updateOK.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; the id checks below run in order, and only the
        // branch for the matching id acts.
        super.onClick(view);
        if (view.getId() == R.id.about_protocol) {
            startActivityInRight(ProtocolActivity.class);
            return;
        }

        if (view.getId() == R.id.about_user_right) {
            startActivityInRight(UserRightActivity.class);
            return;
        }

        if (view.getId() == R.id.about_area) {
            startActivityInRight(SetAreaActivity.class);
            return;
        }

        if (view.getId() == R.id.about_update) {
            // A check needs the network; without it only a toast is shown.
            if (!PhoneState.isNetworkUsed(this)) {
                showToast(R.string.Net_not_connected);
                return;
            }

            // Ignores the tap while a check is already pending, so getUpdateInfo calls do not pile
            // up.
            if (!isClickUpdate) {
                showToast(R.string.update_getInfo);
                checkUpdate();
                return;
            }
        }

        if (view.getId() == R.id.update_ok) {
            switch (buttonType) {
                case 0:
                    // When the main screen is showing, this returns to the about panel and resets
                    // the check flag; otherwise the whole activity closes.
                    if (LibInfoUtil.getMainShow()) {
                        isClickUpdate = false;
                        mainAbout.setVisibility(View.VISIBLE);
                        mainUpdate.setVisibility(View.GONE);
                        return;
                    }
                    finish();
                    break;
                case 1:
                    // When isNetworkUsed is false, the download starts only after the user
                    // confirms in the dialog. Both paths set isClickDownload first, so further
                    // taps do nothing until a result message clears it.
                    if (!isClickDownload) {
                        if (PhoneState.isNetworkUsed(this)) {
                            isClickDownload = true;
                            UpdateHelper.downLoadUpdateAPK();
                        } else {
                            new RoidmiDialog(this).setTitleText(R.string.No_WIFI)
                                    .setRightListener((dialog, which) -> {
                                        isClickDownload = true;
                                        UpdateHelper.downLoadUpdateAPK();
                                    }).show();
                        }
                    }
                    break;
                case 2:
                    // Looks up the APK again because the file may have gone since the button was
                    // set; if it is missing, the button falls back to downloading.
                    downloadAPK = UpdateHelper.hasDownloadAPK(UpdateHelper.mUpdateInfo);
                    if (downloadAPK == null) {
                        setUpdateButton(1, R.string.update_download_again);
                        showToast(R.string.update_not_find_file);
                        return;
                    }
                    UpdateHelper.installAPK(downloadAPK);
                    break;
            }
        }
    }


    /**
     * Shows the update panel with the new version and its log. It picks the button by whether an
     * APK for this update is already downloaded: none gives download (1), one gives install (2).
     * It expects UpdateHelper.mUpdateInfo to be set; its callers are the update-available and
     * download-progress messages.
     */
    private void showUpdateInfo() {
        mainAbout.setVisibility(View.GONE);
        mainUpdate.setVisibility(View.VISIBLE);
        update_check.setVisibility(View.GONE);
        update_no.setVisibility(View.GONE);
        update_yes.setVisibility(View.VISIBLE);
        downloadAPK = UpdateHelper.hasDownloadAPK(UpdateHelper.mUpdateInfo);
        if (downloadAPK == null) {
            setUpdateButton(1, R.string.update_download);
        } else {
            setUpdateButton(2, R.string.update_install);
        }
        latestVersion.setText(getString(R.string.update_latest_version, "V" + UpdateHelper.mUpdateInfo.appVersion));
        updateLatestInfo.setText(UpdateHelper.mUpdateInfo.updateLog);
    }

    private void checkUpdate() {
        // The flag is set before the request so that the result message, whenever it arrives,
        // opens the update panel. The spinner is hidden by the next handler message of any kind.
        isClickUpdate = true;
        updateProgressBar.setVisibility(View.VISIBLE);
        // The request runs on the thread pool after a 1-second delay, which keeps it off the main
        // thread.
        ThreadPool.timer(() -> UpdateHelper.getUpdateInfo(this), 1L, TimeUnit.SECONDS);
    }

    private void registerReceiver() {
        // The null check stops a second call from registering the same receiver twice.
        if (updateStatRec == null) {
            updateStatRec = new UpdateAppReceiver(mHandler);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.roidmi.mifm.updatestate.yes");
            intentFilter.addAction("com.roidmi.mifm.updatestate.no");
            intentFilter.addAction("com.roidmi.mifm.updatestate.timeout");
            intentFilter.addAction("com.roidmi.mifm.updatestate.downloading");
            intentFilter.addAction("com.roidmi.mifm.updatestate.downloadsuccess");
            intentFilter.addAction("com.roidmi.mifm.updatestate.downloadfail");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
            ContextCompat.registerReceiver(this, updateStatRec, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterReceiver() {
        // Calls the platform's unregisterReceiver with the stored receiver; it does nothing if
        // none was registered.
        if (updateStatRec != null) {
            unregisterReceiver(updateStatRec);
        }
    }

    @Override
    public void onPressedBack() {
        // Closes with finishOutRight when LibInfoUtil reports the main screen as shown, and with a
        // plain finish otherwise.
        if (LibInfoUtil.getMainShow()) {
            finishOutRight();
        } else {
            finish();
        }
    }

    /**
     * Static with a weak reference, so queued messages and the receiver holding this handler don't
     * keep a finished activity alive. It is bound to the main looper so every case may touch
     * views.
     */
    private static class AboutHandler extends Handler {
        private final WeakReference<AboutActivity> reference;

        AboutHandler(AboutActivity activity) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutActivity activity = reference.get();
            if (activity != null) {
                // Any message, including download ones, ends the check spinner.
                activity.updateProgressBar.setVisibility(View.GONE);
                switch (msg.what) {
                    // update available
                    case 20:
                        // The status text is updated even for background checks; the panel opens
                        // only for a user-started one.
                        activity.updateState.setText(activity.getString(R.string.update_state_yes));
                        if (activity.isClickUpdate) {
                            activity.showUpdateInfo();
                        }
                        break;

                    // no update
                    case 21:
                        activity.updateState.setText(activity.getString(R.string.update_state_no));
                        if (activity.isClickUpdate) {
                            activity.mainAbout.setVisibility(View.GONE);
                            activity.mainUpdate.setVisibility(View.VISIBLE);
                            activity.update_check.setVisibility(View.GONE);
                            activity.update_no.setVisibility(View.VISIBLE);
                            activity.update_yes.setVisibility(View.GONE);
                            activity.setUpdateButton(0, R.string.btn_ok);
                        }
                        break;

                    // update check timed out
                    case 22:
                        // A user-started check that times out returns to the about panel. A
                        // background one retries after 300 seconds, and each further timeout
                        // schedules another retry the same way. Both paths clear isClickUpdate.
                        if (activity.isClickUpdate) {
                            activity.showToast(R.string.update_timeout);
                            activity.mainAbout.setVisibility(View.VISIBLE);
                            activity.mainUpdate.setVisibility(View.GONE);
                        } else {
                            ThreadPool.timer(() -> UpdateHelper.getUpdateInfo(activity), 300L, TimeUnit.SECONDS);
                        }
                        activity.isClickUpdate = false;
                        break;

                    // download succeeded
                    case 11:
                        activity.isClickDownload = false;
                        // msg.obj carries the downloaded File; null means the file was not found,
                        // so the button offers another download.
                        activity.downloadAPK = (File) msg.obj;
                        if (activity.downloadAPK == null) {
                            activity.setUpdateButton(1, R.string.btn_ok);
                            activity.showToast(R.string.update_not_find_file);
                            return;
                        }
                        activity.setUpdateButton(2, R.string.update_install);
                        // Installation starts right away; the install button stays so the user can
                        // try again.
                        UpdateHelper.installAPK(activity.downloadAPK);
                        break;

                    // download failed
                    case 10:
                        activity.isClickDownload = false;
                        activity.setUpdateButton(1, R.string.update_download_again);
                        activity.showToast(R.string.update_download_fail);
                        break;

                    // download progress
                    case 12:
                        // showUpdateInfo resets the button state, which hides the progress
                        // widgets. This check is therefore true on every progress message and
                        // shows them again.
                        activity.showUpdateInfo();
                        if (activity.downloadProgressBar.getVisibility() != View.VISIBLE) {
                            activity.updateOK.setVisibility(View.GONE);
                            activity.downloadInfo.setVisibility(View.VISIBLE);
                            activity.downloadProgress.setVisibility(View.VISIBLE);
                            activity.downloadProgressBar.setVisibility(View.VISIBLE);
                        }
                        // The size is read only while the cached value is 0, so a size of 0 in the
                        // update info is read again on every message.
                        if (activity.fileSize == 0) {
                            activity.fileSize = UpdateHelper.mUpdateInfo.size;
                            activity.fileSizeStr = StringUtil.getFileSize(activity.fileSize);
                        }
                        // msg.obj is the percentage done, 0 to 100, which matches the bar's max
                        // set in initView.
                        int progress = (int) msg.obj;
                        activity.downloadInfo.setText(activity.getString(R.string.update_download_info, progress + "%"));
                        // Multiplies as a long before dividing to avoid int overflow. For 45% of
                        // 30,000,000 bytes: 45 × 30,000,000 = 1,350,000,000, then / 100 =
                        // 13,500,000. At 100% the product 3,000,000,000 would exceed the int
                        // range.
                        String num = StringUtil.getFileSize((int) ((long) progress * activity.fileSize / 100));
                        activity.downloadProgress.setText(activity.getString(R.string.update_download_progress,
                                num, activity.fileSizeStr));
                        activity.downloadProgressBar.setProgress(progress);
                        break;
                }
            }
        }
    }
}
