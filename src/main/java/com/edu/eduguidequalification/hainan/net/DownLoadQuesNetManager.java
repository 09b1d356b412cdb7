package com.edu.eduguidequalification.hainan.net;

import android.content.Context;

import org.json.JSONObject;

public class DownLoadQuesNetManager extends NetManager {

	private DownLoadListener listener;

	public DownLoadQuesNetManager newInstance() {
		return new DownLoadQuesNetManager();
	}

	public void setLoadListener(DownLoadListener listener) {
		this.listener = listener;
	}

	public void Send(SubmitEntity entity, Context context, String title, String message) {
		sendRequest(entity, context, title, message);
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
