/*
 * Room maps this class to the limitLine table, one column per field named after it, and reads and
 * writes the private fields through the matching getter and setter pairs. Rows are keyed by the
 * generated px; the text id field is a separate ordinary column, not the key.
 */
package com.talletix.mifm.bean;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 限行信息：一个城市一天一行，按城市编号和日期查找（表limitLine，见LimitLineDao_Impl）
 */
@Entity(tableName = "limitLine")
public class LimitLineBean {

    /**
     * 0 lets SQLite assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int px;
    //城市编号，与MIFMDataManager的城市编号相同
    private String city;
    private String cityName;
    //日期，如"2024-05-02"
    private String date;
    private String summary;
    private String time;
    private String id;
    //限行范围
    private String area;
    //限行号码规则
    private String numberRule;
    private String week;
    //限行尾号，如"1和6"
    private String number;

    public int getPx() {
        return px;
    }

    /**
     * Room calls this with the stored key when it loads a row; after an insert with px 0 the
     * object keeps 0 unless the caller sets the new key here.
     */
    public void setPx(int px) {
        this.px = px;
    }

    public String getCity() {
        return city;
    }

    /**
     * Column names follow the field names, so renaming a field renames its column in the schema
     * Room expects.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNumberRule() {
        return numberRule;
    }

    public void setNumberRule(String numberRule) {
        this.numberRule = numberRule;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
