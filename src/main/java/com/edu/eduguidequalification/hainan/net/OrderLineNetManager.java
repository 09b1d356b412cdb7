/*
 * Forwards NetManager's three outcomes to an OrderListener on the thread that called sendRequest;
 * without a listener set, the callback throws NullPointerException.
 */
package com.edu.eduguidequalification.hainan.net;

import org.json.JSONObject;

public class OrderLineNetManager extends NetManager {

	private OrderListener listener;

	public void setOrderListener(OrderListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(JSONObject json) {
		listener.onOrderSuccess(json);
	}

	@Override
	protected void onFailure(String msg, JSONObject json) {
		listener.onOrderFailure(msg, json);
	}

	@Override
	protected void onError(String msg) {
		listener.onOrderError(msg);
	}

	public interface OrderListener {
		void onOrderSuccess(JSONObject json);

		void onOrderFailure(String msg, JSONObject json);

		void onOrderError(String msg);
	}
}
