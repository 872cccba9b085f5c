// Stand-in for the Baidu map SDK's initializer, which can't be had here: it checks no key. The
// real SDK broadcasts "permission check error" or "network error" when the key or the network
// fails.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context applicationContext) {
	}
}
