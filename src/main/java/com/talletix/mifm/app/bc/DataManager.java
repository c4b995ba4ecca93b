/*
 * Holds app-level logic for the car device as one shared instance. It matches device names, steps
 * through a cached list of channels fetched per city, and detects a two-swing shake from sensor
 * readings to skip a track or answer or end a call. It also builds the list of usable music
 * players from server state lists and installed packages, launches a default player after
 * connection, and reports device settings to the server. Network results arrive in OkHttpCallBack
 * callbacks and are stored through BWRDao and ChannelDao; channel data is read back into the
 * channels field by setChannels. The shake detector, channel cursor and request guards keep their
 * state in unsynchronised instance fields between calls.
 */
package com.talletix.mifm.app.bc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorEvent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.database.BWRDao;
import com.talletix.mifm.app.bc.database.ChannelDao;
import com.talletix.mifm.app.bc.database.bean.BWRBean;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.util.BTInfoUtil;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.common_util.VoiceUtil;
import com.talletix.mifm.lib.net.ImageManager;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {

    private final String TAG = "DataManager_bc";
    /**
     * Set elsewhere to request a player launch; tryOpenMusicPlayer clears it before acting, so
     * each request leads to at most one attempt.
     */
    public boolean needOpenPlayer = false;
    /**
     * Stays null until setChannels runs, which getChannelByCity calls after saving a successful
     * response.
     */
    private List<Float> channels = null;
    /**
     * Cursor for getChannelByIndex; it advances on each call and wraps to 0 once it reaches the
     * list size.
     */
    private int channelIndex = 0;

    public void writeMsg(String msg) {
    }

    public void writeMsg(String tip, String msg) {
    }


    public DataManager() {

    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM runs
     * class initialisation only once.
     */
    private static class ManagerHolder {
        private final static DataManager INSTANCE = new DataManager();
    }

    public static DataManager getInstance() {
        return ManagerHolder.INSTANCE;
    }


    /**
     * True when some installed activity can handle this action with the default category.
     */
    public boolean getHaveAutoStart(Context context) {
        final Intent intent = new Intent("miui.intent.action.OP_AUTO_START");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public void getFirmwareUpdate(){
        PluginBluetoothManager.instance.getFirmwareUpdate();
    }

    /**
     * 设备名称
     */
    public boolean isMiName(String name) {
        // Matching is case-sensitive: a few full names need exact equality, and the rest are
        // substring tests, so any name containing one of the listed fragments passes. A null name
        // throws here, whereas isLUName checks for null first.
        return name.contains("睿米车载蓝牙播放器") || name.contains("魔洁兔车载蓝牙播放器")
                || name.equals("roidmi music blue c") || name.equals("roidmi c ble") || name.equals("mojietu music blue c")
                || name.contains("mojietu") || name.contains("icarbox") || name.contains("0")
                || name.contains("fm") || name.contains("smart") || name.contains("2825");
    }

    public boolean isMiNewName(String name) {
        return name.contains("roidmi") || name.contains("mojietu");
    }

    public boolean isLUName(String name) {
        // Returns false for null; only these three exact spellings match.
        return name != null && (name.equals("roidmi_lu") || name.equals("roidmi music blue u") ||
                name.equals("Roidmi Music Blue U"));
    }

    public boolean isSameDevice(String deviceName, String deviName) {
        // False when deviceName is null; a null deviName with a non-null deviceName also gives
        // false through equals.
        if (deviceName != null)
            return deviceName.equals(deviName);
        else return false;
    }

    public void setChannels() {
        // Replaces the cached list with whatever ChannelDao holds and leaves channelIndex as it
        // is, so an index beyond the new size is wrapped on the next getChannelByIndex call.
        channels = ChannelDao.getChannels();
    }

    public List<Float> getChannels() {
        return channels;
    }

    /**
     * Returns the channel at the cursor plus, when the cursor is past the start, the one before
     * it, then advances the cursor. Example with [87.5, 90.1, 101.7]: calls give [87.5], [90.1,
     * 87.5], [101.7, 90.1], then the cursor wraps and the fourth call gives [87.5]. A null or
     * empty list gives an empty result and leaves the cursor alone.
     */
    public List<Float> getChannelByIndex() {
        List<Float> result = new ArrayList<>();
        if (channels != null && !channels.isEmpty()) {
            // The wrap check runs before the read, so a cursor left equal to size by the previous
            // call maps back to the first channel.
            if (channelIndex >= channels.size()) channelIndex = 0;
            result.add(channels.get(channelIndex));
            if (channelIndex > 0) {
                result.add(channels.get(channelIndex - 1));
            }
            channelIndex++;
        }
        return result;
    }

    public void resetChannelIndex() {
        channelIndex = 0;
    }

    public boolean isShowChangeButton() {
        return PluginBluetoothManager.instance.isEmptyFindDevice() || AreaUtils.isChinaServer();
    }

    //摇一摇判断 start ---------------------------------------------------------

    private static final int ACCELERATE_VALUE_HIGH = 19;//加速度值（高）
    private static final int ACCELERATE_VALUE_LOW = 10;//加速度值（低）
    private static final int SHAKE_TOTAL_NUM = 2;//晃动总次数
    /**
     * Axis codes stored in lastDir; DIR_NON is only the starting value before any first swing.
     */
    private static final int DIR_X = 0;
    private static final int DIR_Y = 1;
    private static final int DIR_Z = 2;
    private static final int DIR_NON = -1;

    private boolean isShaking = false;                //一次晃动是否开始
    private long firShaTime = 0;                    //一次晃动的开始时间
    private long lastShakeTime = 0;                 //最后一次晃动的时间
    private int lastDir = DIR_NON;                  //最后一次晃动的方向

    private int lastPNNum = 1;         //最后一次方向的正负（-1：负数／1：正数）
    private int curShaNum = -1;        //当前一次晃动中，已经触发的次数，一次晃动触发2次

    /**
     * 初次晃动判断：X／Y／Z轴加速度任意一个的绝对值大于等于阈值（ACCELERATE_VALUE_HIGH 或 ACCELERATE_VALUE_LOW）
     * 二次晃动判断：在2秒内，初次晃动所在轴向的正负改变，且绝对值大于等于阈值
     */

    public void shakeJudgment(SensorEvent event, int type) {
        // Shake handling runs only while getConnectState() is true and the shake setting is not 1.
        // Any reading within 2 seconds of the last completed shake is ignored, so one physical
        // shake cannot fire twice.
        if (PluginBluetoothManager.instance.getConnectState() && BCInfoUtil.getShake() != 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastShakeTime < 2000)
                return;
            // The threshold is 10 by default and 19 when getShakeSize() returns 1.
            int shakeValue = ACCELERATE_VALUE_LOW;
            if (BCInfoUtil.getShakeSize() == 1)
                shakeValue = ACCELERATE_VALUE_HIGH;
            float values[] = event.values;
            float xValue = values[0];
            float yValue = values[1];
            float zValue = values[2];

            float absXValue = Math.abs(xValue);
            float absYValue = Math.abs(yValue);
            float absZValue;
            // Z magnitudes of 5 or more are reduced by 5 before comparison. For example, z = 16
            // gives 11, which passes the low threshold, and z = 9.8 gives 4.8, which passes
            // neither. The sign test below still uses the raw zValue.
            if (Math.abs(zValue) >= 5) {
                absZValue = Math.abs(zValue) - 5;
            } else {
                absZValue = Math.abs(zValue);
            }
            if (isShaking) {//开始判断是否二次晃动
                // The window is measured from the first swing, not from the latest reversal. Once
                // it has expired, this reading is dropped and is not tested as a new first swing.
                if (currentTime - firShaTime > 2000) {//超出时间阀值，不做二次晃动判定
                    isShaking = false;
                    return;
                }
                // A reversal counts only on the axis chosen at the first swing. Its sign must
                // oppose lastPNNum and its magnitude must reach the threshold. lastPNNum then
                // flips, so the next count needs the opposite direction again.
                switch (lastDir) {
                    case DIR_X:
                        if (xValue * lastPNNum < 0 && absXValue >= shakeValue) {
                            Log.v(TAG, "power = " + absXValue);
                            curShaNum++;
                            lastPNNum = -lastPNNum;
                        }
                        break;
                    case DIR_Y:
                        if (yValue * lastPNNum < 0 && absYValue >= shakeValue) {
                            Log.v(TAG, "power = " + absYValue);
                            curShaNum++;
                            lastPNNum = -lastPNNum;
                        }
                        break;
                    case DIR_Z:
                        if (zValue * lastPNNum < 0 && absZValue >= shakeValue) {
                            Log.v(TAG, "power = " + absZValue);
                            curShaNum++;
                            lastPNNum = -lastPNNum;
                        }
                        break;
                }
                // Two reversals complete a shake. Example on X with the low threshold: x = +12
                // starts it (lastPNNum 1, curShaNum 0), x = -11 counts 1, and x = +13 counts 2 and
                // calls shakeDo. After that, lastShakeTime blocks readings for 2 seconds.
                if (curShaNum >= SHAKE_TOTAL_NUM) {//满足晃动，结束判断
                    isShaking = false;
                    lastShakeTime = currentTime;
                    shakeDo(type);
                }
            } else {//判断是否初次晃动（任意一次晃动阀值达到，即为初次晃动）
                // Any single axis reaching the threshold starts a shake.
                float maxV = Math.max(absXValue, Math.max(absYValue, absZValue));
                if (maxV >= shakeValue) {//初次晃动
                    // The axis choice compares X with Y first, so X wins whenever it exceeds Y,
                    // even if Z is larger. Otherwise Y wins only if it exceeds Z. Ties fall
                    // through to Y or Z.
                    if (absXValue > absYValue) {
                        lastDir = DIR_X;
                    } else {
                        if (absYValue > absZValue) {
                            lastDir = DIR_Y;
                        } else {
                            lastDir = DIR_Z;
                        }
                    }
                    // The sign of the chosen axis becomes the direction that the next reversal
                    // must oppose.
                    int dirP = 1;
                    switch (lastDir) {
                        case DIR_X:
                            if (xValue > 0) {
                                dirP = 1;
                            } else {
                                dirP = -1;
                            }
                            break;
                        case DIR_Y:
                            if (yValue > 0) {
                                dirP = 1;
                            } else {
                                dirP = -1;
                            }
                            break;
                        case DIR_Z:
                            if (zValue > 0) {
                                dirP = 1;
                            } else {
                                dirP = -1;
                            }
                            break;
                    }
                    lastPNNum = dirP;
                    firShaTime = System.currentTimeMillis();

                    isShaking = true;
                    // Counting restarts at 0 for each new shake; the first swing itself is not
                    // counted.
                    curShaNum = 0;
                }
            }
        }
    }

    /**
     * Type 0 plays local prompt 4 first and skips to the next track only after the prompt
     * completes, and only if the shake setting is 0 at that moment. Types 1 and 2 act at once; any
     * other value does nothing.
     */
    private void shakeDo(int type) {
        switch (type) {
            case 0://下一曲
                VoiceUtil.getInstance().playLocal(4, mp -> {
                    VoiceUtil.getInstance().stopSpeak(true);
                    if (BCInfoUtil.getShake() == 0)
                        PluginBluetoothManager.instance.nextMusic();
                });
                break;
            case 1://接听电话
                PluginBluetoothManager.instance.pickPhone();
                break;
            case 2://挂断电话
                PluginBluetoothManager.instance.hangPhone();
                break;
        }
    }

    //摇一摇判断 end ---------------------------------------------------------


    //黑白名单 start ---------------------------------------------------------

    public List<BWRBean> getMusicApps(Context context) {
        // Returns null, not an empty list, on API 30 and above, so callers must check for null.
        if (Build.VERSION.SDK_INT >= 30) return null;
        List<BWRBean> apps = new ArrayList<>();
        boolean removeLocal;
        // State codes read from BWRDao: 1 white, 2 black, 4 recommended. The single bean from
        // getRecommendPlayer is added first even when it is not installed.
        List<String> whites = BWRDao.getPackageByState(1);
        List<String> blacks = BWRDao.getPackageByState(2);
        List<String> recommend = BWRDao.getPackageByState(4);
        BWRBean recommendBean = BWRDao.getRecommendPlayer();
        if (recommendBean == null || recommendBean.isEmpty())
            recommendBean = null;
        else apps.add(recommendBean);

        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packages = manager.getInstalledPackages(0);
        if (packages.isEmpty()) return apps;
        // Precedence per package is the recommended player, then the recommended list, then the
        // white list. Only packages on none of these and not on the black list get the audio
        // check, so each package takes one branch at most.
        for (PackageInfo info : packages) {
            if (info.applicationInfo == null) continue;
            if (recommendBean != null && recommendBean.getPackageName().equals(info.packageName)) {
                recommendBean.setInstalled(true);
                recommendBean.setName(info.applicationInfo.loadLabel(manager).toString());
                recommendBean.setIconDrawable(info.applicationInfo.loadIcon(manager));
            } else if (recommend.contains(info.packageName)) {
                BWRBean bean = new BWRBean();
                bean.setInstalled(true);
                bean.setName(info.applicationInfo.loadLabel(manager).toString());
                bean.setPackageName(info.packageName);
                bean.setState(4);
                bean.setIconDrawable(info.applicationInfo.loadIcon(manager));
                apps.add(bean);
            } else if (whites.contains(info.packageName)) {
                BWRBean bean = new BWRBean();
                bean.setInstalled(true);
                bean.setName(info.applicationInfo.loadLabel(manager).toString());
                bean.setPackageName(info.packageName);
                bean.setIconDrawable(info.applicationInfo.loadIcon(manager));
                apps.add(bean);
            } else if (!blacks.contains(info.packageName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(info.packageName);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setDataAndType(Uri.parse("file:"), "audio/*");
                List<ResolveInfo> localResolveInfo = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                removeLocal = localResolveInfo.isEmpty();

                if (!removeLocal) {
                    BWRBean bean = new BWRBean();
                    bean.setInstalled(true);
                    bean.setName(info.applicationInfo.loadLabel(manager).toString());
                    bean.setPackageName(info.packageName);
                    bean.setIconDrawable(info.applicationInfo.loadIcon(manager));
                    apps.add(bean);
                }
            }

            // While no default is stored, the package named here is chosen as soon as it is seen.
            // Failing that, the first entry in apps becomes the default when the loop reaches the
            // last installed package. An empty apps list makes get(0) throw; the throw is caught
            // and leaves the default unset.
            if ("".equals(BCInfoUtil.getDefaultMusicApp())) {
                if ("com.miui.player".equals(info.packageName)) {
                    BCInfoUtil.setDefaultMusicApp("com.miui.player");
                } else {
                    try {
                        if (packages.indexOf(info) == (packages.size() - 1)) {
                            BCInfoUtil.setDefaultMusicApp(apps.get(0).getPackageName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return apps;
    }

    public void tryOpenMusicPlayer() {
        // The launch runs only below API 30, only when needOpenPlayer was set, and only while
        // isConnect reports DEVICE_BC. The flag is cleared even when the device turns out not to
        // be connected.
        if (Build.VERSION.SDK_INT < 30) {
            if (needOpenPlayer) {
                needOpenPlayer = false;
                if (BTInfoUtil.isConnect(Constant.DEVICE_BC)) {
                    if (mTryOpenThread != null)
                        mTryOpenThread.isInterrupted();
                    mTryOpenThread = null;
                    // The delays run on a new TryOpenThread, so they do not block the caller.
                    mTryOpenThread = new TryOpenThread();
                    mTryOpenThread.start();
                }
            }
        }
    }

    private final OpenThread mOpenThread = null;

    private class OpenThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                openMusicPlayer();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the stored default player only when the launch mode flag is on, the device is
     * connected, no music is active and a default exists. After starting the player it plays local
     * prompt 1. When the prompt completes, it schedules playMusic after a per-app delay: 9 or 6
     * seconds for the two listed packages and 7 for all others. Any exception is printed and
     * swallowed.
     */
    private void openMusicPlayer() {
        try{
            if (LibInfoUtil.getCurrentLaunchMode() &&
                    BTInfoUtil.isConnect(Constant.DEVICE_BC) && !VoiceUtil.getInstance().isMusicActive() &&
                    !BCInfoUtil.getDefaultMusicApp().isEmpty()) {
                final String appName = BCInfoUtil.getDefaultMusicApp();
                PackageManager pm = ApplicationInstance.getInstance().getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(appName);
                // A package without a launch intent is skipped without any message.
                if (intent != null) {
                    if ("fm.qingting.qtradio".equals(appName)) {//蜻蜓听听特殊处理
                        intent.setAction("fm.qingting.qtradio.CAR_PLAY");
                        intent.setFlags(268435456);
                    }
                    ApplicationInstance.getInstance().getApplication().startActivity(intent);
                    VoiceUtil.getInstance().playLocal(1, mp -> {
                        VoiceUtil.getInstance().stopSpeak(true);
                        int time;
                        switch (appName) {
                            case "com.kugou.android":
                                time = 9;
                                break;
                            case "com.sds.android.ttpod":
                                time = 6;
                                break;
                            default:
                                time = 7;
                                break;
                        }
                        ThreadPool.timer(()-> PluginBluetoothManager.instance.playMusic(),time, TimeUnit.SECONDS);
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private TryOpenThread mTryOpenThread = null;

    private class TryOpenThread extends Thread {
        @Override
        public void run() {
            // Waits 4 seconds first. If isClickIn is true, it then polls once a second until
            // getMainShow is true. An interrupt during either sleep ends the thread without
            // opening the player.
            try {
                Thread.sleep(4000);
                if (LibInfoUtil.isClickIn()) {
                    while (!LibInfoUtil.getMainShow()) {
                        Thread.sleep(1000);
                    }
                    openMusicPlayer();
                } else {
                    openMusicPlayer();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches package states from the server and saves them through BWRDao; like getMusicApps, it
     * does nothing on API 30 and above.
     */
    public void getBWRApp() {
        if (Build.VERSION.SDK_INT >= 30) return;
        JSONObject param = new JSONObject();
        try {
            param.put("os", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetWorkHelper.post("app/v1/cc/blacklist", param, new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() == 200) {
                    String body = result.body();
                    LogUtil.e(TAG, "黑白名单-onSuccess：" + body);
                    try {
                        // Data is used only when the HTTP status is 200 and the body's own code is
                        // 4005; any other body code is dropped without a log line.
                        int code = NetWorkHelper.code(body);
                        if (code == 4005) {
                            JSONObject obj = new JSONObject(body);
                            if (obj.has("data")) {
                                JSONArray array = obj.getJSONArray("data");
                                if (array.length() > 0) {
                                    List<BWRBean> list = new ArrayList<>();
                                    String packageName;
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject temp = array.getJSONObject(i);
                                        packageName = temp.optString("packageName");
                                        // The state arrives as a string. A missing state becomes
                                        // -1 and the entry is skipped, but a non-numeric value
                                        // throws, and the catch below then discards the whole
                                        // batch, so nothing is saved.
                                        int state = Integer.parseInt(temp.optString("state", "-1"));
                                        if (state != -1 && !StringUtil.isEmpty(packageName)) {
                                            BWRBean bean = new BWRBean();
                                            bean.setPackageName(packageName);
                                            bean.setState(state);
                                            bean.setName(temp.optString("name"));
                                            bean.setImg_url(temp.optString("img_url"));
                                            bean.setApp_url(temp.optString("app_url"));
                                            list.add(bean);
                                            // For state 3 entries, an icon URL that is neither
                                            // empty nor "#" is downloaded to
                                            // Player_Icon/<packageName>.png under the base path.
                                            if (state == 3) {
                                                if (!bean.getImg_url().equals("#") && !StringUtil.isEmpty(bean.getImg_url()))
                                                    ImageManager.getInstance().LoadImage(bean.getImg_url(), FileUtil.getBasePath() + "Player_Icon/", packageName + ".png");
                                            }
                                        }
                                    }
                                    // Nothing is saved when every entry was filtered out.
                                    if (!list.isEmpty()) {
                                        BWRDao.save(list, false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "黑白名单 code:" + result.getCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "黑白名单-onFailure");
            }
        });
    }

    /**
     * Lets only one channel request run at a time. Each callback clears it before any retry so
     * that the retry passes the check.
     */
    private boolean isGettingData = false;
    /**
     * Cleared only once it passes 5, not on success, so failures from separate calls add up.
     */
    private int failCount = 0;

    public void getChannelByCity(JSONObject param) {
        if (isGettingData) return;
        isGettingData = true;
        // With no param, the request uses the stored city name with the 市 character removed.
        // Retries reuse the same object through finalParam.
        if (param == null) {
            param = new JSONObject();
            try {
                param.put("city", LibInfoUtil.getCity().replace("市", ""));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        JSONObject finalParam = param;
        NetWorkHelper.post("app/v1/cc/channel", param, new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() == 200) {
                    String body = result.body();
                    LogUtil.e(TAG, "推荐频率-onSuccess:" + body);
                    isGettingData = false;
                    try {
                        int code = NetWorkHelper.code(body);
                        // A matching body code is saved and loaded into channels. Any other code,
                        // or a parse error, falls through to the retry below.
                        if (code == 4005) {
                            ChannelDao.save(body);
                            setChannels();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    failCount++;
                    // failCount rises before the check, so starting from 0 the request is sent up
                    // to 6 times. On the sixth failure the count resets to 0 and no retry is made.
                    if (failCount <= 5) {
                        getChannelByCity(finalParam);
                    } else {
                        failCount = 0;
                    }
                } else {
                    LogUtil.e(TAG, "推荐频率-onFail code:" + result.getCode());
                    isGettingData = false;
                    failCount++;
                    if (failCount <= 5) {
                        getChannelByCity(finalParam);
                    } else {
                        failCount = 0;
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "推荐频率-onFail");
                isGettingData = false;
                failCount++;
                if (failCount <= 5) {
                    getChannelByCity(finalParam);
                } else {
                    failCount = 0;
                }
            }
        });
    }

    //黑白名单 end ---------------------------------------------------------

    //车充新增更新 start -------------------------------------------------
    public void BCUpdate() {
        // Reports only when the login state is 1.
        if (NetInfoUtil.getLoginState() != 1) return;
        JSONObject param = new JSONObject();
        try {
            param.put("uid", UserInfoCache.getUserID());
            // The colons are removed, so six hex pairs join into one 12-character string.
            param.put("ccmac", PluginBluetoothManager.instance.getMac().replaceAll(":", ""));
            param.put("device_tag", PluginBluetoothManager.instance.getDeviModel());
            param.put("light", String.valueOf(PluginBluetoothManager.instance.getLedColor()));
            param.put("channel", String.valueOf(BCInfoUtil.getCurrentChannel()));
            // Boolean settings are sent as the strings "1" or "0".
            if (PluginBluetoothManager.instance.isOpenPhoneVoice()) {
                param.put("ldts", "1");
            } else {
                param.put("ldts", "0");
            }
            // Only new devices report a firmware version and real mic and znjz values; older
            // devices send "0" for all three. mic is "1" only when the device has a mic and it is
            // on, and znjz is "1" only for power mode 18.
            if (PluginBluetoothManager.instance.isNewDevice()) {
                param.put("firmware", PluginBluetoothManager.instance.getNowVersion());
                if (PluginBluetoothManager.instance.isMicDevice()) {
                    if (PluginBluetoothManager.instance.isOpenMic()) {
                        param.put("mic", "1");
                    } else {
                        param.put("mic", "0");
                    }
                } else {
                    param.put("mic", "0");
                }
                if (PluginBluetoothManager.instance.getPowerMode() == 18) {
                    param.put("znjz", "1");
                } else {
                    param.put("znjz", "0");
                }
            } else {
                param.put("firmware", "0");
                param.put("mic", "0");
                param.put("znjz", "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.e("车充新增更新-param", param.toString());
        // The reply is only logged; nothing is retried or stored.
        NetWorkHelper.post("app/v1/cc/i", param, new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() == 200) {
                    String body = result.body();
                    LogUtil.e(TAG, "车充新增更新-onSuccess:" + body);
                } else {
                    LogUtil.e(TAG, "车充新增更新-onFail code:" + result.getCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "车充新增更新-onFail");
            }
        });
    }

    //车充新增更新 end -------------------------------------------------

    //电压判断 start ---------------------------------------------------
    private static final float VOLTAGE_V12_HIG = 15.0f;
    /**
     * Two accepted bands, each inclusive at both ends: 11 to 15 and 24 to 29.
     */
    private static final float VOLTAGE_V12_LOW = 11.0f;
    private static final float VOLTAGE_V24_HIG = 29.0f;
    private static final float VOLTAGE_V24_LOW = 24.0f;
    private static final float VOLTAGE_V12_V24 = 18.0f;

    /**
     * Example: 13.5 and 24.0 are normal, while 10.9, 18.0 and 29.5 are not, because values between
     * 15 and 24 fall in neither band.
     */
    public boolean voltageIsNormal(float mShowVoltage) {
        return (mShowVoltage <= VOLTAGE_V12_HIG && mShowVoltage >= VOLTAGE_V12_LOW) || (mShowVoltage >= VOLTAGE_V24_LOW && mShowVoltage <= VOLTAGE_V24_HIG);
    }
    //电压判断 end ------------------------------------------------------

}
