/*
 * Stand-in for the app's server (quizhost.example), which is not to be had here: a small JDK HTTP server on
 * the loopback address at a free port. The app reaches it through the JVM's http.proxyHost / http.proxyPort
 * settings. It knows one user, the usid/ustoken pair it is started with, builds question-bank files from its
 * own chapter data and answers orders with the order string and its MD5.
 */
package quizhost;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizServer {

	private static final String[] CHAPTERS = { "第一章 基础知识", "第二章 综合练习" };

	private static final int VERSION = 2;

	private final HttpServer server;

	private final String usid, ustoken;

	private final Map<String, byte[]> files = new HashMap<>();

	private int orders;

	public QuizServer(String usid, String ustoken) throws IOException {
		this.usid = usid;
		this.ustoken = ustoken;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (files.containsKey(path)) {
			send(exchange, files.get(path));
			return;
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(keyValue[0], URLDecoder.decode(keyValue[keyValue.length - 1], UTF_8));
		}
		JSONObject answer = new JSONObject();
		if (!usid.equals(form.get("usid")) || !ustoken.equals(form.get("ustoken"))) {
			answer.put("flag", -1).put("msg", "登录已过期，请重新登录");
		} else if (path.equals("/androidlog/gettopicfile.ashx")) {
			topicFile(form.get("funflag"), answer);
		} else if (path.equals("/pb/pbgetstring.ashx")) {
			String order = "subject=\"" + form.get("pname") + "\"&body=\"" + form.get("pnote")
					+ "\"&total_fee=\"" + 30 * form.get("pcoid").split(";").length
					+ "\"&out_trade_no=\"" + System.currentTimeMillis() + (++orders) + "\"";
			answer.put("flag", 1).put("pstring", URLEncoder.encode(order, UTF_8))
					.put("signencode", md5(order.getBytes(UTF_8)));
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		send(exchange, answer.toString().getBytes(UTF_8));
	}

	/** Builds the bank file of the classes in funflag ("idBversion;…"), one chapter per line. */
	private void topicFile(String funflag, JSONObject answer) throws Exception {
		StringBuilder file = new StringBuilder();
		StringBuilder upcode = new StringBuilder();
		for (String code : funflag.split(";")) {
			int classId = Integer.parseInt(code.split("B")[0]);
			upcode.append(upcode.length() == 0 ? "" : ";").append(classId).append('B').append(VERSION);
			for (int n = 1; n <= CHAPTERS.length; n++) {
				int chapterId = classId * 100 + n;
				JSONArray subjects = new JSONArray();
				for (int m = 1; m <= 3; m++) {
					subjects.put(new JSONObject().put("id", chapterId * 100 + m)
							.put("title", CHAPTERS[n - 1] + " 第" + m + "题").put("answer", "ABCD".substring(m, m + 1)));
				}
				file.append(new JSONObject().put("id", chapterId).put("classId", classId)
						.put("name", CHAPTERS[n - 1]).put("subjects", subjects)).append('\n');
			}
		}
		String fileName = "topic" + (files.size() + 1) + ".txt";
		byte[] bytes = file.toString().getBytes(UTF_8);
		files.put("/files/" + fileName, bytes);
		answer.put("flag", 1).put("upxml", URLEncoder.encode("files/" + fileName, UTF_8))
				.put("filename", fileName).put("upcode", upcode.toString()).put("fmd5", md5(bytes));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static String md5(byte[] bytes) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}
}
