package com.belvedor.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvedor.WMQSForDeliver.EasyEatApplication;
import com.belvedor.util.HJAppConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the app's server, sent off the main thread; the answer goes to the listener on
 * the main thread, with the tag given here, since the listeners change what their lists show.
 */
public class HttpManager {

	public static final int SUCCESS = 260;
	public static final int FAILD = 261;

	private HttpRequestListener listener;
	private String url;
	private String params;
	private int tag;

	/**
	 * path is taken relative to HJAppConfig.URL, with or without a leading slash.
	 */
	public HttpManager(Context context, HttpRequestListener listener, String path,
			HashMap<String, String> params, int type, int tag) {
		this.listener = listener;
		this.url = HJAppConfig.URL + (path.startsWith("/") ? "" : "/") + path;
		this.params = encode(params);
		this.tag = tag;
	}

	private static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> each : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(each.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(each.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public void getRequeest() {
		send(false);
	}

	public void postRequest() {
		send(true);
	}

	private void send(final boolean post) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				int netId = SUCCESS;
				Object result;
				try {
					if (post) {
						result = EasyEatApplication.mApi.getHttpClient().post(url, params);
					} else {
						result = EasyEatApplication.mApi.getHttpClient().get(url + (url.endsWith("?") ? "" : "?") + params);
					}
				} catch (IOException e) {
					netId = FAILD;
					result = e;
				}
				final int id = netId;
				final Object data = result;
				main.post(new Runnable() {
					public void run() {
						listener.action(id, data, tag);
					}
				});
			}
		}.start();
	}
}
