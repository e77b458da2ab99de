/*
 * Stand-in for the app's backend server, which can't be had: it speaks the same protocol the app uses
 * (POST /<first>/<second> with a form-encoded or multipart body, JSON replies, GET /files/<name> for
 * static files) over a small in-memory state loaded from seed.json, so tests and a local launch can run
 * the app against it. Not a product server: no persistence, no security beyond the token check.
 */
package com.renlarex.steward.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台服务器的替身. {@code StewardServer.start(0)} 在空闲端口上启动, {@link #url()} 为根地址,
 * {@link #stop()} 停止. 验证码写到 System.out (短信的替身).
 */
public final class StewardServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private volatile Store store;
	private final String url;

	private StewardServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		reset();
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** 启动服务器; port 0 = 任意空闲端口 */
	public static StewardServer start(int port) throws IOException {
		return new StewardServer(port);
	}

	/** 重新载入种子数据, 丢弃此前的一切改动 */
	public void reset() throws IOException {
		Store fresh = new Store();
		fresh.setBase(url);
		fresh.files.put("avatar.png", avatar());
		fresh.files.put(fresh.apkName(), "PK\u0003\u0004 steward stand-in apk".getBytes(StandardCharsets.ISO_8859_1));
		store = fresh;
	}

	/** "http://127.0.0.1:<port>" */
	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 单独运行: 端口 8080 或 args[0] */
	public static void main(String[] args) throws IOException {
		StewardServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("steward stand-in server on " + server.url());
	}

	// ------------------------------------------------------------------ 只读访问

	/** 该手机号最近一次的验证码, 没有则 null */
	public String lastCaptcha(String phone) {
		return store.lastCaptcha(phone);
	}

	/** 订单的副本 (含 state, houserid, 各时间), 没有则 null */
	public Map<String, Object> order(String id) {
		return store.copyOf("orders", id);
	}

	/** 管家的副本 (含 password, token, check_state, is_community, communityid) */
	public Map<String, Object> steward(String id) {
		return store.copyOf("stewards", id);
	}

	/** 取货任务的副本 (is_receive, houserid, total_getgoods_num ...) */
	public Map<String, Object> pickUp(String id) {
		return store.copyOf("pickups", id);
	}

	/** 分发任务的副本 */
	public Map<String, Object> distribute(String id) {
		return store.copyOf("distributes", id);
	}

	/** 配送任务的副本 (state "5" = 已确认) */
	public Map<String, Object> deliver(String id) {
		return store.copyOf("delivers", id);
	}

	public List<Map<String, Object>> feedbacks() {
		return store.feedbacks();
	}

	public List<Map<String, Object>> complaints() {
		return store.complaints();
	}

	/** version/checkdown 收到的报告 */
	public List<Map<String, Object>> checkdowns() {
		return store.checkdowns();
	}

	// ------------------------------------------------------------------ 顾客一方 (给测试用)

	/** 顾客又下了 n 个与订单 id 一样的订单: 新的 id, 下单时间为现在 */
	public void placeOrders(String id, int n) {
		store.placeOrders(id, n);
	}

	/** 顾客撤销订单 id */
	public void cancelOrder(String id) {
		store.cancelOrder(id);
	}

	/** 平台又发了 n 条与消息 id 一样的消息: 新的 id */
	public void postMessages(String id, int n) {
		store.postMessages(id, n);
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				byte[] body = store.files.get(path.substring("/files/".length()));
				if (body == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, type(path), "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : body);
				}
				return;
			}
			String route = path.replaceAll("^/+|/+$", "");
			String json = null;
			if ("POST".equals(ex.getRequestMethod()) && route.split("/").length == 2) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				Map<String, String> params = new HashMap<>();
				Map<String, byte[]> uploads = new HashMap<>();
				if (ct.toLowerCase().startsWith("multipart/form-data")) {
					multipart(body, ct, params, uploads);
				} else {
					form(new String(body, StandardCharsets.UTF_8), params);
				}
				json = store.answer(route, params, uploads);
			}
			if (json == null) {
				send(ex, 404, "application/json; charset=utf-8",
						"{\"status\":1,\"msg\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					"{\"status\":1,\"msg\":\"服务器出错\"}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (path.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	private static void form(String body, Map<String, String> params) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: 文本部分进 params, 带 filename 的部分进 uploads */
	private static void multipart(byte[] body, String contentType, Map<String, String> params,
			Map<String, byte[]> uploads) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4, dataEnd = next - 2; // 去掉分隔符前的 CRLF
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = param(head, "name");
			if (name != null) {
				if (param(head, "filename") != null) {
					uploads.put(name, data);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String param(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** 头像: 96x96 的 PNG, 浅底上一个圆 */
	private static byte[] avatar() throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				int dx = x - 48, dy = y - 48;
				img.setRGB(x, y, dx * dx + dy * dy < 40 * 40 ? 0x2E9E6B : 0xE8F5EE);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
