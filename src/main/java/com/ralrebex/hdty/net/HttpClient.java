/*
 * Sends HTTP requests and returns the reply body as text. Every request opens its connection
 * through open, which sets 20-second connect and read timeouts. POST bodies go out through write,
 * and every request finishes in read, which accepts only status 200 and disconnects. httpGet and
 * httpPost pass failures on as exceptions, while requestPost logs them and returns null.
 */
package com.ralrebex.hdty.net;

import com.ralrebex.hdty.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP requests of the services, over HttpURLConnection (which follows the JVM's
 * http.proxyHost/http.proxyPort). Replies are read as UTF-8 text.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final int TIMEOUT = 20000;
	private static final String BOUNDARY = "----RalreBexFormBoundary7d91c3a";

	public HttpClient() {
	}

	/** GET baseUrl?query. */
	public String httpGet(String baseUrl, String query) throws Exception {
		String url = baseUrl;
		if (query != null && query.length() > 0) {
			url += (baseUrl.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		Console.d(TAG, "GET " + url);
		HttpURLConnection conn = open(url);
		return read(conn);
	}

	/** POST of a form-urlencoded body. */
	public String httpPost(String baseUrl, String formBody) throws Exception {
		Console.d(TAG, "POST " + baseUrl);
		HttpURLConnection conn = open(baseUrl);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// A null body is sent as an empty one, with Content-Length 0.
		write(conn, (formBody == null ? "" : formBody).getBytes("UTF-8"));
		return read(conn);
	}

	/** Multipart POST of the fields and the data as part "file"; null on failure. */
	public String requestPost(String url, Map<String, String> fields, byte[] data) {
		return requestPost(url, fields, data, "file");
	}

	/** Multipart POST of the fields and the data as part fileField; null on failure. */
	public String requestPost(String url, Map<String, String> fields, byte[] data, String fileField) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (fields != null) {
				for (Map.Entry<String, String> f : fields.entrySet()) {
					// Each field becomes one part that opens with the boundary line. A null value
					// is written as empty text.
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
							+ "\"\r\n\r\n" + (f.getValue() == null ? "" : f.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			if (data != null) {
				// fileField is used as both the part name and the filename. The raw bytes follow
				// unencoded, with CRLF before the next boundary.
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
						+ "\"; filename=\"" + fileField + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				body.write(data);
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary, marked by a trailing "--", ends the body even when no fields
			// or data were given.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			Console.d(TAG, "POST multipart " + url);
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			write(conn, body.toByteArray());
			return read(conn);
		} catch (Exception e) {
			Console.printStackTrace(e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void write(HttpURLConnection conn, byte[] body) throws IOException {
		// A fixed length sends a Content-Length header, and the body is streamed instead of
		// buffered inside the connection.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes such as 204, becomes an
			// IOException that carries the code.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// The connection is released in finally, so it is also closed after a bad status or a
			// read error.
			conn.disconnect();
		}
	}
}
