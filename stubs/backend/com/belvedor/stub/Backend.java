/*
 * Stand-in for the app's server (the delivery backend), used by the tests and by the README's start.
 * It serves the deliver pages and the /WebSocket.aspx channel on one port, from the data in deliver.json.
 */
package com.belvedor.stub;

import fi.iki.elonen.NanoWSD;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend extends NanoWSD {
	private final JSONArray deliverers;
	private final JSONArray orders;
	private final Map<String, Conn> online = new HashMap<String, Conn>();

	public Backend() throws IOException {
		super("127.0.0.1", 0);
		try (InputStream in = Backend.class.getResourceAsStream("/deliver.json")) {
			if (in == null) {
				throw new IOException("deliver.json is not on the class path");
			}
			JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			deliverers = data.getJSONArray("deliverers");
			orders = data.getJSONArray("orders");
		} catch (JSONException e) {
			throw new IOException("deliver.json: " + e.getMessage());
		}
		start(0, true);
	}

	public void handOver(String orderid, String did, String gid) {
		List<Conn> targets = new ArrayList<Conn>();
		String notice;
		synchronized (this) {
			JSONObject o = find(orders, "orderid", orderid);
			if (o == null) {
				throw new IllegalArgumentException("unknown order " + orderid);
			}
			did = did == null ? "" : did;
			gid = did.length() > 0 || gid == null ? "" : gid;
			set(o, "did", did, "gid", gid, sendKey(o), 0);
			notice = obj("type", "neworder", "orderid", orderid, "group", gid.length() > 0).toString();
			for (int i = 0; i < deliverers.length(); i++) {
				JSONObject d = deliverers.optJSONObject(i);
				Conn c = online.get(d.optString("userid"));
				if (c != null && (did.length() > 0 ? did.equals(d.optString("userid")) : gid.equals(d.optString("gid")))) {
					targets.add(c);
				}
			}
		}
		for (Conn c : targets) {
			try {
				c.send(notice);
			} catch (IOException e) {
				forget(c);
			}
		}
	}

	public synchronized JSONObject order(String orderid) {
		JSONObject o = find(orders, "orderid", orderid);
		return o == null ? null : copy(o);
	}

	private static JSONObject find(JSONArray a, String key, String value) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optString(key).equals(value)) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	private static String sendKey(JSONObject o) {
		return o.optInt("ordertype") == 2 ? "state" : "sendstate";
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject set(JSONObject o, Object... keysAndValues) {
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				o.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject obj(Object... keysAndValues) {
		return set(new JSONObject(), keysAndValues);
	}

	private static String path(IHTTPSession session) {
		return session.getUri().toLowerCase(Locale.ROOT).replaceAll("/+", "/");
	}

	@Override
	public Response serve(IHTTPSession session) {
		if (isWebsocketRequested(session) && !path(session).endsWith("/websocket.aspx")) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
		}
		return super.serve(session);
	}

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		return new Conn(handshake);
	}

	@Override
	protected Response serveHttp(IHTTPSession session) {
		Map<String, String> p = new HashMap<String, String>();
		try {
			if (session.getMethod() == Method.POST) {
				session.parseBody(new HashMap<String, String>());
			}
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
				p.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().isEmpty() ? "" : e.getValue().get(0).trim());
			}
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
		}
		JSONObject answer = answer(path(session), p);
		if (answer == null) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
		}
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
	}

	private synchronized JSONObject answer(String path, Map<String, String> p) {
		String did = value(p, "did");
		JSONObject o = find(orders, "orderid", value(p, "orderid"));
		if (path.endsWith("/deliver/getorderlistbyuserid.aspx")) {
			return list(p);
		} else if (path.endsWith("/deliver/getorderdetailbyorderid.aspx") || path.endsWith("/deliver/getrunorderdetailbyorderid.aspx")) {
			return o == null ? obj("state", 0, "msg", "订单不存在") : copy(o);
		} else if (path.endsWith("/deliver/saveorderstate.aspx")) {
			double state = number(value(p, "state"), Double.NaN);
			if (state != (int) state) {
				return obj("state", 0, "msg", "状态错误");
			} else if (o == null || did.length() == 0 || !did.equals(o.optString("did"))) {
				return obj("state", 0, "msg", "订单不存在或不属于您");
			}
			set(o, sendKey(o), (int) state);
		} else if (path.endsWith("/deliver/deliverreceiveorder.aspx")) {
			if (o == null || did.length() == 0 || o.optString("gid").length() == 0 || o.optString("did").length() > 0) {
				return obj("state", 0, "msg", "该订单已被其他配送员接单");
			}
			set(o, "did", did, sendKey(o), 1);
		} else if (path.endsWith("/deliver/setprofit.aspx")) {
			double profit = number(value(p, "profit"), Double.NaN);
			if (o == null || Double.isNaN(profit)) {
				return obj("state", 0);
			}
			set(o, "profit", profit, "togoremark", value(p, "togoremark"));
		} else {
			return null;
		}
		return obj("state", 1);
	}

	private JSONObject list(Map<String, String> p) {
		String did = value(p, "did");
		String gid = value(p, "gid");
		String sendstate = value(p, "sendstate");
		String state = value(p, "state");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			boolean mine = gid.length() > 0 ? gid.equals(o.optString("gid")) && o.optString("did").length() == 0
					: did.length() > 0 && did.equals(o.optString("did"));
			if (mine && (sendstate.length() == 0 || sendstate.equals(String.valueOf(o.optInt(sendKey(o)))))
					&& (state.length() == 0 || state.equals("-1") || state.equals(String.valueOf(o.optInt("state"))))) {
				boolean run = o.optInt("ordertype") == 2;
				JSONObject item = obj("ordertype", o.optInt("ordertype"), "orderid", o.optString("orderid"),
						"shopname", o.optString(run ? "goods" : "shopname"), "addtime", o.optString("addtime"),
						"totalmoney", o.optDouble(run ? "sendmoney" : "totalmoney", 0), "state", o.optInt("state"),
						"address", o.optString(run ? "toaddress" : "address"));
				found.add(run ? item : set(item, "sendstate", o.optInt("sendstate")));
			}
		}
		int page = Math.max(1, (int) number(value(p, "pageindex"), 1));
		int per = Math.max(1, (int) number(value(p, "pagesize"), 10));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * per; i < found.size() && i < page * per; i++) {
			rows.put(found.get(i));
		}
		return obj("page", page, "total", (found.size() + per - 1) / per, "orderlist", rows);
	}

	private static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static double number(String s, double fallback) {
		try {
			double d = Double.parseDouble(s);
			return Double.isNaN(d) || Double.isInfinite(d) ? fallback : d;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private synchronized void forget(Conn c) {
		if (c.userid != null && online.get(c.userid) == c) {
			online.remove(c.userid);
		}
	}

	private class Conn extends WebSocket {
		private String userid;

		Conn(IHTTPSession handshake) {
			super(handshake);
		}

		@Override
		protected void onOpen() {}

		@Override
		protected void onPong(WebSocketFrame pong) {}

		@Override
		protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
			forget(this);
		}

		@Override
		protected void onException(IOException exception) {
			forget(this);
		}

		@Override
		protected void onMessage(WebSocketFrame message) {
			try {
				JSONObject m = new JSONObject(message.getTextPayload());
				if ("login".equals(m.optString("type"))) {
					login(m.optString("username"), m.optString("password"));
				} else if ("logout".equals(m.optString("type"))) {
					forget(this);
					close(WebSocketFrame.CloseCode.NormalClosure, "logout", false);
				}
			} catch (JSONException e) {
				// not a JSON object: ignored
			} catch (IOException e) {
				forget(this);
			}
		}

		private void login(String username, String password) throws IOException {
			JSONObject user = find(deliverers, "username", username);
			if (user == null || username.length() == 0 || !password.equals(user.optString("password"))) {
				send(obj("type", "login", "state", 0, "msg", "账号或者密码错误").toString());
				return;
			}
			Conn older;
			synchronized (Backend.this) {
				forget(this);
				userid = user.optString("userid");
				older = online.put(userid, this);
			}
			if (older != null && older != this) {
				try {
					older.send(obj("type", "kickdown").toString());
					older.close(WebSocketFrame.CloseCode.NormalClosure, "kickdown", false);
				} catch (IOException e) {
					// the older connection is gone already
				}
			}
			send(obj("type", "login", "state", 1, "userid", userid, "name", user.optString("name"),
					"gid", user.optString("gid"), "cityid", user.optString("cityid")).toString());
		}
	}
}
