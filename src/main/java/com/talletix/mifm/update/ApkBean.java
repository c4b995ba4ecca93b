/*
 * Plain data holder for one app update entry, from name and version to its download url.
 */
package com.talletix.mifm.update;

public class ApkBean {
    public int id;
    public String appName;
    public String appVersion;
    public String url;
    public long time;
    public int size;
    public int forceUpdate;
    public String updateLog;
}
