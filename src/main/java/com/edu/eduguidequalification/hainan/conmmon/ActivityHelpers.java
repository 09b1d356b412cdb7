/*
 * Keeps one eagerly created instance; exit casts the context to Activity, so it must be given an
 * Activity and not an application context.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import android.app.Activity;
import android.content.Context;

public class ActivityHelpers {

	private static ActivityHelpers instance = new ActivityHelpers();

	public static ActivityHelpers getInstance() {
		return instance;
	}

	/**
	 * 关闭当前界面及其下的所有界面
	 */
	public void exit(Context context) {
		((Activity) context).finishAffinity();
	}
}
