/*
 * Opens eduguide.db at schema version 1. On first creation it builds the class, chapter and
 * subject tables and seeds classes 1 to 4. One helper is cached per application context, and every
 * DAO and ClassDataModel gets its writable database from it.
 */
package com.edu.eduguidequalification.hainan.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private Context context;

	private DatabaseHelper(Context context) {
		super(context, "eduguide.db", null, 1);
		this.context = context;
	}

	public static SQLiteDatabase getDatabase(Context context) {
		// Compares against the application context, so callers passing different activities share
		// one helper; a different application context replaces it.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		// After the first call, getWritableDatabase returns the helper's already open database.
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// version starts at 0 and is later set from the server's class codes; isBuy and isDownLoad
		// default to 0.
		db.execSQL("create table class(id integer primary key, name text, isBuy integer default 0, isDownLoad integer default 0, version integer default 0)");
		db.execSQL("create table chapter(id integer primary key, classId integer, name text)");
		db.execSQL("create table subject(id integer primary key, chapterId integer, title text, answer text)");
		String[] names = { "全国基础", "地方基础", "导游业务", "法律法规" };
		for (int i = 0; i < names.length; i++) {
			// Ids follow the array order, so 全国基础 is 1 and 法律法规 is 4, which the shop tests rely
			// on.
			db.execSQL("insert into class(id, name) values(?, ?)", new Object[] { i + 1, names[i] });
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
