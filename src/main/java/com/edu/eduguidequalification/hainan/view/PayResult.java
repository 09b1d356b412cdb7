/*
 * Splits the reply on ';' and keeps the text between each item's first "={" and last "}".
 */
package com.edu.eduguidequalification.hainan.view;

/**
 * 解析支付宝返回的 resultStatus={…};memo={…};result={…}
 */
public class PayResult {

	private String resultStatus;

	private String result;

	public PayResult(String raw) {
		for (String item : raw.split(";")) {
			// An item with no braces gives substring(1, -1), which throws; memo={} simply yields
			// an empty value.
			String value = item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
			// resultStatus is tested first because it also starts with "result"; swapping the two
			// tests would store it in result.
			if (item.startsWith("resultStatus")) {
				resultStatus = value;
			} else if (item.startsWith("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
