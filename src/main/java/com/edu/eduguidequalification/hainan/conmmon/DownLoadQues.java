/*
 * Copies the file at a URL into an EduGuideQualification folder on external storage on a
 * background thread, then signals the caller's handler with message 2.
 */
package com.edu.eduguidequalification.hainan.conmmon;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownLoadQues {

	/**
	 * 下载题库文件到SD卡，完成后向handler发送消息2
	 */
	public void downLoadQues(final String url, final String fileName, Context context,
			final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), "EduGuideQualification");
					// mkdirs returns false when the folder already exists, and the result is not
					// checked, so an existing folder is fine.
					dir.mkdirs();
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(new File(dir, fileName));
					byte[] buffer = new byte[4096];
					// Copies until read reports the end of the stream; an existing file with the
					// same name is overwritten.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					// Sent only after both streams are closed, so the receiver sees the whole
					// file; on any exception no message is sent and the error is only printed.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
