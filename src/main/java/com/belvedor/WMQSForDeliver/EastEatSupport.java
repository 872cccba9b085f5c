/*
 * Wraps an HttpClient, built either without arguments or with a user id and password, and exposes
 * the client and its credentials. The source and the SSL flag are read from Configuration each
 * time an instance is created.
 */
package com.belvedor.WMQSForDeliver;

import com.belvedor.common.Configuration;
import com.belvedor.http.HttpClient;

class EastEatSupport {

	protected HttpClient http = null;
	protected String source = Configuration.getSource();
	protected final boolean USE_SSL = Configuration.useSSL();


	EastEatSupport() {
		this.http = new HttpClient();
	}

	EastEatSupport(String userId, String password) {
		this.http = new HttpClient(userId, password);
	}

	public String getUserId() {
		return http.getUserId();
	}

	public String getPassword() {
		return http.getPassword();
	}

	public HttpClient getHttpClient() {
		return http;
	}

}
