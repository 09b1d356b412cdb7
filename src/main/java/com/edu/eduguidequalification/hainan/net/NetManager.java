/*
 * The progress dialog and the Handler are created on the calling thread, so sendRequest must run
 * on a Looper thread. The request runs on a new thread, and its result is posted back there, where
 * the dialog is closed before exactly one callback runs.
 */
package com.edu.eduguidequalification.hainan.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * 后台发送请求，显示进度对话框，回到主线程按flag分发结果
 */
public abstract class NetManager {

	public void sendRequest(final SubmitEntity entity, Context context, String title,
			String message) {
		final ProgressDialog dialog = ProgressDialog.show(context, title, message);
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					json = entity.submit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can read it.
				final JSONObject answer = json;
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (answer == null) {
							onError("连接服务器失败，请检查网络");
						} else if (answer.optInt("flag") == 1) {
							onSuccess(answer);
						} else {
							onFailure(answer.optString("msg"), answer);
						}
					}
				});
			}
		}).start();
	}

	protected abstract void onSuccess(JSONObject json);

	protected abstract void onFailure(String msg, JSONObject json);

	protected abstract void onError(String msg);
}
