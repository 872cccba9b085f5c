/*
 * Static build settings: the source name is HJAppConfig.PRONAME, SSL is always off, and debug
 * follows BuildConfig.DEBUG.
 */
package com.belvedor.common;

import com.belvedor.WMQSForDeliver.BuildConfig;
import com.belvedor.util.HJAppConfig;

public class Configuration {

	public static String getSource() {
		return HJAppConfig.PRONAME;
	}

	public static boolean useSSL() {
		return false;
	}

	public static boolean getDebug() {
		return BuildConfig.DEBUG;
	}
}
