/*
 * Runs the app's home screen: a swipeable device list, a footer with a push-message card and an
 * optional ad banner, a side drawer menu, and the update and re-login dialogs. onCreate binds
 * MainService, and initView builds the views and starts the update, data and advert requests. Each
 * onResume registers the broadcast receivers, hands mHandler to PushManager and rebuilds the list,
 * push card and banner. Receivers, PushManager and the device callbacks reach the UI only by
 * posting codes to MainHandler on the main looper. onPause detaches the receivers and the push
 * handler, and onDestroy unbinds the service, clears the handler and closes the databases.
 */
package com.talletix.mifm.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.adapter.DeviceAdapter;
import com.talletix.mifm.advert.AdvertManager;
import com.talletix.mifm.advert.BannerList;
import com.talletix.mifm.broadcastReceiver.MainUpdateReceiver;
import com.talletix.mifm.database.MIFMHelper;
import com.talletix.mifm.database.PushMessageDao;
import com.talletix.mifm.feedback.dao.FBDBHelper;
import com.talletix.mifm.lib.base.DeviceManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.DeviceState;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;
import com.talletix.mifm.lib.base.bluetooth.util.BtPermissionXKt;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.base.permission.onPermissionResultListener;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.lib.common_ui.util.DisplayUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OnReLoginListener;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.main.widget.PushView;
import com.talletix.mifm.more.AboutActivity;
import com.talletix.mifm.push.PushManager;
import com.talletix.mifm.update.UpdateAppReceiver;
import com.talletix.mifm.update.UpdateHelper;
import com.talletix.mifm.util.InfoUtil;
import com.talletix.mifm.widget.slidingplay.SlidingPlayView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends TitleBaseActivity implements SwipeListView.ItemClickListener, DeviceAdapter.DeleteClickListener {
    private DrawerLayout drawerLayout;
    private SwipeListView listView;
    private DeviceAdapter<DeviceState> adapter;
    /**
     * Saved on tap because the permission callback that opens the device page runs later and reads
     * the row from here.
     */
    private int position; // 列表当前点击的位置
    /**
     * Both receivers are non-null only while registered; null marks them unregistered, so
     * registering and unregistering can each run safely more than once.
     */
    private UpdateAppReceiver updateStatRec = null;
    private MainUpdateReceiver updateMainRec = null;
    private PushView mPushView = null;
    private View footView, mAdvert;
    private RoidmiDialog rLoginTipDialog;

    private SlidingPlayView mAbSlidingPlayView;

    private MoreMenu moreMenu;

    private static final int MSG_UPDATE_DEVICE = 1;
    private static final int MSG_UPDATE_PUSH = 2;
    private static final int VS_AD = 5;

    /**
     * isUpdateShow lets the non-forced update dialog appear once per activity instance;
     * isShowLogin stops a second re-login dialog while one is open.
     */
    private boolean isUpdateShow = true, isShowLogin = false;
    /**
     * Iteration in updateList walks a snapshot, so a removal in onDeleteClick cannot throw
     * ConcurrentModificationException during a refresh.
     */
    private final CopyOnWriteArrayList<DeviceState> list = new CopyOnWriteArrayList<>();
    private MainHandler mHandler;

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainActivity> mOuter;

        MainHandler(MainActivity mainActivity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_UPDATE_DEVICE:
                    outer.updateList();
                    break;
                // An advertising push and a plain push refresh both rebuild the same push card.
                case PushInfo.PUSH_ADVERTISING:
                case MSG_UPDATE_PUSH:
                    outer.updatePushView();
                    break;
                case 20: // 显示更新弹框
                    outer.showUpdateDialog(false);
                    break;
                case 22: // 延时重新获取更新信息
                    outer.getAppUpdate();
                    break;
                case MainUpdateReceiver.BANNER_UPDATE: // 广告显示状态变化
                    outer.showBanner();
                    // An empty footer is left out of the list, so a banner added later needs a new layout.
                    outer.listView.requestLayout();
                    break;
                case MainUpdateReceiver.BANNER_JUMP: // 广告点击跳转
                    // openWeb opens the URL once and skips a missing one.
                    outer.openWeb((String) msg.obj);
                    break;
                case 103: // 刷新侧边菜单
                    outer.moreMenu.show();
                    break;
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        // The handler must exist before onResume passes it to the receivers and to PushManager.
        mHandler = new MainHandler(this);
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.app_name_show);
        setStartImg(R.drawable.more_left);
        // The listener is process-wide and is removed in onDestroy; in test mode a re-login
        // request is ignored.
        NetWorkHelper.setReLoginListener(new OnReLoginListener() {
            @Override
            public void onReLogin() {
                if (!UIManager.getInstance().isTest) {
                    showReLoginDialog();
                }
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        moreMenu = new MoreMenu(this, drawerLayout);

        footView = LayoutInflater.from(activity()).inflate(R.layout.activity_main_footview, listView);
        mPushView = footView.findViewById(R.id.main_push);
        listView = findViewById(R.id.listView);
        listView.addFooterView(footView);
        listView.swipeCode = 2;
        listView.setScrollable(false);
        adapter = new DeviceAdapter<>(activity());
        listView.setAdapter(adapter);
        listView.setItemClickListener(this);
        adapter.setDeleteClickListener(this);

        // A forced update shows its dialog at once, and the true flag bypasses the show-once
        // gates; otherwise only the update info is fetched here.
        if (UpdateHelper.isForceUpdate()) {
            showUpdateDialog(true);
        } else {
            UpdateHelper.getUpdateInfo(this);
        }
        MIFMDataManager.getInstance().getDataFromWeb();


        AdvertManager.getInstance().getAdvert(1);
        AdvertManager.getInstance().getAdvert(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeAutoInit();
        setContentView(R.layout.activity_main_new);
        // BIND_AUTO_CREATE starts MainService if it is not running; conn records the binding so
        // onDestroy unbinds only what was bound.
        Intent intent = new Intent(this, MainService.class);
        // 绑定服务
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with setMainShow(false) in the finally block of onDestroy.
        LibInfoUtil.setMainShow(true);

        // Receivers live only between onResume and onPause, so banner and update broadcasts reach
        // this screen only while it is in front.
        registerReceiver();

        if (moreMenu != null) {
            moreMenu.show();
        }
        // PushManager posts to this handler only until onPause clears it.
        PushManager.setHandler(mHandler);
        // New push messages come back as message 101, which refreshes the push card.
        PushManager.getInstance().getPushMsg();

        // Rebuilds the device list, push card and banner on every return to this screen.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        PushManager.clearHandler();

        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PluginFactory.disConnectAll();
        UIManager.getInstance().removeAll();
        // unbindService throws IllegalArgumentException for a connection that is not bound; the
        // catch logs it instead of crashing teardown.
        if (isServiceBound) {
            try {
                // 取消绑定服务
                unbindService(conn);
                isServiceBound = false;
                mService = null;
                LogUtil.e("MainActivity", "unbindService success");
            } catch (IllegalArgumentException e) {
                LogUtil.e("MainActivity", "unbindService failed: Service not bound", e);
            }
        }
        if (mHandler != null) {
            // Drops pending refreshes; nulling the handler makes onMessage and onConnectChange do
            // nothing after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mAbSlidingPlayView != null) {
            mAbSlidingPlayView.stopPlay();
            mAbSlidingPlayView.removeAllViews();
        }
        if (moreMenu != null) {
            moreMenu.onDestroy();
        }
        if (rLoginTipDialog != null) {
            rLoginTipDialog = null;
        }
        NetWorkHelper.reMoveReLoginListener();

        try {
            MIFMHelper.closeDB();
            FBDBHelper.closeDB();
            closeBCBD();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LibInfoUtil.setMainShow(false);
            LibInfoUtil.setIsClickIn(false);
        }
    }


    private void closeBCBD() {
        // Only a loaded DEVICE_BC plugin is asked to close its database; it receives a string
        // command through invokeMethod.
        final IPluginBluetoothManager iPluginBluetoothManager = PluginFactory.getById(Constant.DEVICE_BC);
        if (iPluginBluetoothManager != null) {
            iPluginBluetoothManager.invokeMethod("method.289.close.db");
        }
    }

    private void registerReceiver() {
        if (updateMainRec == null) {
            updateMainRec = new MainUpdateReceiver(mHandler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("roidmi.advert.banner.update");
            intentFilter.addAction("roidmi.advert.banner.jump");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            ContextCompat.registerReceiver(this, updateMainRec, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (updateStatRec == null) {
            updateStatRec = new UpdateAppReceiver(mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.roidmi.mifm.updatestate.yes");
            filter.addAction("com.roidmi.mifm.updatestate.no");
            filter.addAction("com.roidmi.mifm.updatestate.timeout");
            ContextCompat.registerReceiver(this, updateStatRec, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * The calls inside pass a receiver, so they reach the platform's unregisterReceiver, not this
     * no-argument method.
     */
    private void unregisterReceiver() {
        if (updateMainRec != null) {
            unregisterReceiver(updateMainRec);
            updateMainRec = null;
        }
        if (updateStatRec != null) {
            unregisterReceiver(updateStatRec);
            updateStatRec = null;
        }
    }

    private void update() {
        getDeviceList();
        updatePushView();
        showBanner();
    }

    /**
     * The stub is inflated only by the first call with isShow true; after that it is gone from its
     * parent, so later true calls skip the block. Hiding only sets mAdvert to GONE. Any failure is
     * logged and swallowed.
     */
    private void updateViewStub(int id, boolean isShow) {
        try {
            if (footView == null) {
                footView = LayoutInflater.from(activity()).inflate(R.layout.activity_main_footview, null);
            }
            if (id == VS_AD) {//广告
                if (isShow) {
                    ViewStub viewStub = footView.findViewById(R.id.vs_ad);
                    if (viewStub != null && viewStub.getParent() != null) {
                        viewStub.inflate();
                        mAdvert = footView.findViewById(R.id.main_advert);
                        mAbSlidingPlayView = (SlidingPlayView) footView.findViewById(R.id.github_image);
                        mAbSlidingPlayView.setNavHorizontalGravity(Gravity.END);
                        getBannerList();
                        mAdvert.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mAdvert != null) {
                        mAdvert.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新push消息
     */
    private void updatePushView() {
        // Either missing piece means there is no card to update.
        if (mPushView == null || activity() == null) {
            return;
        }
        PushInfo pushInfo;
        // 202：电压异常消息
        pushInfo = UIManager.getInstance().getMessage(PushInfo.PUSH_VOLTAGE);
        // A voltage message with an empty description removes its card; otherwise its title and
        // description are rewritten from the format strings before the card is added.
        if (pushInfo != null)
            if (StringUtil.isEmpty(pushInfo.getDescription()))
                mPushView.removeMsg(PushInfo.PUSH_VOLTAGE);
            else {
                pushInfo.setTitle(getString(R.string.valtage_abnormal));
                pushInfo.setDescription(getString(R.string.valtage_tip, pushInfo.getDescription()) + getString(R.string.valtage_abnormal_tip));
                mPushView.addMsg(activity(), pushInfo);
            }
        PushMessageDao dao = new PushMessageDao();
        // One unread message is shown as is. Several collapse into a summary card of type
        // PUSH_ADVERTISING; three unread give a title formatted with 3. None removes the card.
        List<PushInfo> lists = dao.getAllMsgOfNotLook();
        pushInfo = null;
        if (lists.size() == 1) {
            pushInfo = lists.get(0);
        } else if (lists.size() > 1) {
            pushInfo = new PushInfo();
            pushInfo.setType(PushInfo.PUSH_ADVERTISING);
            pushInfo.setTitle(getString(R.string.push_main_title, lists.size()));
            pushInfo.setDescription(getString(R.string.push_main_content));
        }
        if (pushInfo != null) {
            mPushView.addMsg(activity(), pushInfo);
        } else {
            mPushView.removeMsg(PushInfo.PUSH_ADVERTISING);
        }
    }

    private void getDeviceList() {
        // Resets the list to its fixed entries, then fills in live state.
        setDeviceList();
        updateList();
    }

    /**
     * 设置设备列表
     */
    private void setDeviceList() {
        // After this call the list holds exactly one entry, for DEVICE_BC.
        list.clear();
        // 麦丰
        DeviceState mf = new DeviceState(Constant.DEVICE_BC);
        list.add(mf);
    }

    /**
     * 更新设备列表
     */
    private void updateList() {
        // Each entry takes its connected flag and, for DEVICE_BC, a channel card message when one
        // exists; an empty message leaves the previous text. A disconnected DEVICE_BC also removes
        // the voltage card. listSize is kept equal to the list size for the swipe view.
        try {
            for (DeviceState deviceState : list) {
                deviceState.setConnect(Constant.CONNECTED == DeviceManager.getInstance().getConnectState(deviceState.getProductId()));
                String message = DeviceManager.getInstance().getMessage(deviceState.getProductId());
                if (deviceState.getProductId() == Constant.DEVICE_BC) {
                    if (!StringUtil.isEmpty(message)) {
                        deviceState.setCardMsg(getString(R.string.channel_curr, message));
                    }
                    if (!deviceState.isConnect()) {
                        mPushView.removeMsg(PushInfo.PUSH_VOLTAGE);
                    }
                }
            }
            listView.listSize = list.size();
            adapter.clearData();
            adapter.setData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteClick(int pos) {
        // Accepts only positions inside the list; with one device, pos 0 empties it. turnToNormal
        // then resets the swiped row.
        if (pos <= list.size() - 1) {
            list.remove(pos);
            listView.listSize = list.size();
            adapter.clearData();
            adapter.setData(list);
            listView.turnToNormal();
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Only DEVICE_BC rows open a page, and only after the BLE permission is granted; a denial
        // does nothing.
        position = pos;
        try {
            if (list.get(pos).getProductId() == Constant.DEVICE_BC) {
                BtPermissionXKt.requestBLEPermission(this, new onPermissionResultListener() {
                    @Override
                    public void onGranted() {
                        jumpToDeviceActivity();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到设备页面(通过插件页面跳转)
     */
    private void jumpToDeviceActivity() {
        Intent intent = new Intent();
        // The implicit intent is limited to this app's package and carries a category and extra
        // built from the product id. resolveActivity checks that a matching activity exists before
        // starting it; otherwise a toast says the plug-in is missing.
        intent.setPackage(this.getPackageName());
        intent.setAction("roidmi.plugin.lunch");
        intent.addCategory("roidmi.plugin.id." + list.get(position).getProductId());
        //扩展参数：表明要启动指定的Activity
        intent.putExtra("ble.lunch.id", list.get(position).getProductId());
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityInRight(intent);
        } else {
            showToast(R.string.plug_not_install);
        }
    }

    //<editor-fold desc="按下返回键">

    @Override
    public void onPressedBack() {
        // Back sends the task to the background instead of finishing the home screen.
        moveTaskToBack(false);
    }
    //</editor-fold>

    /**
     * 显示广告条
     */
    private void getBannerList() {
        // The banner spans the screen minus two margins at a 25:12 ratio; a 1080 px screen with 30
        // px margins gives width 1020 and height 1020*12/25 = 489 after integer division.
        int margin = getResources().getDimensionPixelSize(R.dimen.mp_advert);
        int width = DisplayUtil.getScreenWidth() - (margin * 2);
        ViewGroup.LayoutParams linearParams = mAdvert.getLayoutParams();
        // The cast requires that the banner's parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearParams; //取广告控件当前的布局参数
        params.width = width;
        params.height = width * 12 / 25;
        params.setMargins(margin, margin, margin, 0);
        mAdvert.requestLayout();
        AdvertManager.getInstance().setBannerView(mAbSlidingPlayView);
        AdvertManager.getInstance().displayBannerImage();
    }

    /**
     * 通知是否显示广告
     */
    private void showBanner() {
        updateViewStub(VS_AD, BannerList.getInstance().isHave());
    }

    /**
     * app更新
     */
    private void getAppUpdate() {
        // Retries the update check 300 seconds later on the thread pool; message 22 triggers this.
        ThreadPool.timer(() -> UpdateHelper.getUpdateInfo(MainActivity.this), 300L, TimeUnit.SECONDS);
    }

    /**
     * 显示更新弹出框
     */
    private void showUpdateDialog(boolean isForece) {
        // A forced call always passes. Otherwise the dialog needs isUpdateShow still true and the
        // update not ignored. Clearing the flag blocks later non-forced calls on this instance.
        if (!(isForece || isUpdateShow && !UpdateHelper.isIgnoreUpdate())) {
            return;
        }
        isUpdateShow = false;

        RoidmiDialog updateDialog = new RoidmiDialog(this)
                .setTitleColor(Color.parseColor("#f65a6b"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InfoUtil.setClickUpdateNotify(true);
                startActivityInRight(AboutActivity.class);
            }
        };
        // Because of short-circuit evaluation, a forced call never reads mUpdateInfo here. The
        // non-forced branch reads mUpdateInfo.appVersion for its title.
        if (isForece || 1 == UpdateHelper.mUpdateInfo.forceUpdate)//强制更新
        {
            // A forced dialog cannot be dismissed; its left button finishes the activity and its
            // right button opens AboutActivity.
            updateDialog.setTitleText(R.string.update_dialog_title_force)
                    .setCanDismiss(false)
                    .setLeft(R.string.login_out_btn)
                    .setLeftListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setRight(R.string.update_dialog_update)
                    .setRightColor(Color.parseColor("#ec2700"))
                    .setRightListener(listener)
                    .show();
        } else {//非强制更新
            updateDialog.setTitleText(getString(R.string.update_dialog_title, UpdateHelper.mUpdateInfo.appVersion))
                    .setLeft(R.string.update_dialog_not_update)
                    .setLeftListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining makes UpdateHelper report the update as ignored, so later
                            // non-forced checks return early.
                            UpdateHelper.ignoreUpdate();
                        }
                    })
                    .setRight(R.string.update_dialog_update)
                    .setRightListener(listener)
                    .show();
        }
    }

    private void showReLoginDialog() {
        // The dialog attaches to whichever activity is on top, since a re-login request can arrive
        // while another screen is in front. Without a top activity, nothing is shown.
        Activity activity = UIManager.getInstance().getTopActivity();
        if (activity == null || isShowLogin) {
            return;
        }
        isShowLogin = true;
        rLoginTipDialog = new RoidmiDialog(activity)
                .setCanDismiss(false)
                .setTitleText(R.string.relogin)
                .setTitleColor(Color.parseColor("#f65a6b"))
                .setButtonListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resetting isShowLogin allows a later re-login request to show
                                // the dialog again.
                                dialog.dismiss();
                                isShowLogin = false;
                                LoginManager.getInstance().loginOut(activity);
                            }
                        });
        if (!rLoginTipDialog.isShowing()) {
            rLoginTipDialog.show();
        }
    }

    @Override
    protected void onStartClick() {
        drawerLayout.openDrawer(Gravity.START);
    }

    private MainService mService;
    private boolean isServiceBound = false;  // 服务绑定状态标志
    /**
     * Sets mService and the bound flag on connect; onServiceDisconnected clears both when the
     * service's process is lost.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.e("MainActivity", "onServiceConnected");

            MainService.LocalBinder binder = (MainService.LocalBinder) service;

            mService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.e("MainActivity", "onServiceDisconnected");

            mService = null;
            isServiceBound = false;
        }
    };

    @Override
    public void onMessage() {
        // Refreshes both the device list and the push card; after onDestroy the handler is null
        // and the call does nothing.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_UPDATE_DEVICE);
            mHandler.sendEmptyMessage(MSG_UPDATE_PUSH);
        }

    }

    @Override
    public void onConnectChange(int productId, int ret) {
        // productId and ret are not used; any connection change rebuilds every row.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_UPDATE_DEVICE);
        }
    }
}
