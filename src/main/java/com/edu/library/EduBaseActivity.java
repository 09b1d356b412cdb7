/*
 * Base activity that makes subclasses provide initData and initView; it never calls them itself.
 */
package com.edu.library;

import android.app.Activity;

public abstract class EduBaseActivity extends Activity {

	protected abstract void initData();

	protected abstract void initView();
}
