/*
 * Opens the app's local SQLite database file and, when it is first created, builds four tables:
 * info, neworder, rmaps and chat. SQLiteOpenHelper calls onCreate only when the file does not
 * exist yet. On a device holding an older version it calls onUpgrade instead, which changes
 * nothing here, so the tables keep the schema they were created with.
 */
package com.draratra.driver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "QuJianPinChe.db";
	/**
	 * Raising this number triggers onUpgrade on existing databases, not onCreate.
	 */
	private static final int version = 4;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table info("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type INTEGER NOT NULL , "
				+ "time VARCHAR(50) NOT NULL,"
				+ "content VARCHAR(100) NOT NULL);";
		db.execSQL(sql);
		// Every neworder column is text, coordinates and counts included, and only the columns
		// from yytime through h_id may be null.
		String sql1 = "create table neworder("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "order_id VARCHAR(10) NOT NULL, "
				+ "time VARCHAR(50) NOT NULL,"
				+ "start_place VARCHAR(50) NOT NULL,"
				+ "end_place VARCHAR(50) NOT NULL,"
				+ "slon VARCHAR(20) NOT NULL,"
				+ "slat VARCHAR(20) NOT NULL,"
				+ "elon VARCHAR(20) NOT NULL,"
				+ "elat VARCHAR(20) NOT NULL,"
				+ "number VARCHAR(10) NOT NULL,"
				+ "yytime VARCHAR(50),"
				+ "remark VARCHAR(50),"
				+ "chartered_bus VARCHAR(10)," + "p_status VARCHAR(10),"
				+ "thank_tip VARCHAR(10)," + "others VARCHAR(10),"
				+ "h_id VARCHAR(10));";
		db.execSQL(sql1);
		String sql2 = "create table rmaps(_id INTEGER PRIMARY KEY AUTOINCREMENT,city_id VARCHAR(10) NOT NULL);";
		db.execSQL(sql2);
		String sql3 = "create table chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,d_phone VARCHAR(15) NOT NULL,p_phone VARCHAR(15) NOT NULL,time VARCHAR(50) NOT NULL,content VARCHAR(200) NOT NULL,type VARCHAR(10) NOT NULL);";
		db.execSQL(sql3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
