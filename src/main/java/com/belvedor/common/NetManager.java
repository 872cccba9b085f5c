/*
 * A lazily made process-wide instance whose dogetAsString fetches a URL as text through the shared
 * client held in EasyEatApplication.mApi.
 */
package com.belvedor.common;

import android.content.Context;

import com.belvedor.WMQSForDeliver.EasyEatApplication;

import java.io.IOException;

public class NetManager {

	private static NetManager instance;

	/**
	 * synchronized so that two threads calling this first at the same time still get one instance.
	 */
	public static synchronized NetManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	/**
	 * Blocks the calling thread for the whole request, so callers must run it off the main thread.
	 */
	public String dogetAsString(String url) throws IOException {
		return EasyEatApplication.mApi.getHttpClient().get(url);
	}
}
