/*
 * Holds one efficiency record for a device: two long timestamps, the efficiency value as a string
 * and the device MAC, each read and written through a getter and setter with no validation.
 */
package com.talletix.mifm.app.carpurifier_pro.bean;

public class EfficiencyBean {
  private long creatTime;
  private long changeTime;
  /**
   * Stored as a String, so no numeric range is enforced here.
   */
  private String efficiency;
  private String  device_mac;

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(long changeTime) {
        this.changeTime = changeTime;
    }

    public String getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(String efficiency) {
        this.efficiency = efficiency;
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }
}
