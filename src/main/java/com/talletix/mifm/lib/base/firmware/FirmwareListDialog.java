/*
 * Lists firmware images found on external storage and in the app's assets, shows them in one list
 * dialog, and reports the chosen one to an OTASelectListener. show() rebuilds two lists on each
 * call: SD files whose last name segment is ble or mcu, and asset names with the same suffixes.
 * The item array is built in that same order, SD entries first, so the click handler can map an
 * index back to its list. The listener gets the source (SD or assets), the OTA type picked by
 * whether the name contains mcu, and a file path or asset name.
 */
package com.talletix.mifm.lib.base.firmware;

import android.content.DialogInterface;
import android.os.Environment;

import com.talletix.mifm.lib.base.BaseActivity;
import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 列出固件文件，选择固件列表dialog
 */
class FirmwareListDialog {
    private final OTASelectListener mListener;
    private final String productId;
    private final RoidmiDialog dialog;
    /**
     * Both lists are emptied and refilled by every show(); the click handler reads them at click
     * time, so index positions depend on the most recent show().
     */
    private List<File> otaFile;
    private List<String> otaAssetsNames;

    FirmwareListDialog(int deviceType, BaseActivity activity, OTASelectListener listener) {
        // Kept as text because it is compared against the first dot-separated segment of file
        // names such as 12.name.ble.
        this.productId = String.valueOf(deviceType);
        this.dialog = new RoidmiDialog(activity).setTitleText("固件列表").setButton("取消");
        mListener = listener;
    }

    void show() {
        // 打开SD卡文件
        if (otaFile == null) {
            otaFile = new ArrayList<>();
        }
        otaFile.clear();
        boolean isCurrent = false;
        // 获取SD下的外部路径
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // 判断SD是否存在
        if (files != null) {
            for (File file : files) {

                // For example "12.v3.ble" splits into [12, v3, ble] and "v3.ble" into [v3, ble];
                // only the last segment decides whether the file is firmware at all.
                String[] fileName = file.getName().split("\\.");
                //目前只添加ble或者mcu后缀的文件
                if ("ble".equals(fileName[fileName.length - 1]) || "mcu".equals(fileName[fileName.length - 1])) {

                    //当productId存在的时候，只添加匹配的
                    //如果不包含目标字符串，跳过，不加进来
                    if (fileName.length == 3 && !productId.equals(fileName[0])) {
                        continue;
                    }

                    // So "12.v3.ble" is kept only when productId is "12", while a two-part name
                    // like "v3.ble" is always kept.
                    otaFile.add(file);

                    //判断当前固件
                    if (fileName.length != 3) {
                        // Set by any kept file whose name does not have exactly three segments; it
                        // later decides whether product-matched entries get the current-device
                        // label.
                        isCurrent = true;
                    }
                }
            }
        }

        // 打开assets文件
        if (otaAssetsNames == null) {
            otaAssetsNames = new ArrayList<>();
        }
        otaAssetsNames.clear();
        try {
            // Lists the root of the assets folder; an exception here is only printed and leaves
            // otaAssetsNames empty.
            String[] files1 = dialog.getContext().getAssets().list("");
            if (files1 != null) {
                for (String file : files1) {
                    String[] fileName = file.split("\\.");
                    //目前只添加ble或者mcu后缀的文件
                    if ("ble".equals(fileName[fileName.length - 1]) || "mcu".equals(fileName[fileName.length - 1])) {
                        otaAssetsNames.add(file);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // With nothing in either source the user gets a toast and no dialog is shown.
        if (otaFile.isEmpty() && otaAssetsNames.isEmpty()) {
            ToastManager.getInstance().show("没有发现固件文件");
            return;
        }

        // 排序
        Collections.sort(otaFile);
        // 排除一些产品id显示
        String[] files1 = new String[otaFile.size() + otaAssetsNames.size()];
        // Sorting otaFile before this loop keeps the display labels and the click indices in step
        // with the sorted list.
        for (int i = 0; i < otaFile.size(); i++) {
            String fileName = otaFile.get(i).getName();
            String[] fileNames = fileName.split("\\.");
            int offset = fileName.indexOf(".");
            if (fileNames.length == 3 && productId.equals(fileNames[0])) {
                // Strips everything up to the first dot, so "12.v3.ble" is displayed as "v3.ble".
                files1[i] = fileName.substring(offset + 1);
                if (isCurrent) {
                    files1[i] += "(当前设备固件)";
                }
                continue;
            }
            files1[i] = fileName;
        }

        for (int i = 0; i < otaAssetsNames.size(); i++) {
            // Asset names follow the SD files in their listed order, without sorting.
            files1[otaFile.size() + i] = otaAssetsNames.get(i);

        }

        dialog.setItems(files1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListener != null) {
                    // Indices below otaFile.size() are SD files; for example with 3 SD files,
                    // index 4 selects otaAssetsNames[1].
                    if (which < otaFile.size()) {
                        File file1 = otaFile.get(which);
                        // Any occurrence of "mcu" in the name selects the MCU type, not only the
                        // suffix; everything else is sent as BT.
                        if (file1.getName().contains("mcu")) {
                            mListener.select(Constant.SOURCE_TYPE_SD, Constant.OTA_TYPE_MCU, file1.getPath());
                        } else {
                            mListener.select(Constant.SOURCE_TYPE_SD, Constant.OTA_TYPE_BT, file1.getPath());
                        }
                    } else {
                        String path = otaAssetsNames.get(which - otaFile.size());
                        if (path.contains("mcu")) {
                            mListener.select(Constant.SOURCE_TYPE_AS, Constant.OTA_TYPE_MCU, path);
                        } else {
                            mListener.select(Constant.SOURCE_TYPE_AS, Constant.OTA_TYPE_BT, path);
                        }
                    }

                }
            }
        });

        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    interface OTASelectListener {
        void select(int source /*来源 1：本地路径  2：assets路径*/, int type/*类型 1001:ble  1002:mcu*/, String path);
    }
}
