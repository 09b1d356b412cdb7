/*
 * Runs statements on the chapter table using the database from DatabaseHelper; getInstance
 * replaces the shared connection on every call.
 */
package com.edu.eduguidequalification.hainan.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ChapterDataDao {

	private static ChapterDataDao instance = new ChapterDataDao();

	private SQLiteDatabase db;

	public static ChapterDataDao getInstance(Context context) {
		instance.db = DatabaseHelper.getDatabase(context);
		return instance;
	}

	public void deleteAllChapter() {
		db.execSQL("delete from chapter");
	}

	public int getMaxItemId() {
		// ifnull turns the null max of an empty table into 0, so an empty table gives 0 instead of
		// a null read.
		Cursor cursor = db.rawQuery("select ifnull(max(id), 0) from chapter", null);
		cursor.moveToFirst();
		int max = cursor.getInt(0);
		cursor.close();
		return max;
	}

	public void insert(int id, int classId, String name) {
		// id is the primary key, so inserting an existing id throws an SQLException.
		db.execSQL("insert into chapter(id, classId, name) values(?, ?, ?)",
				new Object[] { id, classId, name });
	}
}
