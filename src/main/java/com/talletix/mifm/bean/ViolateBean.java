/*
 * Describes one province and its list of cities as plain mutable data. Each city is a nested
 * CitiesBean that carries names, a CarNumberPrefix string and a set of integer length and flag
 * values. Both classes only store values: nothing here validates them. The nested class is static,
 * so a CitiesBean can be created without a ViolateBean.
 */
package com.talletix.mifm.bean;

import java.util.List;

public class ViolateBean {

    /**
     * Field names start with capitals and the setters take parameters of the same name. Each
     * setter must keep its this. qualifier, or it would assign the parameter to itself.
     */
    private int ProvinceID;
    private String ProvinceName;
    private String ProvincePrefix;
    /**
     * Null until setCities is called. getCities returns this same list object, so a caller that
     * adds or removes cities changes this bean.
     */
    private List<CitiesBean> Cities;

    public int getProvinceID() {
        return ProvinceID;
    }

    public void setProvinceID(int ProvinceID) {
        this.ProvinceID = ProvinceID;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public String getProvincePrefix() {
        return ProvincePrefix;
    }

    public void setProvincePrefix(String ProvincePrefix) {
        this.ProvincePrefix = ProvincePrefix;
    }

    public List<CitiesBean> getCities() {
        return Cities;
    }

    public void setCities(List<CitiesBean> Cities) {
        this.Cities = Cities;
    }

    /**
     * Static nested class, so it needs no enclosing ViolateBean and holds no reference to one.
     */
    public static class CitiesBean {

        private int CityID;
        /**
         * CityName and Name are separate fields, and nothing here keeps them in step.
         */
        private String CityName;
        private String Name;
        private String CarNumberPrefix;
        /**
         * The int fields from here down default to 0 when never set. Reading them cannot tell a
         * stored 0 apart from a value that was never supplied.
         */
        private int CarCodeLen;
        private int CarEngineLen;
        private int CarOwnerLen;
        /**
         * DrivingLicense, MajorViolation and ProxyEnable have no Len suffix, unlike their
         * neighbours. Like every other field, they are stored exactly as given, with no range
         * check.
         */
        private int DrivingLicense;
        private int MajorViolation;
        private int JashiZhengHaoLen;
        private int XingShiZhengHaoLen;
        private int CheliangZhengShuLen;
        private int DanganBianHaoLen;
        private int CarOwnerPhoneLen;
        private int OwnerCardLen;
        private int TiaoXingMaLen;
        private int ProxyEnable;

        public int getCityID() {
            return CityID;
        }

        public void setCityID(int CityID) {
            this.CityID = CityID;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String CityName) {
            this.CityName = CityName;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getCarNumberPrefix() {
            return CarNumberPrefix;
        }

        public void setCarNumberPrefix(String CarNumberPrefix) {
            this.CarNumberPrefix = CarNumberPrefix;
        }

        public int getCarCodeLen() {
            return CarCodeLen;
        }

        public void setCarCodeLen(int CarCodeLen) {
            this.CarCodeLen = CarCodeLen;
        }

        public int getCarEngineLen() {
            return CarEngineLen;
        }

        public void setCarEngineLen(int CarEngineLen) {
            this.CarEngineLen = CarEngineLen;
        }

        public int getCarOwnerLen() {
            return CarOwnerLen;
        }

        public void setCarOwnerLen(int CarOwnerLen) {
            this.CarOwnerLen = CarOwnerLen;
        }

        public int getDrivingLicense() {
            return DrivingLicense;
        }

        public void setDrivingLicense(int DrivingLicense) {
            this.DrivingLicense = DrivingLicense;
        }

        public int getMajorViolation() {
            return MajorViolation;
        }

        public void setMajorViolation(int MajorViolation) {
            this.MajorViolation = MajorViolation;
        }

        public int getJashiZhengHaoLen() {
            return JashiZhengHaoLen;
        }

        public void setJashiZhengHaoLen(int JashiZhengHaoLen) {
            this.JashiZhengHaoLen = JashiZhengHaoLen;
        }

        public int getXingShiZhengHaoLen() {
            return XingShiZhengHaoLen;
        }

        public void setXingShiZhengHaoLen(int XingShiZhengHaoLen) {
            this.XingShiZhengHaoLen = XingShiZhengHaoLen;
        }

        public int getCheliangZhengShuLen() {
            return CheliangZhengShuLen;
        }

        public void setCheliangZhengShuLen(int CheliangZhengShuLen) {
            this.CheliangZhengShuLen = CheliangZhengShuLen;
        }

        public int getDanganBianHaoLen() {
            return DanganBianHaoLen;
        }

        public void setDanganBianHaoLen(int DanganBianHaoLen) {
            this.DanganBianHaoLen = DanganBianHaoLen;
        }

        public int getCarOwnerPhoneLen() {
            return CarOwnerPhoneLen;
        }

        public void setCarOwnerPhoneLen(int CarOwnerPhoneLen) {
            this.CarOwnerPhoneLen = CarOwnerPhoneLen;
        }

        public int getOwnerCardLen() {
            return OwnerCardLen;
        }

        public void setOwnerCardLen(int OwnerCardLen) {
            this.OwnerCardLen = OwnerCardLen;
        }

        public int getTiaoXingMaLen() {
            return TiaoXingMaLen;
        }

        public void setTiaoXingMaLen(int TiaoXingMaLen) {
            this.TiaoXingMaLen = TiaoXingMaLen;
        }

        public int getProxyEnable() {
            return ProxyEnable;
        }

        public void setProxyEnable(int ProxyEnable) {
            this.ProxyEnable = ProxyEnable;
        }
    }
}
