/*
 * Holds the server address, port and page settings, plus a set of event name strings built from a
 * shared prefix. All fields are public, static and not final, and the derived ones are computed
 * once, in declaration order, when the class loads.
 */
package com.belvedor.util;

public class HJAppConfig {

	public static String WEBPORT = "80";
	public static String DOMAIN  = "www.app-server.example";
	/**
	 * Copies the value DOMAIN has at class load, so a later change to DOMAIN does not reach this
	 * field.
	 */
	public static String WEB_SOCKET_DOMAIN  = DOMAIN;
	public static String WEB_SOCKET_PORT  = "8888";
	public static String HOST    = DOMAIN+":"+WEBPORT;
	public static String URL     = "http://"+HOST;
	public static String TYPE = "1";
	public static String DEFAULTWEBSOCKETPAGE = "/WebSocket.aspx";

	public static String CookieName      = "WMQSForDeliver";
	public static String APKNAME      	 = "WMQSForDeliver.apk";
	public static String PRONAME      	 = "WMQSForDeliver";
	public static String ALARM_MANAGEER  = "com.belvedor." + PRONAME;
	/**
	 * Each of these names is "com.belvedor." plus CookieName plus a suffix, so this one is
	 * "com.belvedor.WMQSForDeliver.no.net.connect".
	 */
	public static String NO_CONNECT      = "com.belvedor." + CookieName + ".no.net.connect";
	public static String NET_OK 		 = "com.belvedor." + CookieName + ".net.ok";
	public static String KICK_DOWN 		 = "com.belvedor." + CookieName + ".kick.down";
	public static String LOGIN_SUCCESS 	 = "com.belvedor." + CookieName + ".login.success";
	public static String LOGIN_FAILD 	 = "com.belvedor." + CookieName + ".login.faild";
	public static String NET_ERROR 		 = "com.belvedor." + CookieName + ".net.error";
	public static String RE_LOCATION 	 = "com.belvedor." + CookieName + ".reloadMyLocation";
	public static String RE_LOCATION_PIC = "com.belvedor." + CookieName + ".ReShowRefreshPicture";
	public static String UP_LOCATION 	 = "com.belvedor." + CookieName + ".updateMyLocation";
	public static String ACTIVITY_EXIT 	 = "com.belvedor." + CookieName + ".softwareHaveExit";
	public static String NEW_ORDER 		 = "com.belvedor." + CookieName + ".newOrder";
	public static String NEW_ORDER_FLUSH= "com.belvedor." + CookieName + ".newOrderList";
	public static String NEW_OTER_MSG 	 = "com.belvedor." + CookieName + ".otherMsg";
	public static String NEW_APP 		 = "com.belvedor." + CookieName + ".NewAPP";
	public static String TIME_CHECK_RUN 	 = "com.belvedor." + CookieName + ".StartServer";
}
