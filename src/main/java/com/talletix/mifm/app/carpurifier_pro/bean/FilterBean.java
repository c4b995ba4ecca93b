/*
 * Serializable record of one filter cartridge tied to a device MAC, holding raw counters and
 * timestamps plus two display strings, all stored through getters and setters.
 * CarPurifierProFilterAdapter reads number, isUse and filterType from it to build each list row.
 */
package com.talletix.mifm.app.carpurifier_pro.bean;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so the whole object, display strings included, can be
 * written with Java serialization.
 */
public class FilterBean implements Serializable {
    //ID
   private String uid;
    //名称
    private String name;
    //设备MAC地址
    private String mac;
    //剩余
   private int surplus;
    //第一次使用时间
    private long firstUserTime;
    //是否更新
    private int isUpdate;
    //编号 编码
    private String  number="";
    //滤芯类型
    private int filterType;
    //是否使用
    private int isUse;
    //使用时长
    private int lastTime;
    //PM过滤时间
   private  long  timeFilter;
    /**
     * The two display strings sit beside the raw values; nothing here derives them, so they stay
     * null until set and can disagree with the raw fields.
     */
    private String timeFilterDis;
    private String pmFilterDis;

    public String getTimeFilterDis() {
        return timeFilterDis;
    }

    public void setTimeFilterDis(String timeFilterDis) {
        this.timeFilterDis = timeFilterDis;
    }

    public String getPmFilterDis() {
        return pmFilterDis;
    }

    public void setPmFilterDis(String pmFilterDis) {
        this.pmFilterDis = pmFilterDis;
    }

    public long getFirstUserTime() {
        return firstUserTime;
    }

    public void setFirstUserTime(long firstUserTime) {
        this.firstUserTime = firstUserTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Defaults to an empty string, so the adapter's number text is blank until a number is set.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getTimeFilter() {
        return timeFilter;
    }

    public void setTimeFilter(long timeFilter) {
        this.timeFilter = timeFilter;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * The list adapter gives types 1, 2 and 3 their own labels and falls back to the regular
     * version label for any other value.
     */
    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Only the value 1 makes the adapter show the in-use marker; any other value hides it.
     */
    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
