/*
 * Builds a dialog with no title bar whose content is a layout resource; the title feature must be
 * requested before setContentView, or Android throws.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomerDialog extends Dialog {

	public CustomerDialog(Context context, int layoutResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
	}
}
