/*
 * Runs a firmware over-the-air update of a Bluetooth LE device as a chain of characteristic writes
 * on one service, where each step starts from the previous write's acknowledgement or from a
 * status value the device notifies. startOtaUpdate resets the state, loads the image and
 * subscribes to status notifications; success there writes the memory-device setting. After that,
 * status codes passed to processBtOtaCode drive the rest: 0x10 leads to the GPIO map and patch
 * length writes, and 0x2 to each next send step. startSendBlock picks that step from boolean flags
 * that only move forward within one update. Progress and the updating state live on the shared
 * manager, and every failure is reported to UIManager as OTA_FAIL.
 */
package com.talletix.mifm.lib.base.bluetooth;

import com.talletix.mifm.lib.base.R;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.bluetooth.util.OTAFileUtils;
import com.talletix.mifm.lib.common_util.ByteUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.math.BigInteger;
import java.util.UUID;

/**
 * @Description 固件更新
 */
public class XmBluetoothUpdate {
    /**
     * Every notify and write goes through this manager, and this class also sets its isOtaUpdating
     * and currProgress fields.
     */
    private final IXmPluginBluetoothManager btManager;
    private final String TAG;
    public static final UUID UUID_OTA_SERVICE = UUID.fromString("0000fef5-0000-1000-8000-00805f9b34fb");

    /**
     * Values notified on this characteristic are expected to be handed to processBtOtaCode.
     */
    public static final UUID UUID_OTA_SERV_STATUS = UUID.fromString("5f78df94-798c-46f5-990a-b3eb6a065c88"); //Enable Notification
    /**
     * Takes three different commands: the memory-device setting at the start, the end signal and
     * the reboot signal.
     */
    private final UUID UUID_OTA_MEM_DEV = UUID.fromString("8082caa8-41a6-4021-91c6-56f9b954cc34");
    private final UUID UUID_OTA_GPIO_MAP = UUID.fromString("724249f0-5eC3-4b5f-8804-42345af08651");
    private final UUID UUID_OTA_PATCH_LEN = UUID.fromString("9d84b9a3-000c-49d8-9183-855b673fda31");
    private final UUID UUID_OTA_PATCH_DATA = UUID.fromString("457871e8-d516-4ca1-9116-57d0b17b9cb2"); //Write

    /**
     * Replaced on each startOtaUpdate; the send methods read it, so startOtaUpdate must run before
     * any status code arrives.
     */
    private OTAFileUtils mOtaFile;

    public XmBluetoothUpdate(IXmPluginBluetoothManager callBack) {
        this.btManager = callBack; // 通信回调
        // The tag includes the manager's deviceType, so that field must already be set when this
        // object is built.
        TAG = "XmBluetoothUpdate_" + btManager.deviceType;
    }

    //OTA
    private int blockCounter = 0;

    /**
     * The five flags below are set in this order during one update, and startSendBlock checks them
     * in the same order to choose the next step.
     */
    private boolean lastBlock = false;
    private boolean preparedForLastBlock = false;
    private boolean lastBlockSent = false;
    private boolean endSignalSent = false;
    private boolean rebootsignalSent = false;

    /**
     * Pause after each chunk write; 0 sends the chunks back to back.
     */
    private long waitMillis = 0;

    public void setWaitMillis(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    /**
     * 开始OTA升级
     *
     * @param path    OTA文件路径
     * @param isLocal 文件是否为本地
     */
    public void startOtaUpdate(String path, boolean isLocal) {
        // Clearing every flag and the counter lets one instance run a new update from block 0.
        lastBlock = false;
        preparedForLastBlock = false;
        lastBlockSent = false;
        endSignalSent = false;
        rebootsignalSent = false;
        blockCounter = 0;
        mOtaFile = new OTAFileUtils();
        mOtaFile.loadFile(path, isLocal);
        LogUtil.i(TAG, "- startOtaUpdate");
        btManager.isOtaUpdating = true;
        btManager.currProgress = 0;
        // Only the subscription starts here; all later steps follow from its callback or from
        // status notifications.
        enableNotifications();
    }


    private void enableNotifications() {
        LogUtil.i(TAG, "- enableNotifications");
        btManager.notify(UUID_OTA_SERVICE, UUID_OTA_SERV_STATUS, new IXmPluginBluetoothManager.BleNotifyListener() {
            @Override
            public void onResponse(int code) {
                if (!btManager.isCodeSuccess(code)) {
                    UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                    return;
                }
                // Success ends in the memory-device write, and the update then waits for status
                // 0x10 from the device.
                setSpotaMemDev();
            }
        });
    }

    /**
     * 判断OTA阶段
     *
     * @param raw OTA数据
     */
    public void processBtOtaCode(byte[] raw) {

        // BigInteger reads the bytes as a signed big-endian number, so raw needs at least one
        // byte; for example {0x00, 0x10} becomes 16 and then "0x10" once the width padding of
        // "%#10x" is trimmed.
        int ota_status = new BigInteger(raw).intValue();
        String ota_hex_status = String.format("%#10x", ota_status).trim();
        if (StringUtil.isEmpty(ota_hex_status)) return;

        // Values with no case, such as 0x1, leave the update where it is.
        switch (ota_hex_status) {
            case "0x1":
                LogUtil.e(TAG, "Valid memory device has been configured by initiator. No sleep state while in this mode");
                break;
            case "0x2":
                LogUtil.e(TAG, "SPOTA process completed successfully");
                // Status 0x2 comes after each block and after the end signal, so every send step
                // after the first patch length write starts here.
                startSendBlock();
                break;
            case "0x3":
                LogUtil.e(TAG, "Forced exit of SPOTAR service.");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x4":
                LogUtil.e(TAG, "Overall Patch Data CRC failed\n");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x5":
                LogUtil.e(TAG, "Received patch Length not equal to PATCH_LEN characteristic value");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x6":
                LogUtil.e(TAG, "External Mem Error (Writing to external device failed)");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x7":
                LogUtil.e(TAG, "Internal Mem Error (not enough space for Patch)");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x8":
                LogUtil.e(TAG, "Invalid memory device");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x9":
                LogUtil.e(TAG, "Application error");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x10":
                LogUtil.e(TAG, "SPOTA started for downloading image (SUOTA application)");
                // Status 0x10 starts the setup writes that lead to the first block.
                setSpotaGpioMap();
                break;
            case "0x11":
                LogUtil.e(TAG, "无效的固件");
                ToastManager.getInstance().show(R.string.firmware_invalid);
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x12":
                LogUtil.e(TAG, "Invalid image header");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x13":
                LogUtil.e(TAG, "Invalid image size");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x14":
                LogUtil.e(TAG, "Invalid product header");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
            case "0x15":
                LogUtil.e(TAG, "Same Image Error");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                ToastManager.getInstance().show(R.string.firmware_error_same);
                break;
            case "0x16":
                LogUtil.e(TAG, "Failed to read from external memory device\n");
                UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                break;
        }
    }

///////////////////////////////////////////////////////////////////////////
// 下面是OTA固件数据传递
///////////////////////////////////////////////////////////////////////////


    /**
     * 开始发包
     */
    private void startSendBlock() {
        // With 3 blocks: 0x2 sends block 0, then block 1, which marks lastBlock; the next 0x2
        // writes the shortened patch length, whose acknowledgement sends block 2; the next 0x2
        // sends the end signal, and that write's acknowledgement sends the reboot.
        if (!lastBlock) {
            sendBlock();
        } else if (!preparedForLastBlock) {
            setPatchLength();
        } else if (!lastBlockSent) {
            sendBlock();
        } else if (!endSignalSent) {
            sendEndSignal();
        } else {
            sendRebootSignal();
        }
    }

    private void setSpotaGpioMap() {
        LogUtil.i(TAG, "setSpotaGpioMap");
        byte[] value = ByteUtil.setValue(0x05060300, 20, 0);
        btManager.writeOTA(UUID_OTA_SERVICE, UUID_OTA_GPIO_MAP, value, new IXmPluginBluetoothManager.BleWriteListener() {
            @Override
            public void onResponse(int code) {
                if (!btManager.isCodeSuccess(code)) {
                    UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                    return;
                }
                // lastBlock is still false here, so this patch length is the full block size.
                setPatchLength();
            }
        });

    }

    /**
     * Success does nothing more, because the next step comes from the device's 0x10 status.
     */
    private void setSpotaMemDev() {
        byte[] value = ByteUtil.setValue(0x13000000, 20, 0);
        btManager.writeOTA(UUID_OTA_SERVICE, UUID_OTA_MEM_DEV, value, new IXmPluginBluetoothManager.BleWriteListener() {
            @Override
            public void onResponse(int code) {
                if (!btManager.isCodeSuccess(code)) {
                    UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                }
            }
        });
    }

    private void setPatchLength() {
        LogUtil.i(TAG, "setPatchLength");
        // set default block size
        int ans = mOtaFile.getFileBlockSize();
        // The last block carries only the leftover bytes: 10000 bytes in 4096-byte blocks give
        // 10000 % 4096 = 1808, while 8192 bytes leave 0 and keep 4096.
        if (lastBlock) {
            // set final value for last block if required:
            int rest = mOtaFile.getNumberOfBytes() % mOtaFile.getFileBlockSize();
            if (rest != 0) ans = rest;
            // Set before the write, so the acknowledgement's startSendBlock moves on to sending
            // the last block.
            preparedForLastBlock = true;
        }
        byte[] value = ByteUtil.setValue(ans, 18, 0);
        btManager.writeOTA(UUID_OTA_SERVICE, UUID_OTA_PATCH_LEN, value, new IXmPluginBluetoothManager.BleWriteListener() {
            @Override
            public void onResponse(int code) {
                if (!btManager.isCodeSuccess(code)) {
                    UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                    return;
                }
                startSendBlock();
            }
        });
    }

    private void sendBlock() {
        // Stops a second status after the last block from resending it.
        if (lastBlockSent) {
            return;
        }

        try {
            LogUtil.i("sendBlock", "Sending block " + (blockCounter + 1) + " of " + mOtaFile.getNumberOfBlocks());
            final byte[][] chunksOfBlock = mOtaFile.getBlock(blockCounter);
            int idx = 0;
            for (final byte[] chunk : chunksOfBlock) {
                // Progress counts whole blocks, e.g. block index 0 of 4 gives 25; the cast to int
                // drops any fraction.
                final float newProg
                        = (float) (blockCounter + 1) / mOtaFile.getNumberOfBlocks() * 100.0F;
                if (btManager.currProgress != newProg) {
                    btManager.currProgress = (int) newProg;
                    UIManager.getInstance().onUpdateProgress(btManager.currProgress);
                }
                final boolean lastChunkOfBlock = (idx == chunksOfBlock.length - 1);

                final String msg = "Sending chunk " + (blockCounter * mOtaFile.getChunksPerBlockCount() + idx + 1) + " of " + mOtaFile.getTotalChunkCount() + " (with " + chunk.length + " bytes)";

                final String systemLogMessage = "Sending block " + (blockCounter + 1) + ", chunk " + (idx + 1) + ", blocksize: " + chunksOfBlock.length + ", chunksize " + chunk.length;

                LogUtil.i(TAG, msg + "systemLogMessage:" + systemLogMessage);
                // Chunks are written without a listener, so nothing waits for them to be
                // acknowledged; waitMillis is the only pacing.
                btManager.writeOTA(UUID_OTA_SERVICE, UUID_OTA_PATCH_DATA, chunk, null);

                if (waitMillis > 0) {
                    Thread.sleep(waitMillis);
                }

                // With 3 blocks, finishing block 1 raises blockCounter to 2, and since 2 + 1 == 3
                // the next block is flagged as the last; finishing that one sets lastBlockSent and
                // leaves the counter at 2.
                if (lastChunkOfBlock) {
                    if (!lastBlock) {
                        blockCounter++; // goto next block
                    } else {
                        lastBlockSent = true;
                    }
                    if (blockCounter + 1 == mOtaFile.getNumberOfBlocks()) {
                        lastBlock = true;
                    }
                }
                idx++;

            } // for chunks in block
        } catch (InterruptedException e) {
            // An interrupt during the pause ends the loop for this block without moving
            // blockCounter or any flag forward.
            e.printStackTrace();
        }

    }

    private void sendEndSignal() {
        LogUtil.i(TAG, "sendEndSignal");
        // Written to the memory-device characteristic; its acknowledgement calls startSendBlock,
        // which then reaches the reboot step.
        final byte[] value = ByteUtil.setValue(0xfe000000, 20, 0);
        btManager.writeOTA(UUID_OTA_SERVICE, UUID_OTA_MEM_DEV, value, new IXmPluginBluetoothManager.BleWriteListener() {
            @Override
            public void onResponse(int code) {
                if (!btManager.isCodeSuccess(code)) {
                    UIManager.getInstance().onOTAChange(Constant.OTA_FAIL);
                    return;
                }
                startSendBlock();
            }
        });
        // Set as soon as writeOTA returns, so a later startSendBlock goes to the reboot step and
        // not to the end signal again.
        endSignalSent = true;
    }

    private void sendRebootSignal() {

        // The end-signal acknowledgement and a 0x2 status can both reach this method; the flag
        // lets only the first one send the reboot.
        if (rebootsignalSent) {
            return;
        }

        LogUtil.i(TAG, "sendRebootSignal");
        final byte[] value = ByteUtil.setValue(0xfd000000, 20, 0);
        btManager.writeOTA(UUID_OTA_SERVICE, UUID_OTA_MEM_DEV, value, null);
        rebootsignalSent = true;
        // The updating state ends here, without waiting for the write to be acknowledged, and
        // the update is reported done as the MCU update reports it.
        btManager.isOtaUpdating = false;
        UIManager.getInstance().onOTAChange(Constant.OTA_SUCCESS);

    }

}
