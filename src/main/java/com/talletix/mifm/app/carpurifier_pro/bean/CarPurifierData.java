/*
 * Plain mutable holder for one purifier's state, keyed by device MAC and uid, with a getter and
 * setter for each field and no checks or conversions.
 */
package com.talletix.mifm.app.carpurifier_pro.bean;

public class CarPurifierData {
    /**
     * Starts as an empty string, so getDevice_mac returns non-null until a caller sets null.
     */
    private String device_mac="";
    /**
     * Has no default and stays null until set.
     */
    private String uid;
    private int quite;
    private int screen;
    private int turbo;
    private int round;
    private int model;
    /**
     * Sensor and runTime start at -1 while the other int fields start at 0, so a fresh object
     * reports -1 for these two until a setter runs.
     */
    private int sensor=-1;
    /**
     * Voltage is held as text, unlike the numeric fields, and stays null until set.
     */
    private String voltage;
    private int rest;
    private int runTime=-1;
    /**
     * Both firmware fields are plain ints that default to 0.
     */
    private int firmware;
    private int mcuFirmware;

    public String getDevice_mac() {
        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getQuite() {
        return quite;
    }

    public void setQuite(int quite) {
        this.quite = quite;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getTurbo() {
        return turbo;
    }

    public void setTurbo(int turbo) {
        this.turbo = turbo;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getSensor() {
        return sensor;
    }

    public void setSensor(int sensor) {
        this.sensor = sensor;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public int getRest() {
        return rest;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public int getFirmware() {
        return firmware;
    }

    public void setFirmware(int firmware) {
        this.firmware = firmware;
    }

    public int getMcuFirmware() {
        return mcuFirmware;
    }

    public void setMcuFirmware(int mcuFirmware) {
        this.mcuFirmware = mcuFirmware;
    }
}
