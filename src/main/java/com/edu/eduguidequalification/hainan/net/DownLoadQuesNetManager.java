/*
 * Forwards NetManager's three outcomes to a DownLoadListener on the thread that called
 * sendRequest. The listener must be set before the reply arrives, or the callback throws
 * NullPointerException.
 */
package com.edu.eduguidequalification.hainan.net;

import org.json.JSONObject;

public class DownLoadQuesNetManager extends NetManager {

	private DownLoadListener listener;

	public void setLoadListener(DownLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(JSONObject json) {
		listener.onLoadSuccess(json);
	}

	@Override
	protected void onFailure(String msg, JSONObject json) {
		listener.onLoadFailure(msg, json);
	}

	@Override
	protected void onError(String msg) {
		listener.onLoadError(msg);
	}

	public interface DownLoadListener {
		void onLoadSuccess(JSONObject json);

		void onLoadFailure(String msg, JSONObject json);

		void onLoadError(String msg);
	}
}
