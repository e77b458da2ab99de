/*
 * Blocking HTTP helpers built on HttpURLConnection: a url-encoded form POST, a multipart upload of
 * text fields and JPEG files, and an APK download with progress messages. All of them use the same
 * timeouts and stream data through copy, and the POSTs read responses as UTF-8 via readBody. The
 * two POSTs differ on failure. postWithFile throws IOException for a non-2xx status, while
 * postMultipart returns null. ShangQuanService and RegisterTask.submit map these two outcomes
 * differently.
 */
package com.renlarex.steward.utils;

import android.os.Handler;

import com.renlarex.steward.app.MyApplication;
import com.renlarex.steward.receiver.UpdateReceiver;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 同步的 HTTP 请求, 只能在子线程中调用.
 */
public class RequestUtil {
	/**
	 * Connect and read timeouts in milliseconds; exceeding either raises SocketTimeoutException,
	 * which RegisterTask.submit reports as its own code.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * 表单 POST (application/x-www-form-urlencoded), 返回响应体.
	 * 
	 * @throws IOException
	 *             连接失败、超时 (SocketTimeoutException) 或 HTTP 状态码不是 2xx
	 */
	public static String postWithFile(String url, List<NameValuePair> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Pairs are joined in list order, and a null value still emits its name, so
				// [(a,1),(b,null)] encodes as a=1&b=.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
				if (pair.getValue() != null) {
					body.append(URLEncoder.encode(pair.getValue(), CHARSET));
				}
			}
		}
		byte[] data = body.toString().getBytes(CHARSET);
		HttpURLConnection conn = openPost(url);
		try {
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The byte length is known up front, so the body is streamed with a fixed
			// Content-Length instead of being buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// The status is checked before reading, so an error page is never returned as if it
			// were the response.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + ": " + url);
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * multipart/form-data POST: 文本参数和文件 (JPEG) 参数, 返回响应体; HTTP 状态码不是 2xx 时返回 null.
	 * 
	 * @param files
	 *            参数名 -> 文件路径
	 * @throws IOException
	 *             连接失败、超时 (SocketTimeoutException) 或文件读不到
	 */
	public static String postMultipart(String url, Map<String, String> texts,
			Map<String, String> files) throws IOException {
		String boundary = "----StewardFormBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = openPost(url);
		try {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> e : texts.entrySet()) {
				// A null text value becomes an empty part rather than being left out, so the
				// server always sees every key.
				String value = e.getValue() == null ? "" : e.getValue();
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes(CHARSET));
				out.write(value.getBytes(CHARSET));
				out.write("\r\n".getBytes(CHARSET));
			}
			for (Map.Entry<String, String> e : files.entrySet()) {
				// A null path throws NullPointerException here, and a missing file throws
				// FileNotFoundException below; both happen before any status is read.
				File file = new File(e.getValue());
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out, null, 0);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(CHARSET));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 下载安装包到应用的外部文件目录 (没有时用内部 files 目录). 进度以
	 * what=UpdateReceiver.DOWNLOAD, arg1=UpdateReceiver.DOWNLOAD_PROGRESS, obj=Integer(0..100)
	 * 发给 handler.
	 * 
	 * @param url
	 *            完整地址, 或服务器上的路径 ("/files/x.apk" 或文件名 "x.apk")
	 * @return 下载好的文件, 失败返回 null
	 */
	public static File downloadApk(String url, Handler handler) {
		File file = null;
		HttpURLConnection conn = null;
		try {
			URL u = new URL(resolveUrl(url));
			// The file takes the last path segment of the URL; an empty or root path gives an
			// empty name, hence the update.apk fallback.
			String name = new File(u.getPath()).getName();
			if (name.length() == 0) {
				name = "update.apk";
			}
			file = new File(getDownloadDir(), name);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength returns -1 when the server sends no length, which turns progress
			// reporting off in copy.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out, handler, total);
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting on failure keeps a partly written APK from being left behind; a file with
			// the same name from an earlier download is overwritten when the stream opens.
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String resolveUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String base = Constants.REQUEST_SERVER.replace("/%s/%s", "");
		if (url.startsWith("/")) {
			return base + url;
		}
		// For example, x.apk becomes base/files/x.apk and /files/x.apk also becomes
		// base/files/x.apk, where base is REQUEST_SERVER with its /%s/%s pattern removed.
		return base + "/files/" + url;
	}

	private static File getDownloadDir() {
		MyApplication app = MyApplication.getApp();
		File dir = null;
		try {
			// getExternalFilesDir can return null when external storage is unavailable, in which
			// case the internal files directory is used.
			dir = app.getExternalFilesDir(null);
		} catch (Exception e) {
			// 外部存储不可用
		}
		if (dir == null) {
			dir = app.getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	private static HttpURLConnection openPost(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(in, bos, null, 0);
		} finally {
			in.close();
		}
		// The body is always decoded as UTF-8, whatever charset the response declares.
		return bos.toString(CHARSET);
	}

	/** total > 0 且 handler 不为 null 时, 百分比变化就通知 handler */
	private static void copy(InputStream in, OutputStream out, Handler handler, long total)
			throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		int lastPercent = -1;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			if (handler != null && total > 0) {
				// Multiplying the long counter before dividing avoids int overflow. For a
				// 2,000,000-byte file, 8192 bytes gives 0 and 1,000,000 bytes gives 50. A message
				// is sent only when the integer percent changes, so there is at most one message
				// per distinct value.
				int percent = (int) (done * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					handler.obtainMessage(UpdateReceiver.DOWNLOAD,
							UpdateReceiver.DOWNLOAD_PROGRESS, 0, Integer.valueOf(percent))
							.sendToTarget();
				}
			}
		}
	}
}
