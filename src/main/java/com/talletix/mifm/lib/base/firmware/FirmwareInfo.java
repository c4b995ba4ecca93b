/*
 * Holds firmware update data from the server and compares the server version with the current one
 * by reducing the dotted version to a single integer.
 */
package com.talletix.mifm.lib.base.firmware;

public class FirmwareInfo {
    /**
     * 当前服务器的固件版本
     */
    public String version;
    /**
     * 固件更新描述
     */
    public String updateLog;
    /**
     * 是否强制升级
     */
    public int forceUpdate;

    /**
     * 固件下载地址
     */
    public String url;

    /**
     * Returns true only when the server's summed code exceeds nowVersion, which must already be a
     * plain integer string or parseInt throws.
     */
    boolean isUpdateInfo(String nowVersion) {
        int code = getVersionCode(version);
        int nowVersionCode = Integer.parseInt(nowVersion);
        return code > nowVersionCode;
    }

    /**
     * Adds every dot-separated part, so "1.2.3" gives 1+2+3 = 6.
     */
    private int getVersionCode(String version) {
        String[] datas = version.split("\\.");
        int result = 0;
        for (String s : datas) {
            result += Integer.parseInt(s);
        }
        return result;
    }

    /**
     * Returns the summed code as text, not the dotted version string.
     */
    public String getVersion() {
        return String.valueOf(getVersionCode(version));
    }

    public String getDesc() {
        return updateLog;
    }

    public String getUrl() {
        return url;
    }
}
