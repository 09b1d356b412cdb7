/*
 * Shows short toasts from a stored context; a non-null view replaces the standard toast layout,
 * while null keeps the plain text toast.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class CustomerToast {

	private Context context;

	public CustomerToast(Context context) {
		this.context = context;
	}

	public void toastShow(String text, View view) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (view != null) {
			toast.setView(view);
		}
		toast.show();
	}
}
