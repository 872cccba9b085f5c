package com.belvedor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvedor.Model.UserDetail;
import com.belvedor.util.HJAppConfig;

/**
 * The saved user, kept in the preferences named by HJAppConfig.CookieName, and small UI helpers.
 */
public class OtherManager {

	public static final boolean DEBUG = Configuration.getDebug();

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(HJAppConfig.CookieName, Context.MODE_PRIVATE);
	}

	/**
	 * With no saved user, userId is "0" and the other fields are empty.
	 */
	public static UserDetail getUserInfo(Context context) {
		SharedPreferences pref = getPreferences(context);
		UserDetail user = new UserDetail();
		user.userId = pref.getString("userId", "0");
		user.userName = pref.getString("userName", "");
		user.password = pref.getString("password", "");
		user.trueName = pref.getString("trueName", "");
		user.gid = pref.getString("gid", "");
		user.cityid = pref.getString("cityid", "");
		return user;
	}

	public static void saveUserIDAndName(Context context, String userid, String userName, String trueName) {
		getPreferences(context).edit().putString("userId", userid).putString("userName", userName)
				.putString("trueName", trueName).commit();
	}

	/**
	 * Saves what the next start needs to log in by itself.
	 */
	public static void saveUserInfo(Context context, UserDetail user) {
		saveUserIDAndName(context, user.userId, user.userName, user.trueName);
		getPreferences(context).edit().putString("password", user.password).putString("gid", user.gid)
				.putString("cityid", user.cityid).commit();
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}
}
