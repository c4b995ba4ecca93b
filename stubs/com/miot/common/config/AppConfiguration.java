package com.miot.common.config;

/**
 * Stand-in for the MIOT SDK's AppConfiguration: the app id and key handed to
 * MiotManager.setAppConfig before open().
 */
public class AppConfiguration {
    private long appId;
    private String appKey;

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
