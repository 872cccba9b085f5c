package com.belvedor.WMQSForDeliver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvedor.host.Start;
import com.belvedor.stub.Backend;
import com.belvedor.util.HJAppConfig;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as the README's start runs it: the backend stand-in, the application from the manifest
 * and its bound notice service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected Backend backend;
	protected EasyEatApplication app;

	@Before
	public void startApp() throws Exception {
		backend = Start.startBackend();
		app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		idle();
	}

	@After
	public void stopApp() {
		app.webSocketServer.LogoOut();
		backend.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done, for work that comes from the network threads. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	/** Logs in through the notice service, with the login screen's call. */
	void login(String userName, String password) throws Exception {
		app.userInfo.userName = userName;
		app.userInfo.password = password;
		assertTrue(app.webSocketServer.ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, app.userInfo));
		waitFor(() -> app.webSocketServer.GetLoginState());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
