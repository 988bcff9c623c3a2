/*
 * Shared SQLite helper for payment.db. getInstance hands out one instance bound to the application
 * context. onCreate builds the five tables the first time the database is opened.
 */
package com.torletia.payment.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：用户、充值记录、进出停车场记录、收费站
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "payment.db";
	private static final int VERSION = 1;
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the singleton from holding an activity.
			// synchronized stops two threads from each creating a helper.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table has keys or constraints, so each insert adds a new row even when the values are
		// identical.
		db.execSQL("create table user (uid text, name text, alias text, uuid text, imsi text, mobile text, email text,"
				+ " userRegAreaIP1 text, userRegAreaIP2 text, userRegAreaPort text,"
				+ " searchcarparkip1 text, searchcarparkip2 text, searchcarparkport text,"
				+ " searchtollstationip1 text, searchtollstationip2 text, searchtollstationport text,"
				+ " ip text, port text)");
		db.execSQL("create table recharge (tn text, orderid text, amount text, status text)");
		db.execSQL("create table jintingchechang (jtingchetime text, jtingchechangName text, jcarNumber text)");
		db.execSQL("create table chutingchechang (ctingchetime text, ctingchechangName text, cmoney text, ccarNumber text)");
		db.execSQL("create table carpark (uid text, name text, latitudein integer, longitudein integer,"
				+ " latitudeexit integer, longitudeexit integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
