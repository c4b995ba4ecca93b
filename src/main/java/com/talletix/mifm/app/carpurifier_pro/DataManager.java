/*
 * Holds app-wide startup, weather and address display, screenshot sharing, and the upload of
 * locally stored purifier records to the server, all through one shared instance. Each upload runs
 * the same way: read every row from one CPPDatabase table, skip rows that fail a completeness
 * check, build a JSONObject, then post it through NetWorkHelper. The callback acts only when the
 * HTTP status is 200 and the body code is 4000. Efficiency and device-data rows are then deleted,
 * while filter rows are flagged as uploaded. The share dialog is the only mutable field and is
 * shared by the share methods.
 */
package com.talletix.mifm.app.carpurifier_pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talletix.mifm.app.carpurifier_pro.bean.CarPurifierData;
import com.talletix.mifm.app.carpurifier_pro.bean.EfficiencyBean;
import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.carpurifier_pro.database.CPPDatabase;
import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.util.BluetoothUtil;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.ScreenShot;
import com.talletix.mifm.lib.common_util.SharedPreferencesManager;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.lib.net.util.AreaUtils;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.lib.share.ShareDialog;
import com.talletix.mifm.lib.share.ShareUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    private final String TAG = "DataManager_653";
    private ShareDialog shareDialog;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches ManagerHolder, so there is no
     * eager construction and no explicit locking.
     */
    private static class ManagerHolder {
        private static DataManager INSTANCE = new DataManager();
    }


    public static DataManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    //初始化DataManager
    void initialize(Application application) {
        // ApplicationInstance gets the Application before anything else runs, and
        // ThreadPool.initialize must precede the execute call below.
        ApplicationInstance.getInstance().init(application);
        LogUtil.isDebug = true;
        ThreadPool.initialize();
        // This block runs on the pool, so SharedPreferencesManager, the cached user ID and the
        // area selection may not be set yet when initialize returns.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesManager.initialize();
                UserInfoCache.setUserID("123456789");
                AreaUtils.setSelectId(1);
            }
        });

        BluetoothUtil.initializeMiot();
        // Paths are rooted in the app-specific external files directory plus the package name.
        FileUtil.setBasePath(application.getExternalFilesDir(""), application.getPackageName());
    }

    /**
     * Both values use -1 as the mark for no data yet; in that case the matching TextView keeps
     * whatever text it already had.
     */
    public void getWeatherInfo(TextView tvTemp,TextView tvAqi){
        if (UIManager.getInstance().wd != -1) {
            tvTemp.setText(String.valueOf(UIManager.getInstance().wd));
        }
        if (UIManager.getInstance().pm2_5 != -1) {
            tvAqi.setText(String.valueOf(UIManager.getInstance().pm2_5));
        }
    }
    public void getFirmwareUpdate() {
        PluginBluetoothManager.instance.getFirmwareUpdate();
    }
    /**
     * An empty city leaves the address view unchanged rather than blanking it.
     */
    public void getAddress(TextView tvAddress){
        if (!StringUtil.isEmpty(LibInfoUtil.getCity())) {
            tvAddress.setText(LibInfoUtil.getCity());
        }
    }

    public void initShare() {

        // Share SDK setup is handed to the thread pool, so this returns before initialisation
        // finishes.
        ThreadPool.execute(ShareUtil::UMSInitialize);
    }

    /**
     * Only the share component is released here; the isFinish flag is not read.
     */
    public void onDestroy(Activity activity,boolean isFinish) {
        ShareUtil.UMSRelease(activity);
    }

    /**
     * 将页面回调结果转交给分享组件
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Context activity, int requestCode, int resultCode, Intent data) {

        // Pass every result through, so the share SDK can finish a flow it started in another
        // activity.
        ShareUtil.UMSonActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Shortcut for a full-length capture, using -1 as the no-limit value.
     */
    public void goSharePage(BaseActivity activity, ScrollView scrollView) {
        goSharePage(activity, scrollView, -1);
    }


    /**
     * 截图并弹出分享框
     *
     * @param activity
     * @param scrollView
     * @param maxHeight -1 表示截取整个视图
     */
    public void goSharePage(BaseActivity activity, ScrollView scrollView, int maxHeight) {
        // A new dialog replaces any earlier one in the field, so dismissShare and clearShareCache
        // act only on the latest dialog.
        shareDialog = new ShareDialog(activity);
        if (maxHeight == -1) {
            shareDialog.show(ScreenShot.getBitmapByView(scrollView));
        } else {
            shareDialog.show(ScreenShot.getBitmapByView(scrollView, maxHeight));
        }
    }

    public void dismissShare() {
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    /**
     * After clearing, the field is null, so later dismissShare or clearShareCache calls do nothing
     * until goSharePage runs again.
     */
    public void clearShareCache() {
        if (shareDialog != null) {
            shareDialog.clear();
            shareDialog = null;
        }
    }

    /**
     * Each complete row is posted on its own, one request per row; rows that fail the check stay
     * in the table untouched.
     */
    public void uploadEfficiency() {
        List<EfficiencyBean> list = CPPDatabase.getCPPDatabase().efficiencyDao().findAll();
        for (EfficiencyBean efficiencyBean : list) {
            if (isCompleteEfficiency(efficiencyBean)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("uid", UserInfoCache.getUserID());
                    object.put("device_mac", efficiencyBean.getDevice_mac());
                    object.put("line_array", efficiencyBean.getEfficiency());
                    object.put("create_time", efficiencyBean.getChangeTime());
                    // A row that builds without error is deleted only in the success callback, so
                    // a failed post leaves it for the next call to retry.
                    uploadEfficiency(object, efficiencyBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Zero times and empty strings count as unset; a row needs both timestamps, the efficiency
     * text and the MAC, although only the change time is sent.
     */
    private boolean isCompleteEfficiency(EfficiencyBean efficiencyBean) {
        if (efficiencyBean.getChangeTime() == 0) return false;
        if (efficiencyBean.getCreatTime() == 0) return false;
        if (StringUtil.isEmpty(efficiencyBean.getEfficiency())) return false;
        if (StringUtil.isEmpty(efficiencyBean.getDevice_mac())) return false;
        return true;
    }

    /**
     * Unlike uploadEfficiency, this path does not check the login state before posting.
     */
    public void uploadCarCpProData() {
        List<CarPurifierData> list = CPPDatabase.getCPPDatabase().carPurifierDataDao().findAll();
        for (CarPurifierData carPurifierData : list) {
            if (isCompleteCpProData(carPurifierData)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("uid", UserInfoCache.getUserID());
                    object.put("deviceModel", "23");
                    object.put("device_mac", carPurifierData.getDevice_mac());
                    // Every occurrence of that character is stripped from the cached city before
                    // it is sent as the location.
                    String location = LibInfoUtil.getCity().replace("市", "");
                    object.put("device_location", location);
                    object.put("quite", carPurifierData.getQuite());
                    object.put("screen", carPurifierData.getScreen());
                    object.put("turbo", carPurifierData.getTurbo());
                    object.put("firmware", carPurifierData.getFirmware());
                    object.put("mcu_firmware", carPurifierData.getMcuFirmware());
                    object.put("round", carPurifierData.getRound());
                    object.put("model", carPurifierData.getModel());
                    object.put("sensor", carPurifierData.getSensor());
                    object.put("voltage", carPurifierData.getVoltage());
                    object.put("run_time", carPurifierData.getRunTime());
                    object.put("rest", carPurifierData.getRest());
                    uploadCarCpProData(object, carPurifierData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Firmware and MCU firmware use 0 as unset, while sensor and run time use -1, so a real
     * reading of 0 passes for those two.
     */
    public boolean isCompleteCpProData(CarPurifierData carPurifierData) {
        if (carPurifierData.getFirmware() == 0) return false;
        if (StringUtil.isEmpty(carPurifierData.getDevice_mac())) return false;
        if (carPurifierData.getMcuFirmware() == 0) return false;
        if (carPurifierData.getSensor() == -1) return false;
        if (carPurifierData.getRunTime() == -1) return false;
        if (StringUtil.isEmpty(carPurifierData.getVoltage())) return false;
        return true;
    }

    /**
     * When the device has no current filter, nothing changes; otherwise every stored filter of
     * this user whose number differs from the current one gets isUse 0 and is written back through
     * insert.
     */
    public void updateUse() {
        List<FilterBean> list = CPPDatabase.getCPPDatabase().filterListDao().findAll(UserInfoCache.getUserID());
        for (FilterBean filterBean : list) {
            if (DeviceInfo.getInstance().getFilterBean()!=null && !filterBean.getNumber().equals(DeviceInfo.getInstance().getFilterBean().getNumber())) {
                filterBean.setIsUse(0);
                CPPDatabase.getCPPDatabase().filterListDao().insert(filterBean);
            }

        }
    }

    /**
     * Filters still in use pass the check on every call and are posted again each time; a filter
     * marked unused is posted until one success sets isUpdate to 1.
     */
    public void upLoadFilterInfo() {
        List<FilterBean> list = CPPDatabase.getCPPDatabase().filterListDao().findAll(UserInfoCache.getUserID());
        for (FilterBean filterBean : list) {
            // The size checks in isCompleteFilter ensure that the get calls below on the round
            // list (4 entries) and the env list (3 entries) stay in range.
            if (!isCompleteFilter(filterBean)) continue;
            try {
                JSONObject object = new JSONObject();
                object.put("uid", UserInfoCache.getUserID());
                JSONObject filter = new JSONObject();
                filter.put("filter_id", filterBean.getNumber());
                filter.put("device_mac", filterBean.getMac());
                filter.put("filter_type", filterBean.getFilterType());
                filter.put("using", filterBean.getIsUse());
                // Integer division by 1000, so for example 1500 is sent as 1.
                filter.put("first_use", filterBean.getFirstUserTime() / 1000);
                filter.put("surplus", filterBean.getLastTime());
                List<Integer> round = StringUtil.stringToArray(filterBean.getTimeFilterDis());
                int total = 0;
                for (int value : round) {
                    total += value;
                }
                // A fresh filter reports only zeros; its shares are then sent as 0.
                total = Math.max(total, 1);
                // Each share is a truncated integer percentage. For example, rounds [30,10,10,0]
                // give a total of 50 and send 60, 20, 20 and 0. Rounds [1,1,1,0] send 33 each, so
                // the shares can add up to less than 100.
                filter.put("filter_round1", round.get(0) * 100 / total);
                filter.put("filter_round2", round.get(1) * 100 / total);
                filter.put("filter_round3", round.get(2) * 100 / total);
                filter.put("filter_round4", round.get(3) * 100 / total);
                List<Integer> env = StringUtil.stringToArray(filterBean.getPmFilterDis());
                int total_1 = 0;
                for (int value : env) {
                    total_1 += value;
                }
                total_1 = Math.max(total_1, 1);
                // The env list is sent in reverse order: entry 2 becomes filter_env1 and entry 0
                // becomes filter_env3. For example, [5,0,15] with a total of 20 sends env1 75,
                // env2 0 and env3 25.
                filter.put("filter_env1", env.get(2) * 100 / total_1);
                filter.put("filter_env2", env.get(1) * 100 / total_1);
                filter.put("filter_env3", env.get(0) * 100 / total_1);
                object.put("filter", filter);
                upLoadFilterInfo(object, filterBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Entries past the required lengths are still added into the totals in upLoadFilterInfo,
     * although only the first four and three are sent.
     */
    public boolean isCompleteFilter(FilterBean filterBean) {
        if (StringUtil.isEmpty(filterBean.getNumber())) return false;
        if (StringUtil.isEmpty(filterBean.getMac())) return false;
        if (StringUtil.isEmpty(filterBean.getTimeFilterDis())) return false;
        if (StringUtil.isEmpty(filterBean.getPmFilterDis())) return false;
        if (filterBean.getFirstUserTime() == 0) return false;
        if (StringUtil.stringToArray(filterBean.getTimeFilterDis()).size() < 4) return false;
        if (StringUtil.stringToArray(filterBean.getPmFilterDis()).size() < 3) return false;
        // Excludes a filter that is no longer in use once it has been uploaded, which stops repeat
        // posts for retired filters.
        if (filterBean.getIsUse() == 0 && filterBean.getIsUpdate() == 1) return false;
        return true;
    }

    private void uploadEfficiency(JSONObject object, EfficiencyBean efficiencyBean) {
        // Posts only while the login state is 1; otherwise the row is kept without a request.
        if (NetInfoUtil.getLoginState() != 1) return;
        if (StringUtil.isEmpty(object.toString())) return;
        LogUtil.e(TAG, "上传车净净化效率:" + object.toString());
        NetWorkHelper.post("app/v1/cj/efficiency/i", object, new OkHttpCallBack() {
            @Override
            public void onResponse(Call request, NetResult response) {
                if (response.getCode() == 200) {
                    String body = response.body();
                    LogUtil.e(TAG, "上传车净净化效率 接口回调:" + body);
                    try {
                        int result = NetWorkHelper.code(body);
                        // A status of 200 alone is not success; the body code must be 4000 before
                        // the row is removed, so any other code keeps it for a later retry.
                        if (result == 4000) {
                            LogUtil.e(TAG, "上传车净净化效率成功");
                            // The captured bean identifies the row to delete; this runs in the
                            // callback, after the loop that built the request has moved on.
                            CPPDatabase.getCPPDatabase().efficiencyDao().delete(efficiencyBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "上传车净净化效率失败:" + response.getCode());
                }
            }

            @Override
            public void onFailure(Call request, IOException e) {
                LogUtil.e(TAG, "上传车净净化效率失败");
            }
        });
    }

    private void uploadCarCpProData(JSONObject object, CarPurifierData carPurifierData) {
        if (StringUtil.isEmpty(object.toString())) return;
        LogUtil.e(TAG, "上传车净数据:" + object.toString());
        NetWorkHelper.post("app/v1/cj/i", object, new OkHttpCallBack() {
            @Override
            public void onResponse(Call request, NetResult response) {
                if (response.getCode() == 200) {
                    String body = response.body();
                    LogUtil.e(TAG, "上传车净数据:" + body);
                    try {
                        int result = NetWorkHelper.code(body);
                        // Same acknowledgement rule as the efficiency upload: only body code 4000
                        // deletes the stored device-data row.
                        if (result == 4000) {
                            LogUtil.e(TAG, "上传车净数据成功");
                            CPPDatabase.getCPPDatabase().carPurifierDataDao().delete(carPurifierData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "上传车净数据失败:" + response.getCode());
                }
            }

            @Override
            public void onFailure(Call request, IOException e) {
                LogUtil.e(TAG, "上传车净数据失败:");
            }
        });
    }

    /**
     * Unlike the other two uploads, success keeps the row and only changes its isUpdate flag.
     */
    private void upLoadFilterInfo(JSONObject object, FilterBean filterBean) {
        if (StringUtil.isEmpty(object.toString())) return;
        NetWorkHelper.post("app/v1/cj/filter/i", object, new OkHttpCallBack() {
            @Override
            public void onResponse(Call request, NetResult response) {
                if (response.getCode() == 200) {
                    String body = response.body();
                    try {
                        LogUtil.e(TAG, "上传滤芯数据:" + body);
                        int result = NetWorkHelper.code(body);
                        if (result == 4000) {
                            LogUtil.e(TAG, "上传滤芯数据成功");
                            //上传成功更新数据库
                            filterBean.setIsUpdate(1);
                            // Writing the bean with isUpdate 1 is what lets isCompleteFilter skip
                            // it later if it is also unused.
                            CPPDatabase.getCPPDatabase().filterListDao().insert(filterBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "上传滤芯数据失败:" + response.getCode());
                }
            }

            @Override
            public void onFailure(Call request, IOException e) {
                // Network failures only log, and the filter keeps isUpdate unchanged, so the next
                // upLoadFilterInfo call posts it again.
                LogUtil.e(TAG, "上传滤芯数据失败");

            }
        });
    }

}
