/*
 * Stand-in for Alipay's SDK, a billing service that is not rebuilt here.
 * It answers unpaid (6001) unless a test's own call to setPaid(true) makes it pay (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean pay) {
		paid = pay;
	}

	/**
	 * Shows no payment screen and ignores isShowPayLoading, unlike Alipay's SDK.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + orderInfo + "}";
	}
}
