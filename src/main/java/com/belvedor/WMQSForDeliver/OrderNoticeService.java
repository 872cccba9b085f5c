/*
 * A bound, sticky service that owns the one WebSocket to the server. ConnectServer opens the
 * socket and sends the login, and the server's later messages come back through onServerMessage. A
 * login success stores the user in the application and in preferences and sets loginUser. A new
 * order raises one of the application's two counters, broadcasts a refresh and may post a
 * notification. A kick-down clears loginUser and broadcasts the event. loginUser also decides
 * whether the 30 s restart reconnects, whether a closed socket broadcasts NO_CONNECT, and what
 * GetLoginState reports.
 */
package com.belvedor.WMQSForDeliver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the WebSocket to the server: logs in over it, and turns the server's new-order and
 * kick-down messages into counts, broadcasts and notifications.
 */
public class OrderNoticeService extends Service {
	private static final String TAG = "OrderNoticeService";
	/**
	 * The ongoing foreground notice and the new-order notice use different ids, so one never
	 * replaces the other.
	 */
	private static final int FOREGROUND_NOTICE = 1;
	private static final int ORDER_NOTICE = 2;

	public class ServiceBinder extends Binder {
		public OrderNoticeService getService() {
			return OrderNoticeService.this;
		}
	}

	private final IBinder binder = new ServiceBinder();
	private EasyEatApplication app;
	private WebSocketClient client;
	// The user the server accepted; null before login and after logout or kick-down.
	private UserDetail loginUser;

	@Override
	public void onCreate() {
		super.onCreate();
		app = (EasyEatApplication) getApplication();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Alarmreceiver starts the service every 30 s; a login whose socket has closed is made again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// loginUser is set only by a message arriving on a client, so client is never null when
		// this check passes.
		if (loginUser != null && client.isClosed()) {
			// connectBlocking can wait up to 10 s, so the reconnect runs on its own thread and not
			// on the thread that delivers onStartCommand.
			new Thread() {
				public void run() {
					ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, loginUser);
				}
			}.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The field state
		// is lost then, so no reconnect happens until a new login.
		return START_STICKY;
	}

	/**
	 * Service.setForeground(boolean), which the callers once used, is final and does nothing now.
	 */
	public void setInForeground(boolean foreground) {
		if (foreground) {
			// The foreground notice opens the Login screen when tapped.
			startForeground(FOREGROUND_NOTICE, notice("正在接收新订单", Login.class));
		} else {
			stopForeground(true);
		}
	}

	private Notification notice(String text, Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return new Notification.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(HJAppConfig.PRONAME)
				.setContentText(text).setContentIntent(PendingIntent.getActivity(this, 0, intent, 0)).build();
	}

	/**
	 * Connects and sends the login; the server's answer comes later as LOGIN_SUCCESS or
	 * LOGIN_FAILD. False when the server can't be reached.
	 */
	public boolean ConnectServer(String domain, String port, final UserDetail user) {
		// The old socket is closed first, so only one connection delivers messages. If loginUser
		// is still set, that close can broadcast NO_CONNECT.
		if (client != null) {
			client.close();
		}
		try {
			client = new WebSocketClient(new URI("ws://" + domain + ":" + port + HJAppConfig.DEFAULTWEBSOCKETPAGE)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
				}

				@Override
				public void onMessage(String message) {
					try {
						// user is the object passed to this call, so a login answer fills in that
						// same UserDetail.
						onServerMessage(new JSONObject(message), user);
					} catch (JSONException e) {
						Log.v(TAG, "bad message: " + message);
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					// A closed socket is reported only while a login is held, so a logout or
					// kick-down closes quietly.
					if (loginUser != null) {
						sendBroadcast(new Intent(HJAppConfig.NO_CONNECT));
					}
				}

				@Override
				public void onError(Exception ex) {
					Log.v(TAG, "WebSocket error: " + ex);
				}
			};
			// A false result means the socket did not open within 10 s. No login has been sent in
			// that case, and loginUser is left unchanged.
			if (!client.connectBlocking(10, TimeUnit.SECONDS)) {
				return false;
			}
			JSONObject login = new JSONObject();
			login.put("type", "login");
			login.put("username", user.userName);
			login.put("password", user.password);
			// true only means the login was sent. Success or failure arrives later as a "login"
			// message.
			client.send(login.toString());
			return true;
		} catch (Exception e) {
			Log.v(TAG, "ConnectServer: " + e);
			return false;
		}
	}

	/**
	 * Message types other than login, neworder and kickdown are ignored. A missing key throws
	 * JSONException, which onMessage catches and logs, so a partly handled message can leave some
	 * fields already changed.
	 */
	private void onServerMessage(JSONObject json, UserDetail user) throws JSONException {
		String type = json.getString("type");
		if (type.equals("login")) {
			// Any state other than 1 counts as a failed login, and nothing from the message is
			// stored.
			if (json.getInt("state") != 1) {
				sendBroadcast(new Intent(HJAppConfig.LOGIN_FAILD));
				return;
			}
			user.userId = json.getString("userid");
			user.trueName = json.getString("name");
			user.gid = json.getString("gid");
			user.cityid = json.getString("cityid");
			// The application's userInfo, userId and trueName are updated together, so screens see
			// the same user the service holds.
			app.userInfo = user;
			app.userId = user.userId;
			app.trueName = user.trueName;
			// Persisting the user, password included, lets the next start log in without asking
			// again.
			OtherManager.saveUserInfo(this, user);
			loginUser = user;
			sendBroadcast(new Intent(HJAppConfig.LOGIN_SUCCESS));
		} else if (type.equals("neworder")) {
			// Group orders count into OtherMsgCount and own orders into OrderCount, the two
			// numbers MainActivity shows on its buttons.
			if (json.getBoolean("group")) {
				app.OtherMsgCount++;
			} else {
				app.OrderCount++;
			}
			sendBroadcast(new Intent(HJAppConfig.NEW_ORDER_FLUSH));
			// The notification is skipped while the order list is in front, since the refresh
			// broadcast already updates it. The fixed id ORDER_NOTICE means a new notice replaces
			// the last one.
			if (!app.currentActivityIsOrderList()) {
				Notification n = notice("您有新的订单，请查看", OrderList.class);
				n.flags |= Notification.FLAG_AUTO_CANCEL;
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(ORDER_NOTICE, n);
			}
		} else if (type.equals("kickdown")) {
			// Clearing loginUser stops onStartCommand from reconnecting and stops onClose from
			// broadcasting NO_CONNECT.
			loginUser = null;
			app.bKickDown = true;
			sendBroadcast(new Intent(HJAppConfig.KICK_DOWN));
		}
	}

	public boolean GetLoginState() {
		// Both conditions are needed: a held login on a closed socket, or an open socket without
		// an accepted login, both count as logged out.
		return loginUser != null && client.isOpen();
	}

	/**
	 * Tells the server, closes the socket and forgets the login.
	 */
	public void LogoOut() {
		// loginUser is cleared before the close, so the onClose that follows sends no NO_CONNECT
		// broadcast.
		loginUser = null;
		if (client != null && client.isOpen()) {
			client.send("{\"type\":\"logout\"}");
			client.close();
		}
	}
}
