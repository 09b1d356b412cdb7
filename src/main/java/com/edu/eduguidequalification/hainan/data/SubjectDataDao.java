/*
 * Counts and inserts rows of the subject table through the shared writable database; getInstance
 * rebinds the singleton on each call.
 */
package com.edu.eduguidequalification.hainan.data;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class SubjectDataDao {

	private static SubjectDataDao instance = new SubjectDataDao();

	private SQLiteDatabase db;

	public static SubjectDataDao getInstance(Context context) {
		instance.db = DatabaseHelper.getDatabase(context);
		return instance;
	}

	public int getListCount() {
		// queryNumEntries runs a count(*) and returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(db, "subject");
	}

	public void insert(int id, int chapterId, String title, String answer) {
		// chapterId links the question to a chapter row's id; a duplicate subject id throws an
		// SQLException.
		db.execSQL("insert into subject(id, chapterId, title, answer) values(?, ?, ?, ?)",
				new Object[] { id, chapterId, title, answer });
	}
}
