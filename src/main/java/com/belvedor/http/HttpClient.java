/*
 * Sends one blocking HTTP request per call: a GET when no form is given, or a POST with the form
 * as its body. It returns the answer's body decoded as UTF-8. Each call opens a new
 * HttpURLConnection through the current proxy. That proxy is a direct connection until setProxy
 * replaces it for all later calls.
 */
package com.belvedor.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * The app's HTTP: UTF-8 text both ways, through the proxy set by setProxy when there is one.
 */
public class HttpClient {

	private String userId;
	private String password;
	/**
	 * NO_PROXY means requests go straight to the server until setProxy is called.
	 */
	private Proxy proxy = Proxy.NO_PROXY;

	public HttpClient() {
	}

	public HttpClient(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Only http proxies are known; the scheme is accepted as the carrier names it.
	 */
	public void setProxy(String host, int port, String scheme) {
		// The host is left unresolved here, so its name is looked up only when a request connects.
		proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
	}

	public String get(String url) throws IOException {
		return request(url, null);
	}

	/**
	 * Sends form as an application/x-www-form-urlencoded body.
	 */
	public String post(String url, String form) throws IOException {
		return request(url, form);
	}

	private String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			// Up to 15 s to connect and 30 s for each read. Running out throws
			// SocketTimeoutException, which is an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including redirects HttpURLConnection does not follow,
			// becomes an IOException naming the code and URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The bytes are decoded once at the end, so a multi-byte UTF-8 character split across
			// two 4096-byte reads still comes out whole.
			return body.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so each request releases its connection.
			conn.disconnect();
		}
	}
}
