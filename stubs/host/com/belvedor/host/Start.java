// The README's start. Robolectric is this app's host here: this class starts the backend
// stand-in (stubs/backend) on a free local port, points HJAppConfig at it, lets Robolectric create
// EasyEatApplication from the manifest (which binds the real OrderNoticeService), launches the
// launcher activity and prints what its screen shows. Run it with: mvn -q test -Dtest=Start
package com.belvedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvedor.WMQSForDeliver.EasyEatApplication;
import com.belvedor.stub.Backend;
import com.belvedor.util.HJAppConfig;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Starts the backend stand-in and points the app's server setting at it.
	 */
	public static Backend startBackend() throws IOException {
		Backend backend = new Backend();
		HJAppConfig.DOMAIN = "127.0.0.1";
		HJAppConfig.WEBPORT = String.valueOf(backend.getListeningPort());
		HJAppConfig.HOST = HJAppConfig.DOMAIN + ":" + HJAppConfig.WEBPORT;
		HJAppConfig.URL = "http://" + HJAppConfig.HOST;
		return backend;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Backend backend = startBackend();
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("backend stand-in: " + HJAppConfig.URL);
		System.out.println("application: " + app.getClass().getName() + ", notice service bound: "
				+ (app.webSocketServer != null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen " + launcher.getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
		backend.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
