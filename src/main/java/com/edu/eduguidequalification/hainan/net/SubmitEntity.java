/*
 * Turns the declared fields of any data object into a URL-encoded form body, posts it to the
 * method path on the server and parses the whole reply as one JSON object. It blocks, which is why
 * NetManager calls it on a background thread.
 */
package com.edu.eduguidequalification.hainan.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 一次请求：以表单形式提交数据的各字段，返回服务器的JSON
 */
public class SubmitEntity {

	private Object data;

	private String method;

	public SubmitEntity(Context context, Object data, String method) {
		this.data = data;
		this.method = method;
	}

	public JSONObject submit() throws Exception {
		StringBuilder form = new StringBuilder();
		// getDeclaredFields includes private fields of the class itself but not inherited ones,
		// and Java does not fix their order.
		for (Field field : data.getClass().getDeclaredFields()) {
			field.setAccessible(true);
			// With usid u1 and ustoken t1 the body is usid=u1&ustoken=t1; values are encoded as
			// UTF-8, so a ';' is sent as %3B.
			form.append(form.length() == 0 ? "" : "&").append(field.getName()).append('=')
					.append(URLEncoder.encode(String.valueOf(field.get(data)), "utf-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://quizhost.example/" + method).openConnection();
		// Writing a body with doOutput set makes HttpURLConnection send a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("utf-8"));
		out.close();
		// getInputStream throws IOException on an error status such as 404 or 500, which
		// NetManager reports as a connection error.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The whole reply is collected before it is decoded as UTF-8, so multi-byte characters
		// split across buffer reads stay whole.
		for (int n; (n = in.read(buffer)) > 0;) {
			answer.write(buffer, 0, n);
		}
		in.close();
		return new JSONObject(answer.toString("utf-8"));
	}
}
