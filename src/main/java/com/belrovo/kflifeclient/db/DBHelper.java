/*
 * Caches JSON strings by URL in a single SQLite table, "kf", through one shared instance.
 * getInstance stores the caller's context in a static field, and openDB must run before any other
 * method, because the query methods use sqliteDB, which is null until then. setJson calls getJson
 * first and then inserts a new row or updates the existing one. closeDB releases both the database
 * and the helper.
 */
package com.belrovo.kflifeclient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrovo.kflifeclient.utils.utils;

public class DBHelper {

	private static Context context;

	public static class TABLE_NAME {
		public static String KF = "kf";//表实例

	}

	
	private String CLASS_NAME = this.getClass().getName();
	private int DB_VERSION = 1;

	private SQLiteDatabase sqliteDB;
	private DatabaseHelper dbHelper;
	private static final DBHelper instance = new DBHelper();

	private DBHelper() {

	}

	/**
	 * Each call replaces the shared static context, but the instance is the same one, created once
	 * when the class loads.
	 */
	public static DBHelper getInstance(Context c) {
		context = c;
		return instance;
	}
	
    private String createKF = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME.KF + "(url VARCHAR(200),json VARCHAR(1024))";

	/**
	 * Builds a new helper on each call, and the database file is named after the table. On a new
	 * file, onCreate runs createKF.
	 */
	public SQLiteDatabase openDB() {

		dbHelper = new DatabaseHelper(context, TABLE_NAME.KF, null, DB_VERSION);
		sqliteDB = dbHelper.getWritableDatabase();
		return sqliteDB;

	}

	
	/**
	 * Nulling both fields makes a second call do nothing.
	 */
	public void closeDB() {
		if (sqliteDB != null) {
			sqliteDB.close();
			sqliteDB = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}


	/**
	 * check the table is empty
	 * @param tabName
	 * @return boolean
	 */
	public boolean isEmpty(String tabName){
		String sql = "select * from "+tabName;
		Cursor cursor = sqliteDB.rawQuery(sql, null);
		// True when the query returns no row.
		return !cursor.moveToNext();
	}
	
	public String getJson(String url) {
		String json = null;
		Cursor cursor = sqliteDB.query(TABLE_NAME.KF, 
				null,
				"url=?", 
				new String[] { url }, 
				null, 
				null, 
				null);
		// If several rows share a URL, moveToLast makes the last row's JSON the result.
		if (cursor.moveToLast()) {
			json = cursor.getString(cursor
					.getColumnIndex("json"));
			utils.t(""+json);
		}
		if (cursor != null) {
			cursor.close();
		}
		if(json==null){
			System.out.println("");
			utils.t("");
		}
		return json;
	}

	public long setJson(String url, String json) {
		long rowNo;
		// Acts as an upsert. The first call for a URL inserts, and later calls update every row
		// with that URL. insert returns -1 on failure.
		if (getJson(url) == null) {
			ContentValues cv = new ContentValues();
			cv.put("url", url);
			cv.put("json", json);
			rowNo = sqliteDB.insert(TABLE_NAME.KF,
					null,
					cv);
			if (rowNo < 0) {
				System.out.println("");
			}
			return rowNo;
		} else {
			return modifyJson(url, json);
		}
	}

	public long modifyJson(String url, String json) {
		ContentValues cv = new ContentValues();
		cv.put("json", json);
		// update returns the number of rows it changed, which is 0 when no row has this URL.
		long rowNo = sqliteDB.update(TABLE_NAME.KF,
				cv,
				"url=?",
				new String[] { url });
		if (rowNo < 0) {
			System.out.println("");
		} else {
			System.out.println("");
		}
		return rowNo;
	}

	public long deleteJson(String url) {
		int rowNo = sqliteDB.delete(TABLE_NAME.KF,
				"url=?",
				new String[] { url });
		if (rowNo < 0) {
			System.out.println("");
		}
		return rowNo;
	}

	public void deleteAll() {
		sqliteDB.execSQL("DELETE FROM kf ");
	}

	public class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * when create table
		 * @param db
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(createKF);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// An upgrade discards every cached row and recreates the empty table.
			db.execSQL("DROP TABLE IF EXISTS  "+TABLE_NAME.KF);
			onCreate(db);
		}

	}

}
