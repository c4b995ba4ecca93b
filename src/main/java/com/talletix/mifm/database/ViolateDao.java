/*
 * Stores one row per city ID in an SQLite table, holding a name, a plate prefix, a set of integer
 * lengths and integer flags, and reads those rows back. saveData upserts a list of beans, asking
 * shure whether a city ID already has a row and calling update to overwrite it when it does.
 * getData looks up one row by exact prefix, while getDataByCity scans every row from getAllData to
 * map free plate text to a prefix. Every method reaches the database through the helper taken in
 * the constructor, and CREATE_TABLE fixes the column names that these reads and writes depend on.
 */
package com.talletix.mifm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletix.mifm.bean.ViolateBean.CitiesBean;

import java.util.ArrayList;
import java.util.List;

public class ViolateDao {

    /**
     * Set once in the constructor from MIFMHelper.getInstance(); each method opens its database
     * through it on every call rather than keeping a connection.
     */
    private final MIFMHelper m_dbHelper;

    public static final String TABLE_NAME = "violate_rule";
    private static final String ID = "id";

    private static final String CityID = "cityid";
    private static final String CityName = "cityname";
    private static final String Name = "name";
    private static final String CarCodeLen = "carcodelen";
    private static final String CarNumberPrefix = "carnumberprefix";
    private static final String CarEngineLen = "carenginelen";
    private static final String CarOwnerLen = "carownerlen";
    private static final String DrivingLicense = "drivinglicense";
    private static final String MajorViolation = "majorviolation";
    private static final String JashiZhengHaoLen = "jashizhenghaolen";
    private static final String XingShiZhengHaoLen = "xingshizhenghaolen";
    private static final String CheliangZhengShuLen = "cheliangzhengshulen";
    private static final String DanganBianHaoLen = "danganbianhaolen";
    private static final String CarOwnerPhoneLen = "carownerphonelen";
    private static final String OwnerCardLen = "ownercardlen";
    private static final String TiaoXingMaLen = "tiaoxingmalen";
    private static final String ProxyEnable = "proxyenable";
    /**
     * Holds the table name and column list without the CREATE TABLE keywords, so the code that
     * runs it must supply them. The id column is an INTEGER PRIMARY KEY that this class never
     * writes, so SQLite assigns it; cityid has no UNIQUE constraint, so one row per city depends
     * only on saveData checking shure before inserting.
     */
    static final String CREATE_TABLE =
            TABLE_NAME +
                    "("
                    + ID + " INTEGER PRIMARY KEY,"

                    + CityID + " INTEGER,"
                    + CityName + " text,"
                    + Name + " text,"
                    + CarNumberPrefix + " text,"
                    + CarCodeLen + " INTEGER,"
                    + CarEngineLen + " INTEGER,"
                    + CarOwnerLen + " INTEGER,"
                    + DrivingLicense + " INTEGER,"
                    + MajorViolation + " INTEGER,"
                    + JashiZhengHaoLen + " INTEGER,"
                    + XingShiZhengHaoLen + " INTEGER,"
                    + CheliangZhengShuLen + " INTEGER,"
                    + DanganBianHaoLen + " INTEGER,"
                    + CarOwnerPhoneLen + " INTEGER,"
                    + OwnerCardLen + " INTEGER,"
                    + TiaoXingMaLen + " INTEGER,"
                    + ProxyEnable + " INTEGER" + ");";

    public ViolateDao() {
        m_dbHelper = MIFMHelper.getInstance();
    }

    /**
     * Upserts each city by city ID: inserts when no row has that ID, otherwise overwrites it. All
     * writes share one transaction, so an empty list just opens and commits an empty transaction.
     * A null list throws after the transaction is rolled back.
     */
    public synchronized void saveData(List<CitiesBean> carViolateList) {
        // The synchronized modifier serializes saveData calls on one DAO instance only; shure,
        // update and the read methods take no lock, and separate DAO instances do not block each
        // other.
        CitiesBean carNumber;

        SQLiteDatabase mDb = m_dbHelper.getWritableDatabase();
        mDb.beginTransaction();
        try {

        for (int i = 0; i < carViolateList.size(); i++) {
            carNumber = carViolateList.get(i);
            // The city ID is converted to a string because shure binds it as a query argument;
            // each bean costs one select plus one insert or update.
            if (!shure(String.valueOf(carNumber.getCityID()))) {
                ContentValues values = new ContentValues();
                values.put(CityID, carNumber.getCityID());
                values.put(CityName, carNumber.getCityName());
                values.put(Name, carNumber.getName());
                values.put(CarCodeLen, carNumber.getCarCodeLen());
                values.put(CarNumberPrefix, carNumber.getCarNumberPrefix());
                values.put(CarEngineLen, carNumber.getCarEngineLen());
                values.put(CarOwnerLen, carNumber.getCarOwnerLen());
                values.put(DrivingLicense, carNumber.getDrivingLicense());
                values.put(MajorViolation, carNumber.getMajorViolation());
                values.put(JashiZhengHaoLen, carNumber.getJashiZhengHaoLen());
                values.put(XingShiZhengHaoLen, carNumber.getXingShiZhengHaoLen());
                values.put(CheliangZhengShuLen, carNumber.getCheliangZhengShuLen());
                values.put(DanganBianHaoLen, carNumber.getDanganBianHaoLen());
                values.put(CarOwnerPhoneLen, carNumber.getCarOwnerPhoneLen());
                values.put(OwnerCardLen, carNumber.getOwnerCardLen());
                values.put(TiaoXingMaLen, carNumber.getTiaoXingMaLen());
                values.put(ProxyEnable, carNumber.getProxyEnable());
                // If the database is not open, the insert is skipped and that bean is dropped
                // without any error.
                if (mDb.isOpen()) {
                    mDb.insert(TABLE_NAME, null, values);
                }
            } else {
                update(carNumber);
            }
        }
        // An exception in the loop skips setTransactionSuccessful, and the finally block then
        // ends the transaction with a rollback.
        mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Counts the rows whose city ID equals the bound argument and returns false only when that
     * count is zero. When the database is not open, no query runs and the result is true, so
     * saveData then takes the update branch for that bean.
     */
    public Boolean shure(String mCityID) {
        SQLiteDatabase mDb = m_dbHelper.getReadableDatabase();
        if (mDb.isOpen()) {
            String sql = "select * from " + TABLE_NAME + " where " + CityID + " =?";
            Cursor cursor = mDb.rawQuery(sql, new String[]{mCityID});
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }
            cursor.close();
        }

        return true;
    }

    /**
     * 更新城市规则
     */
    public void update(CitiesBean carCitiesBean) {
        SQLiteDatabase mDb = m_dbHelper.getReadableDatabase();
        // Nothing is written when the database is not open; the caller gets no signal either way.
        if (mDb.isOpen()) {
            ContentValues updateValues = new ContentValues();
            updateValues.put(CityID, carCitiesBean.getCityID());
            updateValues.put(CityName, carCitiesBean.getCityName());
            updateValues.put(Name, carCitiesBean.getName());
            updateValues.put(CarCodeLen, carCitiesBean.getCarCodeLen());
            updateValues.put(CarNumberPrefix, carCitiesBean.getCarNumberPrefix());
            updateValues.put(CarEngineLen, carCitiesBean.getCarEngineLen());
            updateValues.put(CarOwnerLen, carCitiesBean.getCarOwnerLen());
            updateValues.put(DrivingLicense, carCitiesBean.getDrivingLicense());
            updateValues.put(MajorViolation, carCitiesBean.getMajorViolation());
            updateValues.put(JashiZhengHaoLen, carCitiesBean.getJashiZhengHaoLen());
            updateValues.put(XingShiZhengHaoLen, carCitiesBean.getXingShiZhengHaoLen());
            updateValues.put(CheliangZhengShuLen, carCitiesBean.getCheliangZhengShuLen());
            updateValues.put(DanganBianHaoLen, carCitiesBean.getDanganBianHaoLen());
            updateValues.put(CarOwnerPhoneLen, carCitiesBean.getCarOwnerPhoneLen());
            updateValues.put(OwnerCardLen, carCitiesBean.getOwnerCardLen());
            updateValues.put(TiaoXingMaLen, carCitiesBean.getTiaoXingMaLen());
            updateValues.put(ProxyEnable, carCitiesBean.getProxyEnable());
            // The where clause matches on city ID, so every row with that ID receives the same
            // values, and an ID with no row leaves the table unchanged.
            mDb.update(TABLE_NAME, updateValues, CityID + "=?", new String[]{String.valueOf(carCitiesBean.getCityID())});
        }
    }

    /**
     * Returns a bean with only the city ID, code length and engine length set, taken from rows
     * whose prefix equals the argument exactly. Each matching row overwrites the same bean, so the
     * last row the cursor yields wins. With no match, a closed database or an exception, the bean
     * comes back as newly constructed.
     */
    public CitiesBean getData(String plateText) {

        CitiesBean carCitiesBean = new CitiesBean();
        try {
            SQLiteDatabase mDb = m_dbHelper.getReadableDatabase();
            if (mDb.isOpen()) {
                String cityName = plateText;
                // Exact equality on the prefix column, unlike getDataByCity, which tests whether a
                // stored name occurs inside the text.
                String sql = "select * from " + TABLE_NAME + " where " + CarNumberPrefix + " =?";
                Cursor cursor = mDb.rawQuery(sql, new String[]{cityName});
                while (cursor.moveToNext()) {
                    carCitiesBean.setCityID(cursor.getInt(cursor.getColumnIndex(CityID)));
                    carCitiesBean.setCarCodeLen(cursor.getInt(cursor.getColumnIndex(CarCodeLen)));
                    carCitiesBean.setCarEngineLen(cursor.getInt(cursor.getColumnIndex(CarEngineLen)));
                }
                cursor.close();
            }
            return carCitiesBean;
        } catch (
                Exception e) {
            e.printStackTrace();
            return carCitiesBean;
        }
    }

    /**
     * Loads every row, filling the city ID, code length, engine length, name and prefix, which
     * getDataByCity depends on. On an exception the rows collected so
     * far are returned.
     */
    public List<CitiesBean> getAllData() {
        // Created before the try so that the catch block can still return the rows already added.
        List<CitiesBean> carCitiesArrayList = new ArrayList<>();
        try {
            SQLiteDatabase mDb = m_dbHelper.getReadableDatabase();
            if (mDb.isOpen()) {
                String sql = "select * from " + TABLE_NAME;
                Cursor cursor = mDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    CitiesBean carCitiesBean = new CitiesBean();
                    carCitiesBean.setCityID(cursor.getInt(cursor.getColumnIndex(CityID)));
                    carCitiesBean.setCarCodeLen(cursor.getInt(cursor.getColumnIndex(CarCodeLen)));
                    carCitiesBean.setCarEngineLen(cursor.getInt(cursor.getColumnIndex(CarEngineLen)));
                    carCitiesBean.setName(cursor.getString(cursor.getColumnIndex(Name)));
                    carCitiesBean.setCarNumberPrefix(cursor.getString(cursor.getColumnIndex(CarNumberPrefix)));
                    carCitiesArrayList.add(carCitiesBean);
                }
                cursor.close();
            }
            return carCitiesArrayList;
        } catch (Exception e) {
            e.printStackTrace();
            return carCitiesArrayList;
        }
    }

    /**
     * Returns the prefix of the last row whose name occurs inside plateText and whose prefix is
     * longer than one character. Rows are visited in getAllData order, so a later match replaces
     * an earlier one. Example: if the rows read first and third both match, the third row's prefix
     * is returned. An empty table returns the default even when plateText is null, because the
     * loop never runs.
     */
    public String getDataByCity(String plateText) {
        String cityName = "京A";
        try {
            List<CitiesBean> ListCities = getAllData();
            if (ListCities != null && ListCities.size() > 0) {
                for (CitiesBean citiesBean : ListCities) {
                    // If a stored name is null, getName() returns null,
                    // contains() throws, the exception is caught below, and the default is
                    // returned. A prefix of the province alone, as Beijing's "京", keeps the
                    // default, since callers read a province character and a letter.
                    if (plateText.contains(citiesBean.getName()) && citiesBean.getCarNumberPrefix().length() > 1) {
                        // There is no break, so the scan continues and any later qualifying row
                        // overwrites this value.
                        cityName = citiesBean.getCarNumberPrefix();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityName;
    }
}
