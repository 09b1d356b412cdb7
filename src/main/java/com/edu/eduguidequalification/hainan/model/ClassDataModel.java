/*
 * Reads and updates rows of the class table: it lists all classes as ClassData and sets the bought
 * flag, the downloaded flag and the version by id. Like the DAOs, it is a singleton whose database
 * is reset from the context on each getInstance.
 */
package com.edu.eduguidequalification.hainan.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.edu.eduguidequalification.hainan.data.ClassData;
import com.edu.eduguidequalification.hainan.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassDataModel {

	private static ClassDataModel instance = new ClassDataModel();

	private SQLiteDatabase db;

	public static ClassDataModel getInstance(Context context) {
		instance.db = DatabaseHelper.getDatabase(context);
		return instance;
	}

	public List<ClassData> getAllDatas() {
		List<ClassData> list = new ArrayList<ClassData>();
		// Ordered by id, so index 0 is class 1 and index 3 is class 4, as the tests use.
		Cursor cursor = db.rawQuery("select id, name, isBuy, isDownLoad from class order by id", null);
		while (cursor.moveToNext()) {
			list.add(new ClassData(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
		}
		cursor.close();
		return list;
	}

	public void updateIsBuyById(int id) {
		// Only ever sets the flag to 1; an unknown id updates no row and raises no error.
		db.execSQL("update class set isBuy = 1 where id = ?", new Object[] { id });
	}

	public void downLoad(int id) {
		db.execSQL("update class set isDownLoad = 1 where id = ?", new Object[] { id });
	}

	public void updateLocalVersion(int id, int version) {
		// Stores the version parsed from a code such as "1B2", here 2 for class 1.
		db.execSQL("update class set version = ? where id = ?", new Object[] { version, id });
	}
}
