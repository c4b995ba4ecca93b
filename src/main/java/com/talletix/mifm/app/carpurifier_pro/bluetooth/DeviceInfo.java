/*
 * Keeps one shared snapshot of a purifier's state as it arrives over Bluetooth, together with
 * three records (efficiency, filter and purifier data) that are saved to the local database and
 * uploaded through DataManager. Setters store each value in a field and, once initLoadData has
 * created the records, copy it into the matching record. addFilterEfficiency turns a raw byte
 * buffer into a capped list of values and saves it, while uploadData stores the filter and
 * purifier rows and starts their uploads. Each upload is behind a flag that stays set after a
 * successful start until reSetData. Callers must run initLoadData before addFilterEfficiency or
 * uploadData, and again after reSetData.
 */
package com.talletix.mifm.app.carpurifier_pro.bluetooth;

import com.talletix.mifm.app.carpurifier_pro.DataManager;
import com.talletix.mifm.app.carpurifier_pro.bean.CarPurifierData;
import com.talletix.mifm.app.carpurifier_pro.bean.EfficiencyBean;
import com.talletix.mifm.app.carpurifier_pro.bean.FilterBean;
import com.talletix.mifm.app.carpurifier_pro.database.CPPDatabase;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceInfo {
    private final String TAG = "DeviceInfo_653";
    /**
     * Window size for airLevelArrays: addAirLevel drops the oldest reading once the list grows
     * past this count.
     */
    private final int MAX_AIR_POINT = 10;
    private final int filterLifeTime = 3240000;
    /**
     * Rolling window of air readings, oldest first and newest last; getPM reads the last element.
     */
    private final List<Integer> airLevelArrays = new ArrayList<>();
    private boolean powerState = false;// 开关机  true开 false 关
    private boolean buzzerState = false;// 蜂鸣器状态 true开 false 关
    private boolean pilotlampState = false;// 指示灯状态 true开 false 关
    private boolean mirrorFlipState = false;// 镜像状态  true开 false 关
    private boolean screenState = false;// 屏幕亮灭状态
    private boolean turboState = false;// 增压状态 true开 false 关
    private boolean voltageAbn = false; //电压异常状态
    private boolean fanAbn = false; //风机异常状态
    private boolean temperatureState = false;//温度状态 true开 false 关
    private boolean filterState = false;//滤网状态 true开 false 关
    private boolean cpTimeOutState = false;//净化器超时状态 true有超时 false 没有
    private String filterId = null;// 滤网编码
    private int filterType = 0; // 滤网类型
    private int nowGear = -1;// 当前档位
    private int rotateSpeed = 0;       // 当前转速
    private long timeWork = 0;// 净化器工作总时长
    private int remainingTime = -1;// 滤网剩余可用时长
    private long timeTotal = 0;// 滤网总可用时长
    private long timeFilter = 0;// 滤网工作总时长
    /**
     * Stays at -1 until the device reports it; setSleepTimeFilter copies it into the purifier
     * record as an int.
     */
    private long sleepTimeFilter = -1;
    private boolean sleepState = false;  //是否进入待机。


    /**
     * Slots 0 to 3 are filled one at a time by addTimeFilterDis, and writing slot 3 copies the
     * whole array into the filter record.
     */
    private final long[] timeFilterDis = new long[4];// 滤网转速时间分布
    /**
     * Slots 0 to 2 are filled by addPmFilterDis, and writing slot 2 copies the whole array into
     * the filter record.
     */
    private final long[] pmFilterDis = new long[3];

    private List<Integer> filterEfficiency;// 滤网效率
    private String voltage; //电压
    private String btVersion; //蓝牙版本
    private String mcuVersion = "";//MCU版本
    private EfficiencyBean efficiencyBean;
    private FilterBean filterBean;
    /**
     * Set once uploadEfficiency has been started for a full list of 10 values; only reSetData
     * clears it, so the upload starts once per session.
     */
    private boolean isUploadEfficiency;
    /**
     * Volatile, unlike isUploadEfficiency, so other threads see the set-then-roll-back upload
     * guard.
     */
    private volatile boolean isUploadFilter;
    private CarPurifierData carPurifierData;
    /**
     * Guards uploadCarCpProData the same way isUploadFilter guards the filter upload: set before
     * the completeness check, rolled back when the record is incomplete.
     */
    private volatile boolean isUploadCpData;

    private DeviceInfo() {
        LogUtil.e("DeviceInfo", "new");
    }

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, so the single
     * instance is created lazily and exactly once.
     */
    private static class DeviceHolder {
        private final static DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return DeviceHolder.INSTANCE;
    }

    /**
     * Drops all three records and clears the upload flags, so uploads can start again, but
     * initLoadData must run before addFilterEfficiency or uploadData is used.
     */
    public void reSetData() {
        airLevelArrays.clear();
        powerState = false;
        buzzerState = false;
        pilotlampState = false;
        mirrorFlipState = false;
        turboState = false;
        voltageAbn = false;
        fanAbn = false;
        temperatureState = false;
        filterState = false;
        cpTimeOutState = false;
        filterId = null;
        filterType = 0;
        nowGear = -1;
        rotateSpeed = 0;
        timeWork = 0;
        timeTotal = 0;
        timeFilter = 0;
        filterEfficiency = null;
        voltage = "";
        sleepTimeFilter = -1;
        sleepState = false;
        screenState = false;
        remainingTime = -1;
        efficiencyBean = null;
        isUploadEfficiency = false;
        filterBean = null;
        isUploadFilter = false;
        carPurifierData = null;
        isUploadCpData = false;
        mcuVersion = "";
        btVersion = "";
    }

    /**
     * Returns the newest reading, or 0 when the window is empty, so an empty window looks the same
     * as a reading of 0.
     */
    public int getPM() {
        int pm = 0;
        if (airLevelArrays.size() > 0) {
            pm = airLevelArrays.get(airLevelArrays.size() - 1);
        }

        return pm;
    }


    /**
     * Hands out the live list, not a copy, so callers see later additions and removals.
     */
    public List<Integer> getAirLevelArrays() {
        return airLevelArrays;
    }


    /**
     * Example: after eleven calls with readings 1 to 11, the list holds 2 to 11.
     */
    public void addAirLevel(int level) {
        airLevelArrays.add(level);
        if (airLevelArrays.size() > MAX_AIR_POINT) {
            airLevelArrays.remove(0);
        }
    }


    public boolean isPowerState() {
        return powerState;
    }

    public void setPowerState(boolean powerState) {
        this.powerState = powerState;
    }

    public boolean isBuzzerState() {
        return buzzerState;
    }

    /**
     * Each tracked setter mirrors its value into the pending record only after initLoadData has
     * created it. Earlier values stay only in this object.
     */
    public void setBuzzerState(boolean buzzerState) {
        this.buzzerState = buzzerState;
        if (carPurifierData != null) {
            carPurifierData.setQuite(buzzerState ? 1 : 0);
        }
    }

    public boolean isPilotlampState() {
        return pilotlampState;
    }

    public void setPilotlampState(boolean pilotlampState) {
        this.pilotlampState = pilotlampState;
    }

    public boolean isMirrorFlipState() {
        return mirrorFlipState;
    }

    public void setMirrorFlipState(boolean mirrorFlipState) {
        this.mirrorFlipState = mirrorFlipState;
    }

    public boolean isScreenState() {
        return screenState;
    }

    public void setScreenState(boolean screenState) {
        this.screenState = screenState;
        if (carPurifierData != null) {
            carPurifierData.setScreen(screenState ? 1 : 0);
        }
    }

    public boolean isTurboState() {
        return turboState;
    }

    public void setTurboState(boolean turboState) {
        this.turboState = turboState;
        if (carPurifierData != null) {
            carPurifierData.setTurbo(turboState ? 1 : 0);
        }
    }

    public long getSleepTimeFilter() {
        return sleepTimeFilter;
    }


    /**
     * The cast to int keeps only the low 32 bits if the value exceeds the int range.
     */
    public void setSleepTimeFilter(long sleepTimeFilter) {
        this.sleepTimeFilter = sleepTimeFilter;
        if (carPurifierData != null) {
            carPurifierData.setRest((int) sleepTimeFilter);
        }
    }


    boolean isSleepState() {
        return sleepState;
    }

    public void setSleepState(boolean sleepState) {
        this.sleepState = sleepState;
    }

    public boolean isVoltageAbn() {
        return voltageAbn;
    }

    public void setVoltageAbn(boolean voltageAbn) {
        this.voltageAbn = voltageAbn;
    }

    public boolean isFanAbn() {
        return fanAbn;
    }

    public void setFanAbn(boolean fanAbn) {
        this.fanAbn = fanAbn;
    }

    public boolean isTemperatureState() {
        return temperatureState;
    }

    public void setTemperatureState(boolean temperatureState) {
        this.temperatureState = temperatureState;
        if (carPurifierData != null) {
            carPurifierData.setSensor(temperatureState ? 1 : 0);
        }
    }

    public boolean isFilterState() {
        return filterState;
    }

    public void setFilterState(boolean filterState) {
        this.filterState = filterState;
    }

    boolean isCpTimeOutState() {
        return cpTimeOutState;
    }

    public void setCpTimeOutState(boolean cpTimeOutState) {
        this.cpTimeOutState = cpTimeOutState;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
        if (filterBean != null) {
            filterBean.setNumber(filterId);
        }
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
        if (filterBean != null) {
            filterBean.setFilterType(filterType);
        }
    }

    /**
     * No field backs this value; it reaches only the filter record and is lost if called before
     * initLoadData.
     */
    public void setFirstUserTime(long firstUserTime) {
        if (filterBean != null) {
            filterBean.setFirstUserTime(firstUserTime);
        }
    }

    public int getNowGear() {
        return nowGear;
    }

    /**
     * -1 means no gear has been reported yet; the gear is stored as the record's model.
     */
    public void setNowGear(int nowGear) {
        this.nowGear = nowGear;
        if (carPurifierData != null) {
            carPurifierData.setModel(nowGear);
        }

    }

    public int getRotateSpeed() {
        return rotateSpeed;
    }

    public void setRotateSpeed(int rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
        LogUtil.e(TAG, "当前转速：" + rotateSpeed);
        if (carPurifierData != null) {
            carPurifierData.setRound(rotateSpeed);
        }

    }

    public long getTimeWork() {
        return timeWork;
    }

    /**
     * The record gets an int, so a total beyond the int range is truncated there while this field
     * keeps the full long.
     */
    public void setTimeWork(long timeWork) {
        this.timeWork = timeWork;
        LogUtil.i(TAG, "净化器工作时间为 " + timeWork);
        if (carPurifierData != null) {
            carPurifierData.setRunTime((int) timeWork);
        }
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    /**
     * -1 means the remaining time is not yet known.
     */
    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
        if (filterBean != null) {
            filterBean.setLastTime(remainingTime);
        }
    }

    public long getTimeTotal() {
        return timeTotal;
    }

    public void setTimeTotal(long timeTotal) {
        this.timeTotal = timeTotal;
    }

    long getTimeFilter() {
        return timeFilter;
    }

    public void setTimeFilter(long timeFilter) {
        this.timeFilter = timeFilter;
        if (filterBean != null) {
            filterBean.setTimeFilter(timeFilter);
        }

    }

    public long[] getTimeFilterDis() {
        return timeFilterDis;
    }

    /**
     * level must be 0 to 3 or the array write throws. Example: levels 0, 1, 2, 3 with 10, 20, 30,
     * 40 store "[10, 20, 30, 40]" in the filter record when level 3 arrives.
     */
    public void addTimeFilterDis(int level, long timeDis) {
        timeFilterDis[level] = timeDis;
        if (level == 3) {
            if (filterBean != null) {
                filterBean.setTimeFilterDis(Arrays.toString(timeFilterDis));
                LogUtil.i(TAG, "滤芯转速时间分布 " + filterBean.getTimeFilterDis());
            }
        }

    }

    public long[] getPmFilterDis() {
        return pmFilterDis;
    }

    /**
     * level must be 0 to 2 or the array write throws; the record string is refreshed only when
     * slot 2 is written.
     */
    public void addPmFilterDis(int level, long pmDis) {
        pmFilterDis[level] = pmDis;
        if (level == 2) {
            if (filterBean != null) {
                filterBean.setPmFilterDis(Arrays.toString(pmFilterDis));
                LogUtil.i(TAG, "空气质量分布 " + filterBean.getPmFilterDis());
            }
        }
    }

    public List<Integer> getFilterEfficiency() {
        return filterEfficiency;
    }

    /**
     * Buffers of length 0 or 1 and buffers whose first two bytes are 0xe0, 0x97 are ignored; any
     * other buffer ends in a database insert once a list exists.
     */
    public void addFilterEfficiency(byte[] bytes) {
        if (bytes.length > 1) {
            if (!((ByteUtil.toInt(bytes[0]) == ByteUtil.toInt((byte) 0xe0)) && (ByteUtil.toInt(bytes[1]) == ByteUtil.toInt((byte) 0x97)))) {
                int init = 2;
                // Values are packed two bytes each, so only an even length rebuilds the list. An
                // odd-length buffer skips the rebuild but still falls through to the save below
                // with the previous list, or is ignored when there is no list yet.
                if (bytes.length % 2 == 0) {
                    if (filterEfficiency == null) {
                        filterEfficiency = new ArrayList<>();
                    }
                    filterEfficiency.clear();
                    for (int i = 0; i < bytes.length; i += init) {
                        // Each two-byte pair, starting at index 0, is combined by ByteUtil.sumASC;
                        // results of 0 or less are dropped and larger ones are clamped, so 1200
                        // becomes 999.
                        int pm = (int) ByteUtil.sumASC(bytes, i, i + init);
                        if (pm > 0) {
                            filterEfficiency.add(pm > 999 ? 999 : pm);
                        }
                    }

                }
                if (filterEfficiency == null) {
                    return;
                }
                // initLoadData must have run first, because efficiencyBean is only created there
                // and reSetData clears it.
                efficiencyBean.setChangeTime(System.currentTimeMillis() / 1000);
                efficiencyBean.setEfficiency(filterEfficiency.toString());
                CPPDatabase.getCPPDatabase().efficiencyDao().insert(efficiencyBean);
                LogUtil.e(TAG, "净化效率" + filterEfficiency.toString());
                // Exactly 10 kept values are needed, for example a 20-byte buffer whose ten pairs
                // are all positive; after the first start, the flag stops further uploads.
                if (filterEfficiency.size() == 10 && !isUploadEfficiency) {
                    isUploadEfficiency = true;
                    DataManager.getInstance().uploadEfficiency();

                }
            }
        }


    }

    public String getVoltage() {
        return voltage;
    }

    /**
     * Package-private; the value is copied into the purifier record only after initLoadData.
     */
    void setVoltage(String voltage) {
        this.voltage = voltage;
        LogUtil.i(TAG, "电压" + voltage);
        if (carPurifierData != null) {
            carPurifierData.setVoltage(voltage);
        }
    }


    public String getBtVersion() {
        return btVersion;
    }

    public void setBtVersion(String btVersion) {
        this.btVersion = btVersion;
    }


    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    /**
     * These versions go only into the purifier record and are dropped if it does not exist yet.
     */
    void setFirmwareVersion(int firmwareVersion, int mcuFirmwareVersion) {
        if (carPurifierData != null) {
            carPurifierData.setFirmware(firmwareVersion);
            carPurifierData.setMcuFirmware(mcuFirmwareVersion);
        }
    }

    /**
     * Each record is created only when absent, so a later call with another MAC keeps the first
     * MAC until reSetData; values set before this call are not copied in.
     */
    void initLoadData(String currentMac) {
        if (efficiencyBean == null) {
            efficiencyBean = new EfficiencyBean();
            efficiencyBean.setCreatTime(System.currentTimeMillis());
            efficiencyBean.setDevice_mac(currentMac);
        }
        if (filterBean == null) {
            filterBean = new FilterBean();
            filterBean.setMac(currentMac);
            filterBean.setIsUse(1);
        }
        if (carPurifierData == null) {
            carPurifierData = new CarPurifierData();
            carPurifierData.setUid(UserInfoCache.getUserID());
            carPurifierData.setDevice_mac(currentMac);
        }
    }

    void uploadData() {
        // The filter row is only stored once a filter number is known. filterBean must already
        // exist (see initLoadData) or this throws.
        if (!StringUtil.isEmpty(filterBean.getNumber())) {
            filterBean.setUid(UserInfoCache.getUserID());
            CPPDatabase.getCPPDatabase().filterListDao().insert(filterBean);
        }

        // The flag is set before the completeness check and rolled back when the filter record is
        // incomplete, so the next uploadData call tries again.
        if (!isUploadFilter) {
            isUploadFilter = true;
            if (DataManager.getInstance().isCompleteFilter(filterBean)) {
                DataManager.getInstance().updateUse();
                DataManager.getInstance().upLoadFilterInfo();
            } else {
                isUploadFilter = false;
            }
        }
        // The purifier row is inserted on every call, whether or not its upload starts;
        // carPurifierData must already exist.
        CPPDatabase.getCPPDatabase().carPurifierDataDao().insert(carPurifierData);
        if (!isUploadCpData) {
            isUploadCpData = true;
            if (DataManager.getInstance().isCompleteCpProData(carPurifierData)) {
                DataManager.getInstance().uploadCarCpProData();
            } else {
                isUploadCpData = false;
            }
        }

    }


    public FilterBean getFilterBean() {
        return filterBean;
    }
}
