/*
 * Keeps a local SQLite copy of the user's cars in the newcarinfo table through the shared
 * MIFMHelper. insertDate empties the table and writes the given list, tagging each row with the
 * current user id. getCarList reads back that user's rows, and getDefaultCar reads only those with
 * selected = 1. Every method except the constructor checks the helper for null and the database
 * for isOpen. All but insertDate catch exceptions, print them and fall back to an empty list or a
 * fixed result.
 */
package com.talletix.mifm.more.carCenter.datebase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.database.MIFMHelper;
import com.talletix.mifm.lib.common_util.UserInfoCache;

import java.util.ArrayList;

public class CarDao {
	public static final String ZBEAN = "newcarinfo";
	public static final String ID = "id";
	public static final String USERCARID = "user_carid";
	public static final String USER_ID = "user_id";
	public static final String ENGINE_NUM = "engine_num";
	public static final String FRAME_NUM = "frame_num";
	public static final String CAR_PLATES = "car_plates";
	public static final String CAR_TYPE = "car_type";
	public static final String SELECTED = "selected";

	/**
	 * Holds only the table name and column list; id is the INTEGER primary key, selected is an
	 * INTEGER and every other column is text.
	 */
	public static final String CREATE_TABLE = ZBEAN + " (" + ID + " INTEGER PRIMARY KEY," + USERCARID + " text," + USER_ID + " text," + FRAME_NUM + " text," + ENGINE_NUM + " text," + CAR_PLATES + " text," + CAR_TYPE + " text" + "," + SELECTED + " INTEGER" + ");";

	private final MIFMHelper m_dbHelper;

	public CarDao() {
		m_dbHelper = MIFMHelper.getInstance();
	}

	public void update(CarInfo carInfo) {
		try {
			if (m_dbHelper != null) {
				SQLiteDatabase db = m_dbHelper.getReadableDatabase();

				if (db.isOpen()) {
					// selected is concatenated into the SQL as an int, while the other values are
					// bound as arguments. Every row with the given user_carid is rewritten.
					db.execSQL("update " + ZBEAN + " set " + FRAME_NUM + "=?, " + ENGINE_NUM + "=?, " + CAR_PLATES + "=?, " + CAR_TYPE + "=?, " + SELECTED + "=" + carInfo.getSelected() 
							+ " where " + USERCARID + "=?",
							new Object[] { carInfo.getFrame_num(), carInfo.getEngine_num(), carInfo.getCar_plates(), carInfo.getCar_type(), carInfo.getUser_carid() });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(String userCarId) {
		try {
			if (m_dbHelper != null) {
				SQLiteDatabase db = m_dbHelper.getReadableDatabase();
				if (db.isOpen()) {
					// Removes every row whose user_carid matches, whatever its user_id.
					db.delete(ZBEAN, USERCARID + " = ?", new String[] { userCarId });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTable() {
		try {
			if (m_dbHelper != null) {
				SQLiteDatabase db = m_dbHelper.getReadableDatabase();
				if (db.isOpen()) {
					db.execSQL("delete  from " + ZBEAN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the query runs and finds no row. A null helper, a closed database or
	 * an exception all end at return true.
	 */
	public Boolean shure(String userCarId) {
		try {
			if (m_dbHelper != null) {
				SQLiteDatabase db = m_dbHelper.getReadableDatabase();
				if (db.isOpen()) {
					Cursor cursor = db.rawQuery("select * from " + ZBEAN + " where " + USERCARID + "=?", new String[] { String.valueOf(userCarId) });
					cursor.moveToFirst();
					if (cursor.getCount() == 0) {
						cursor.close();
						return false;
					} else {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean insertDate(ArrayList<CarInfo> infos) {
		// The table is emptied first, so rows of every user are dropped. shure can then only find
		// ids written earlier in this same loop. For example, two entries both with user_carid "7"
		// give one row, inserted from the first and updated from the second.
		deleteTable();
		if (m_dbHelper != null) {
			SQLiteDatabase db = m_dbHelper.getReadableDatabase();
			if (!db.isOpen()) {
				return false;
			}
			// reports whether the last attempted insert succeeded
			boolean inserted = false;
			for (CarInfo carinfo : infos) {
				if (shure(carinfo.getUser_carid())) {
					update(carinfo);
					continue;
				}
				ContentValues values = new ContentValues();
				values.put(USERCARID, carinfo.getUser_carid());
				values.put(FRAME_NUM, carinfo.getFrame_num());
				values.put(ENGINE_NUM, carinfo.getEngine_num());
				values.put(CAR_TYPE, carinfo.getCar_type());
				values.put(CAR_PLATES, carinfo.getCar_plates());
				values.put(SELECTED, carinfo.getSelected());
				// The user_id comes from UserInfoCache at write time, and getCarList and
				// getDefaultCar filter on it; an empty infos list writes nothing and returns
				// false.
				values.put(USER_ID, UserInfoCache.getUserID());
				Long result = db.insert(ZBEAN, null, values);
				inserted = result != -1;
			}
			return inserted;
		}
		return false;
	}

	public ArrayList<CarInfo> getCarList() {
		ArrayList<CarInfo> carlist = new ArrayList<>();
		String query = "select * from " + ZBEAN + "  where " + USER_ID + "=?";
		try {
			if (m_dbHelper != null) {
				SQLiteDatabase db = m_dbHelper.getReadableDatabase();
				if (db.isOpen()) {
					Cursor c = db.rawQuery(query, new String[] { String.valueOf(UserInfoCache.getUserID()) });
					// The cursor is moved to the first row and then stepped once per row, bounded
					// by getCount; an empty result skips the loop.
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						CarInfo carInfo = new CarInfo();
						carInfo.setUser_carid(c.getString(c.getColumnIndex(USERCARID)));
						carInfo.setEngine_num(c.getString(c.getColumnIndex(ENGINE_NUM)));
						carInfo.setFrame_num(c.getString(c.getColumnIndex(FRAME_NUM)));
						carInfo.setCar_type(c.getString(c.getColumnIndex(CAR_TYPE)));
						// selected is read as a string and parsed. A NULL or non-numeric value
						// throws NumberFormatException, which the catch prints, and the cars read
						// so far are returned.
						carInfo.setSelected(Integer.parseInt(c.getString(c.getColumnIndex(SELECTED))));
						carInfo.setCar_plates(c.getString(c.getColumnIndex(CAR_PLATES)));
						carlist.add(carInfo);
						c.moveToNext();
					}
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carlist;
	}

	public ArrayList<CarInfo> getDefaultCar() {
		ArrayList<CarInfo> carlist = new ArrayList<>();
		// Uses the same row mapping as getCarList but keeps only this user's rows with selected =
		// 1, so an empty list means no default car is stored.
		String query = "select * from " + ZBEAN + "  where " + USER_ID + "=? and " + SELECTED + "=1";
		try {
			if (m_dbHelper != null) {
				SQLiteDatabase db = m_dbHelper.getReadableDatabase();
				if (db.isOpen()) {
					Cursor c = db.rawQuery(query, new String[] { String.valueOf(UserInfoCache.getUserID()) });
					c.moveToFirst();
					for (int i = 0; i < c.getCount(); i++) {
						CarInfo carInfo = new CarInfo();
						carInfo.setUser_carid(c.getString(c.getColumnIndex(USERCARID)));
						carInfo.setEngine_num(c.getString(c.getColumnIndex(ENGINE_NUM)));
						carInfo.setFrame_num(c.getString(c.getColumnIndex(FRAME_NUM)));
						carInfo.setCar_type(c.getString(c.getColumnIndex(CAR_TYPE)));
						carInfo.setSelected(Integer.parseInt(c.getString(c.getColumnIndex(SELECTED))));
						carInfo.setCar_plates(c.getString(c.getColumnIndex(CAR_PLATES)));
						carlist.add(carInfo);
						c.moveToNext();
					}
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return carlist;
	}
}
