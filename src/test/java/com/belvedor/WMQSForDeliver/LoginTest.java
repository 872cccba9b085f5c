/*
 * Drives the Login screen through Robolectric against the backend held by the harness. It covers a
 * blank name or password, wrong and right passwords, a stopped server, automatic login from the
 * saved user, being kicked off when the same account logs in elsewhere, and the cancel button's
 * exit. Most tests need the network, so they poll with waitFor instead of asserting right after a
 * click.
 */
package com.belvedor.WMQSForDeliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.net.URI;
import java.security.Permission;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Harness {

	private Login openLogin() {
		return open(Login.class, new Intent(app, Login.class));
	}

	/**
	 * Sets both fields on every call, so a second call fully replaces the first entry before
	 * clicking login.
	 */
	private void enter(Login login, String name, String password) {
		((EditText) login.findViewById(R.id.login_account_et)).setText(name);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		click(login, R.id.login_btn);
	}

	@Test
	public void emptyNameOrPasswordShowsItsDialog() {
		Login login = openLogin();
		enter(login, "", "123456");
		// Only the latest dialog is read, so each assertion checks the dialog raised by the click
		// just before it.
		assertEquals("用户名不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		enter(login, "zhang", "");
		assertEquals("密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void wrongPasswordShowsToastAndRightOneOpensMainAndSavesTheUser() throws Exception {
		Login login = openLogin();
		enter(login, "zhang", "wrong");
		// The toast comes from the server's reply, which arrives asynchronously, so the test polls
		// for it.
		waitFor(() -> "账号或者密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		enter(login, "zhang", "123456");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), next(login));
		// 101 and 7 are the userid and gid the backend's login reply carries for zhang from its
		// data.
		assertEquals("101", app.userInfo.userId);
		assertEquals("7", app.userInfo.gid);
		// Read back through OtherManager rather than app.userInfo, so the check covers what was
		// stored.
		assertEquals("123456", OtherManager.getUserInfo(app).password);
	}

	@Test
	public void unreachableServerShowsNetworkError() throws Exception {
		// With the backend stopped before the click, the login request cannot connect and the
		// network-error toast is expected.
		backend.stop();
		enter(openLogin(), "zhang", "123456");
		waitFor(() -> "网络错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nextStartLogsInWithTheSavedUser() throws Exception {
		login("zhang", "123456");
		// LogoOut drops the live session and app.userInfo is reloaded from the saved copy, so the
		// new Login screen has to log in by itself with no input.
		app.webSocketServer.LogoOut();
		app.userInfo = OtherManager.getUserInfo(app);
		Login login = openLogin();
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), next(login));
	}

	@Test
	public void loginElsewhereKicksDownAndTheNextLoginScreenSaysSo() throws Exception {
		login("zhang", "123456");
		// A second client logs in as zhang on the same channel; Backend.login then sends the older
		// connection a kickdown message and closes it.
		WebSocketClient other = new WebSocketClient(new URI("ws://" + HJAppConfig.HOST + "/WebSocket.aspx")) {
			public void onOpen(ServerHandshake handshake) {
				send("{\"type\":\"login\",\"username\":\"zhang\",\"password\":\"123456\"}");
			}
			public void onMessage(String message) {
			}
			public void onClose(int code, String reason, boolean remote) {
			}
			public void onError(Exception ex) {
			}
		};
		// connectBlocking returns after the handshake; the login is sent from onOpen.
		other.connectBlocking();
		waitFor(() -> app.bKickDown);
		assertFalse(app.webSocketServer.GetLoginState());
		Login login = openLogin();
		assertEquals("您在其他地方登陆，被踢下线了", text(login, R.id.tv_error));
		// A later network-error broadcast only raises a toast: after 200 ms and another idle the
		// screen is still not finishing.
		app.sendBroadcast(new Intent(HJAppConfig.NET_ERROR));
		idle();
		assertEquals("网络错误，请稍后再试！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		idle();
		assertFalse(login.isFinishing());
		// Closes the extra connection this test opened.
		other.close();
	}

	@Test
	public void cancelLogsOutAndExits() throws Exception {
		Login login = openLogin();
		login("zhang", "123456");
		// checkPermission allows everything, while checkExit throws, so System.exit surfaces as a
		// SecurityException and the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The click goes to login_register_btn; it is expected to log out and call
			// System.exit(0).
			click(login, R.id.login_register_btn);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so a failed assertion does not leave exits blocked for later
			// tests.
			System.setSecurityManager(null);
		}
		assertFalse(app.webSocketServer.GetLoginState());
		assertTrue(login.isFinishing());
		// After the exit, no alarm may remain scheduled.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
