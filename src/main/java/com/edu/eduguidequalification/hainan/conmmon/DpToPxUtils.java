/*
 * Converts dp to pixels with the screen density and adds 0.5 to round: 3 dp at density 1.5 gives
 * 4.5 + 0.5 = 5.0, so 5.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import android.content.Context;

public class DpToPxUtils {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
