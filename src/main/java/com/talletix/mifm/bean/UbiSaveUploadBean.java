/*
 * Names the SQLite database file, table and columns for stored upload records, builds the table's
 * create statement, and carries one record's update text and time.
 */
package com.talletix.mifm.bean;

public class UbiSaveUploadBean {
	public static final String SQL_ID = "id";
	/**
	 * The column name is "updat" exactly as written. Queries must use this constant rather than
	 * the field name update.
	 */
	public static final String SQL_UPDATE = "updat";
	public static final String SQL_TIME = "time";

	public static final String ZBEAN = "ubiupload";
	public static final String   DATABASE_NAME    = ZBEAN + ".db";
	public static final int      SQL_VERSION      = 1;
	/**
	 * Expands to "create table if not exists ubiupload (id INTEGER PRIMARY KEY,updat text,time
	 * text);". Running it again on an existing database does nothing.
	 */
	public static final String CREATE_SQL = "create table if not exists " +
			ZBEAN + " (" +
			SQL_ID + " INTEGER PRIMARY KEY," +
			SQL_UPDATE + " text," +
			SQL_TIME + " text);";
	private String update;
	private String time;
	public String getTime() {
		return time;
	}
	public String getUpdate() {
		return update;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUpdate(String update) {
		this.update = update;
	}
}
