/*
 * Keeps one Bluetooth link to a device of this plugin's type, along with that device's cached
 * settings. An A2DP proxy lookup picks the first connected device whose name DataManager accepts,
 * then opens a BLE or SPP transport with a matching command protocol, chosen by whether the name
 * marks a newer device. Once the link is up, a delayed batch of reads asks the device for its
 * settings, and package-level setters cache the results. Every command goes through sendCommand,
 * which has the current protocol build the bytes and hands them to the current transport. Firmware
 * state comes from FirmwareUpdate, and OTA runs through the transport in the order start, update,
 * complete.
 */
package com.talletix.mifm.app.bc.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.hardware.SensorEvent;

import com.talletix.mifm.app.bc.BCConstant;
import com.talletix.mifm.app.bc.DataManager;
import com.talletix.mifm.app.bc.activity.BCVoltageActivity;
import com.talletix.mifm.app.bc.database.BCDBHelper;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;
import com.talletix.mifm.lib.base.firmware.FirmwareInfo;
import com.talletix.mifm.lib.base.firmware.FirmwareUpdate;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ThreadPool;
import com.talletix.mifm.lib.common_util.VoiceUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PluginBluetoothManager {

    /**
     * Single shared manager: every caller reaches the link and the cached device state through
     * this one object, so its fields act as process-wide state.
     */
    public static BluetoothManager instance = new BluetoothManager();
    /**
     * Chip maker codes accepted by setFactoryType; OTAStart builds a start command only for the
     * first of these.
     */
    static final int BLUETOOTH_FACTORY_JR = 0;
    static final int BLUETOOTH_FACTORY_JL = 1;
    /**
     * Starting value of factType, also stored when setFactoryType receives any other code.
     */
    private static final int BLUETOOTH_FACTORY_UNKNOWN = -1;

    public static class BluetoothManager extends IPluginBluetoothManager {

        BluetoothManager() {
            // Registers as a DEVICE_BC device; getSettings checks getDeviceType to choose which
            // reads to schedule.
            super(DEVICE_BC, false);
        }

        public void connectStateChange() {
            try {
                // The proxy arrives asynchronously in mConnectListener. With no default adapter
                // the call throws NullPointerException, which is only printed, so nothing changes.
                BluetoothAdapter.getDefaultAdapter().getProfileProxy(ApplicationInstance.getInstance().getApplication(), mConnectListener, BluetoothProfile.A2DP);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        private final android.bluetooth.BluetoothProfile.ServiceListener mConnectListener = new android.bluetooth.BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profileType) {
            }

            // Brings this manager in line with the A2DP link. If no connected device has a name
            // DataManager accepts, an existing link is dropped; if one does and we are not
            // connected, a connection starts. Any exception, for example from a device whose name
            // is null, is caught so the proxy is still closed below.
            @Override
            public void onServiceConnected(int profileType, android.bluetooth.BluetoothProfile profile) {
                LogUtil.e(TAG, "mConnectListener onServiceConnected");
                try {
                    List<BluetoothDevice> mDevices = profile.getConnectedDevices();
                    BluetoothDevice confirmDevice = null;
                    if (!mDevices.isEmpty()) {
                        for (BluetoothDevice device : mDevices) {
                            if (DataManager.getInstance().isMiName(device.getName().toLowerCase())) {
                                confirmDevice = device;
                                break;
                            }
                        }
                    }
                    if (confirmDevice == null) {
                        if (isConnected) {
                            disConnect();
                        }
                    } else if (!isConnected) {
                        // A link that is up is kept: a second one would replace it unannounced.
                        LogUtil.e(TAG, "开始链接");
                        connect(confirmDevice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on both the normal and the exception path, because the proxy serves only
                // this one lookup; the next connectStateChange opens a fresh one.
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, profile);
            }
        };

        /**
         * Not cleared by reSetData, so the last reported chip maker survives a disconnect until a
         * new reply arrives.
         */
        private int factType = PluginBluetoothManager.BLUETOOTH_FACTORY_UNKNOWN;

        void setFactoryType(int type) {
            // Any code other than the two known ones becomes unknown; for example, 2 stores -1.
            if (type == PluginBluetoothManager.BLUETOOTH_FACTORY_JR || type == PluginBluetoothManager.BLUETOOTH_FACTORY_JL) {
                factType = type;
            } else {
                factType = PluginBluetoothManager.BLUETOOTH_FACTORY_UNKNOWN;
            }
        }

        public int getFactoryType() {
            return factType;
        }

        private String deviModel = "";
        /**
         * Feature flags filled from device replies; most getters below force them to false once
         * Bluetooth is off and keep them false.
         */
        private boolean isNewDevice = false;
        private boolean isEmptyFindDevice = false;
        private boolean isPhoneVoice = false;
        private boolean isFMPower = false;
        private boolean openPhoneVoice = true;
        private boolean isMicDevice = false;
        private boolean openMic = false;
        private boolean isSoundTip = false;
        private boolean soundState = false;

        @Override
        protected void reSetData() {
            mMac = "";
            isConnecting = false;
            isConnected = false;
            isMicDevice = false;
            isSoundTip = false;
            isPhoneVoice = false;
            isFMPower = false;
            isEmptyFindDevice = false;
            deviModel = null;
            nowVersion = null;
            latestVersion = null;
            downloadUrl = null;
            changeLog = null;
            voltageValue = 0f;
            voltageTip = true;
            openPhoneVoice = true;
            openMic = false;
            soundState = false;
            powerMode = -1;
            ledColor = 5;
        }

        void setDeviModel(String model) {
            // Stores the model even when it is unknown; only the listed codes change feature
            // flags. For example, "3A" sets no mic, phone ring and empty-channel search, while
            // "02" leaves isEmptyFindDevice unchanged. Turning on the mic or phone flag also sends
            // a read, so the matching open state is refreshed from the device.
            deviModel = model;
            switch (model) {
                case "04":
                case "4A":
                case "4B":
                    setIsMicDevice(false);
                    setIsPhoneVoice(true);
                    setIsEmptyFindDevice(false);
                    break;
                case "02":
                    setIsMicDevice(false);
                    setIsPhoneVoice(true);
                    break;
                case "3A":
                    setIsMicDevice(false);
                    setIsPhoneVoice(true);
                    setIsEmptyFindDevice(true);
                    break;
                case "3B":
                    setIsMicDevice(true);
                    setIsPhoneVoice(true);
                    setIsEmptyFindDevice(true);
                default:
                    break;
            }
            // Runs for every model, including unknown ones, because the firmware lookup needs the
            // model.
            DataManager.getInstance().getFirmwareUpdate();
        }

        public String getDeviModel() {
            return deviModel;
        }

        public boolean isNewDevice() {
            // Once Bluetooth is off the flag is cleared, and it stays false until the next connect
            // sets it.
            if (!isBtOpenState()) {
                isNewDevice = false;
            }
            return isNewDevice;
        }

        private void setIsEmptyFindDevice(boolean wait) {
            isEmptyFindDevice = wait;
        }

        public boolean isEmptyFindDevice() {
            if (!isBtOpenState()) {
                isEmptyFindDevice = false;
            }
            return isEmptyFindDevice;
        }

        private void setIsMicDevice(boolean wait) {
            isMicDevice = wait;
            if (wait)
                readMicState();
        }

        public boolean isMicDevice() {
            if (!isBtOpenState()) {
                isMicDevice = false;
            }
            return isMicDevice;
        }

        public void setOpenMic(boolean wait) {
            openMic = wait;
        }

        public boolean isOpenMic() {
            return openMic;
        }

        public boolean isSoundTip() {
            if (!isBtOpenState()) {
                isSoundTip = false;
            }
            // Model "4B" always reports no sound tip, whatever the flag holds.
            if ("4B".equals(deviModel)) {
                return false;
            }
            return isSoundTip;
        }

        public void setSoundTip() {
            // Only ever sets the flag to true; reSetData is what clears it.
            this.isSoundTip = true;
        }

        public boolean getSoundState() {
            return soundState;
        }

        public void setSoundState(boolean state) {
            this.soundState = state;
        }

        private void setIsPhoneVoice(boolean wait) {
            isPhoneVoice = wait;
            // A true flag triggers a ring-state read, so openPhoneVoice can be refreshed from the
            // reply.
            if (wait)
                readPhoneRing();
        }

        public boolean isPhoneVoice() {
            if (!isBtOpenState()) {
                isPhoneVoice = false;
            }
            // As with the sound tip, model "4B" never reports phone ring support.
            if ("4B".equals(deviModel)) {
                return false;
            }
            return isPhoneVoice;
        }

        void setOpenPhoneVoice(boolean wait) {
            openPhoneVoice = wait;
        }

        public boolean isOpenPhoneVoice() {
            return openPhoneVoice;
        }

        public boolean isFMPower() {
            // Becomes true only through setPowerMode, so this stays false until a power value is
            // written or cached.
            if (!isBtOpenState()) {
                isFMPower = false;
            }
            return isFMPower;
        }

        /**
         * Zero means no reading yet; onPushInfo treats zero as no warning.
         */
        private float voltageValue = 0;
        private boolean voltageTip = true;

        /**
         * -1 until a power mode is cached; setFMPower allows 0 to 255.
         */
        private int powerMode = -1;
        /**
         * Default color 5, inside the 1 to 8 range that setColor accepts.
         */
        private int ledColor = 5;
        /**
         * Time of the last real disconnect, read by connect for its six-second rule. It starts at
         * 0, so the first connect always counts as a long gap.
         */
        private long disConnectedTime = 0;
        /**
         * At most one transport is kept: connect closes the old one before replacing it, and
         * disConnect clears it.
         */
        private BluetoothConnect mConnect = null;
        /**
         * Command builder for the connected device; while it is null, every command method returns
         * without sending.
         */
        private BluetoothProtocol currProtocol = null;

        /**
         * ********************************************************************连接相关*************************************************************************
         */

        @Override
        public void invokeMethod(String m, Object... args) {
            // Lets callers that only know the base class reach plugin actions by name.
            // "method.289.shake" expects a SensorEvent and an Integer in that order, and the casts
            // throw on other types. Unknown names do nothing.
            switch (m) {
                case "method.connect":
                    connectStateChange();
                    break;
                case "method.289.shake":
                    DataManager.getInstance().shakeJudgment((SensorEvent) args[0], (Integer) args[1]);
                    break;
                case "method.289.close.db":
                    BCDBHelper.closeDB();
                    break;
                case "method.289.voltage":
                    readVoltage();
                    break;
            }
        }

        private void connect(BluetoothDevice device) {
            LogUtil.e(TAG, "connect:" + device.getAddress());
            // Marks a connection attempt as in progress; onBTConnected clears the flag.
            isConnecting = true;
            if (currProtocol != null) {
                currProtocol = null;
            }
            mMac = device.getAddress();
            // The device name chooses both the protocol and, further down, the transport. A name
            // that is not a newer device gets the old protocol, and its model is fixed to "02"
            // without asking the device.
            if (DataManager.getInstance().isMiNewName(device.getName().toLowerCase())) {
                isNewDevice = true;
                currProtocol = new BluetoothProtocolNew();
            } else {
                isNewDevice = false;
                currProtocol = new BluetoothProtocolOld();
                setDeviModel("02");
            }
            // A gap of more than six seconds since the last disconnect asks DataManager to open
            // the player. For example, reconnecting 4 s after dropping leaves the flag alone,
            // while reconnecting after 10 s sets it.
            if ((System.currentTimeMillis() - disConnectedTime) > 1000 * 6) {
                DataManager.getInstance().needOpenPlayer = true;
            }
            // Closes the previous transport before its reference is overwritten.
            if (mConnect != null) {
                mConnect.disconnect();
            }
            if (isNewDevice) {
                mConnect = new BluetoothConnectBle();
            } else {
                mConnect = new BluetoothConnectSpp();
            }
            // The transport gets the protocol so it can decode device replies in the same format
            // the commands are built in.
            mConnect.connect(device, currProtocol);
        }


        @Override
        public void disConnect() {
            // Does nothing unless connected, so repeated calls or calls during a pending connect
            // change no state.
            LogUtil.e(TAG, "蓝牙断开");
            if (isConnected) {
                isConnected = false;
                // Clearing the OTA flag here lets OTAStart run again after a reconnect.
                isOtaUpdating = false;
                VoiceUtil.getInstance().stopSpeak(true);
                // Recorded for connect's six-second check on the next link.
                disConnectedTime = System.currentTimeMillis();
                if (mConnect != null) {
                    mConnect.disconnect();
                    mConnect = null;
                }
                onBTDisconnected();
            }
        }

        public boolean getConnectState() {
            // Reports the transport's own view of the link, which can differ from the isConnected
            // flag that getBtState returns.
            return mConnect != null && mConnect.getConnectState();
        }

        public boolean getBtState() {
            try {
                // Clears the flag when Bluetooth is off; any exception from the check is answered
                // as not connected.
                if (!isBtOpenState()) {
                    isConnected = false;
                }
                return isConnected;
            } catch (Exception e) {
                return false;
            }
        }

        private byte[] getCRC() {
            // Null when there is no transport; OTAUpdateComplete checks for this before building
            // its command.
            if (mConnect != null) {
                return mConnect.getCRC();
            }
            return null;
        }

        @Override
        protected void onBTConnected() {
            // isConnecting is cleared on every call, but the setup steps run only on the first
            // callback of a link, so a repeated callback does not reread settings or reopen the
            // player.
            LogUtil.e(TAG, "onBTConnected");
            isConnecting = false;
            if (!isConnected) {
                isConnected = true;
                getSettings();
                DataManager.getInstance().tryOpenMusicPlayer();
                super.onBTConnected();
            }
        }

        void onDataGet(int code, byte[] data) {
            // Raw data goes to the UI first, then a push message is sent only for the codes
            // onPushInfo handles.
            UIManager.getInstance().onDataGet(deviceType, code, data);
            onPushInfo(code);
        }

        private void onPushInfo(int code) {
            // Only FM channel and voltage codes produce a message; every other code returns before
            // anything is sent.
            PushInfo info = new PushInfo();
            switch (code) {
                case BCConstant.FM_CHANNEL:
                    info.setType(200);
                    info.setDescription(String.valueOf(BCInfoUtil.getCurrentChannel()));
                    break;
                case BCConstant.DEVICE_VOLTAGE:
                    info.setType(202);
                    // A nonzero voltage that DataManager reports as abnormal gets a one-decimal
                    // description and BCVoltageActivity as its target. For example, 11.47 becomes
                    // "11.5". Otherwise the message is still sent, with a null description.
                    if (voltageValue != 0 && !DataManager.getInstance().voltageIsNormal(voltageValue)) {
                        info.setDescription(new DecimalFormat("######0.0").format(voltageValue));
                        info.setClassName(BCVoltageActivity.class.getName());
                    } else {
                        info.setDescription(null);
                    }
                    break;
                default:
                    return;
            }
            UIManager.getInstance().onMessage(deviceType, info);
        }

        /**
         * ********************************************************************固件升级相关*************************************************************************
         */

        // 强制升级
        public boolean isForceUpdate() {
            // True only for model "04" whose version, read as a decimal integer, is 10 or lower;
            // "09" gives 9 and returns true.
            return ("04".equals(deviModel) && Integer.parseInt(nowVersion) <= 10);
        }

        void setDeviceVersion(String version) {
            // Knowing the version makes a new firmware lookup worthwhile, since the query sends
            // it.
            nowVersion = version;
            DataManager.getInstance().getFirmwareUpdate();
        }

        public boolean isFirmwareUpdate() {
            // Both versions must be non-empty, and are compared as integers. For example, latest
            // "12" against current "10" returns true.
            return !StringUtil.isEmpty(nowVersion) && !StringUtil.isEmpty(latestVersion) && Integer.parseInt(latestVersion) > Integer.parseInt(nowVersion);
        }

        public void getFirmwareUpdate() {
            FirmwareUpdate.getUpdate(deviceType, getDeviModel(), nowVersion, new FirmwareUpdate.FirmwareUpdateCallBack() {
                @Override
                public void onMessage(FirmwareInfo info) {
                    // The callback overwrites the cached update data, so isFirmwareUpdate reflects
                    // the newest answer only after it arrives.
                    latestVersion = info.getVersion();
                    downloadUrl = info.getUrl();
                    changeLog = info.getDesc();
                }
            });
        }

        public void OTAStart(String path, int mode) {
            // The isOtaUpdating guard keeps a second start from running while one is active. The
            // flag is cleared by completion, failure or disconnect.
            if (currProtocol != null && !isOtaUpdating) {
                LogUtil.e(TAG, "开始ota，模式" + mode);
                isOtaUpdating = true;
                // Only the first chip maker code gets a start command from the protocol; for the
                // others the transport receives null and works from the path and factType.
                byte[] command = (factType == PluginBluetoothManager.BLUETOOTH_FACTORY_JR ? currProtocol.getOTAStartComm(mode) : null);
                if (mConnect != null) {
                    mConnect.startOTA(factType, command, path);
                }
            }
        }

        /**
         * 开始升级
         */
        void OTAUpdate() {
            // Second OTA step; does nothing until a protocol and a transport exist.
            if (currProtocol != null) {
                if (mConnect != null) {
                    mConnect.startOTAUpdate();
                }
            }
        }

        /**
         * 升级结束
         */
        void OTAUpdateComplete() {
            // Final step: the transport's CRC is wrapped by the protocol into a completion
            // command. With no transport the CRC is null and nothing is sent.
            if (currProtocol != null && getCRC() != null) {
                LogUtil.e(TAG, "crc: " + ByteUtil.toHexStringArray(getCRC()));
                byte[] command = currProtocol.getOTAUpdateCompComm(getCRC());
                if (mConnect != null) {
                    mConnect.sendCommand(command);
                }
            }
        }

        void onOTACompleted() {
            // Clearing the flag lets a later OTAStart begin a new update.
            isOtaUpdating = false;
            UIManager.getInstance().onOTAChange(OTA_SUCCESS);
        }

        void onOTAFailed() {
            isOtaUpdating = false;
            UIManager.getInstance().onOTAChange(OTA_FAIL);
        }

        void onOTAProgress(int progress) {
            // Clamps progress to at most 100, so 130 is shown as 100; values below 0 pass
            // unchanged.
            progress = Math.min(progress, 100);
            UIManager.getInstance().onUpdateProgress(progress);
        }

        /**
         * ********************************************************************具体设置*************************************************************************
         */

        private void getSettings() {
            // Reads are scheduled 1500 ms after the link comes up and run back to back in a single
            // task. DEVICE_BU devices read only the chip maker.
            LogUtil.e(TAG, "getSettings:" + getDeviceType());
            if (getDeviceType() == DEVICE_BC) {
                ThreadPool.timer(new Runnable() {
                    @Override
                    public void run() {
                        getChannel();
                        getDeviceId();
                        getFactory();
                        getColor();
                        getFMPower();
                        readVoltage();
                        getDeviceModel();
                        ReadSoundState();
                    }
                }, 1500, TimeUnit.MILLISECONDS);
            }else if(getDeviceType()== DEVICE_BU){
                ThreadPool.timer(this::getFactory, 1500, TimeUnit.MILLISECONDS);
            }
        }

        public void getDeviceId() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_DEVI_ID);
            }
        }

        void getDeviceModel() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_MODEL);
            }
        }

        void getFactory() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_CHIP_CONS);
            }
        }

        public void getVersionCode() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_VERSION);
            }
        }

        public void getColor() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_COLOR);
            }
        }

        public void setColor(int colorCode) {
            // Codes outside 1 to 8 are ignored. The cached color is updated before the device
            // confirms it.
            if (colorCode < 1 || colorCode > 8) {
                return;
            }
            if (currProtocol != null) {
                setLedColor(colorCode);
                sendCommand(BluetoothProtocol.COMM_WRITE_COLOR, colorCode);
            }
        }

        public void prevMusic() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_PREV);
            }
        }

        public void nextMusic() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_NEXT);
            }
        }

        public void playMusic() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_PLAY);
            }
        }

        public void stopMusic() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_STOP);
            }
        }

        public void playStopMusic() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_PLAY_STOP);
            }
        }

        public void pickPhone() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_PICK_UP_PHONE);
            }
        }

        public void hangPhone() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_HANG_UP_PHONE);
            }
        }

        void readPhoneRing() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_BELL);
            }
        }

        public void openPhoneRing() {
            // The cached ring flag changes at once, without waiting for the device reply.
            if (currProtocol != null) {
                setOpenPhoneVoice(true);
                sendCommand(BluetoothProtocol.COMM_OPEN_BELL);
            }
        }

        public void closePhoneRing() {
            if (currProtocol != null) {
                setOpenPhoneVoice(false);
                sendCommand(BluetoothProtocol.COMM_CLOSE_BELL);
            }
        }

        private void readMicState() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_MIC);
            }
        }

        public void micChange() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_CHANGE_MIC);
            }
        }

        private void ReadSoundState() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_SOUND_STATE);
            }
        }

        public void soundStateChange() {
            if (currProtocol != null) {
                // Flips the cached state first and sends the new value, so the device receives the
                // state it should switch to.
                soundState = !soundState;
                sendCommand(BluetoothProtocol.COMM_CHANGE_SOUND_STATE, soundState);
            }
        }

        void getChannel() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_FM);
            }
        }

        public void setChannel(float channel) {
            // Accepts 87.5 to 108.0 inclusive, so 108.1 is ignored. A channel push message is sent
            // right after the write.
            if (channel < 87.5 || channel > 108.0) {
                return;
            }
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_WRITE_FM, channel);
                onPushInfo(BCConstant.FM_CHANNEL);
            }
        }

        public void findEmptyFM() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_FIND_EMPTY_FM);
            }
        }

        void getFMPower() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_FM_POWER);
            }
        }

        public void setFMPower(int power) {
            // Power must fit in one byte, 0 to 255. Caching it also marks FM power as known
            // through setPowerMode.
            if (power < 0 || power > 0xFF) {
                return;
            }
            if (currProtocol != null) {
                setPowerMode(power);
                sendCommand(BluetoothProtocol.COMM_WRITE_FM_POWER, power);
            }
        }

        void readVoltage() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_VOLTAGE);
            }
        }

        public void getVoltageAlertState() {
            if (currProtocol != null) {
                sendCommand(BluetoothProtocol.COMM_READ_VOLTAGE_ALERT);
            }
        }

        public void setVoltageAlertState(boolean wait) {
            // The cached alert flag is set before the command, so getVoltageTip reports the
            // requested state at once.
            if (currProtocol != null) {
                setVoltageTip(wait);
                sendCommand(BluetoothProtocol.COMM_CHANGE_VOLTAGE_ALERT, wait);
            }
        }

        private void sendCommand(int cmd, Object... pars) {
            // Uses currProtocol without a null check, so every caller checks it first, as each
            // command method here does. With no transport, the built bytes are dropped.
            byte[] command = currProtocol.getComm(cmd, pars);
            if (mConnect != null) {
                mConnect.sendCommand(command);
            }
        }

        void setVoltageValue(float voltage) {
            // Cached value that onPushInfo compares against DataManager's normal range when a
            // voltage code arrives.
            voltageValue = voltage;
        }

        public float getVoltageValue() {
            return voltageValue;
        }

        void setVoltageTip(boolean wait) {
            voltageTip = wait;
        }

        public boolean getVoltageTip() {
            return voltageTip;
        }

        void setPowerMode(int mode) {
            // Marks FM power as known, which is what isFMPower reports while Bluetooth stays on.
            isFMPower = true;
            powerMode = mode;
        }

        public int getPowerMode() {
            return powerMode;
        }

        void setLedColor(int color) {
            // No range check here, unlike setColor, so whatever the caller passes is cached.
            ledColor = color;
        }

        public int getLedColor() {
            return ledColor;
        }

    }

}
