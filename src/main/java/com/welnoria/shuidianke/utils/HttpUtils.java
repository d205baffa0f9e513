/*
 * Sends GET, form and multipart requests through HttpURLConnection and returns the body as UTF-8
 * text, whatever the status code; only I/O failures throw. The public senders build a query or a
 * byte body, then share open for the timeouts and read for the reply. One shared instance is
 * handed out, and it holds no state.
 */
package com.welnoria.shuidianke.utils;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls to the API; each returns the reply's body as text.
 */
public class HttpUtils {
	private static final HttpUtils instance = new HttpUtils();
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static HttpUtils getInstance() {
		return instance;
	}

	public String httpGet(String url) throws IOException {
		return read(open(url));
	}

	/** url ends in "?"; the parameters are appended to it, URL-encoded. */
	public String httpGet(String url, Map<String, String> params) throws IOException {
		// The separator goes only between pairs, so url "x?" with page 1 and size 10 becomes
		// "x?page=1&size=10", in the map's iteration order.
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			append(query, param.getKey(), param.getValue());
		}
		return httpGet(url + query);
	}

	/** A form POST of the parameters. */
	public String executeRequest(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair param : params) {
			append(form, param.getName(), param.getValue());
		}
		// The charset in the header matches the UTF-8 bytes written.
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
	}

	/** A multipart POST of the entity's parts. */
	public String httpPost(String url, MultipartEntity entity) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The whole entity is buffered in memory first, and its own content type carries the
		// multipart boundary.
		entity.writeTo(body);
		return post(url, entity.getContentType().getValue(), body.toByteArray());
	}

	private static void append(StringBuilder query, String name, String value) throws IOException {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", contentType);
		OutputStream out = connection.getOutputStream();
		// Writing and closing the body sends the request; read then waits for the status.
		out.write(body);
		out.close();
		return read(connection);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// A status of 400 or above reads the error stream, which can be null; the body is then
		// empty.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end; the buffer is never empty, so 0 does not occur.
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		// Releases the connection once the body has been read.
		connection.disconnect();
		return body.toString("UTF-8");
	}
}
