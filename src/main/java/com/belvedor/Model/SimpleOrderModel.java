/*
 * Holds a short summary of one order, filled by the JSON constructor or by stringToBean and
 * written back by beanToString. The constructor also reads the order type and derives sendstate
 * from it. stringToBean and beanToString handle smaller key sets, and the two differ in whether
 * address is included.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleOrderModel {

	// 订单编码
	private String orderid;

	// 商家名字
	private String shopname;
	// 下单日期和时间
	private String addtime;

	// 订单总额
	private String totalmoney;
	// 配送状态
	private int sendstate;

	// 订单状态
	private int state;

	// 订单类型
	private int ordertype;

	private String address;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public String getTotalmoney() {
		return totalmoney;
	}

	/**
	 * Keys are read in order and reading stops at the first missing or wrong-typed one. The
	 * exception is printed and swallowed, so the object is still built with the remaining fields
	 * at their defaults. state must be set before the else branch copies it.
	 */
	public SimpleOrderModel(JSONObject json) throws JSONException {
		try {
			ordertype = json.getInt("ordertype");
			setOrderId(json.getString("orderid"));
			setShopName(json.getString("shopname"));
			setAddtime(json.getString("addtime"));
			setTotalmoney(json.getString("totalmoney"));
			setState(json.getInt("state"));
			
			// Only type 1 orders carry their own sendstate; others reuse state, e.g. ordertype 2
			// with state 3 gives sendstate 3.
			if(ordertype==1)
			{
				sendstate = json.getInt("sendstate");
			}else
			{
				sendstate = state;
			}
			setAddress(json.getString("address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public SimpleOrderModel() {

	}

	public int getSendstate() {
		return sendstate;
	}

	public void setSendstate(int sendstate) {
		this.sendstate = sendstate;
	}

	/**
	 * Writes six fields but not ordertype or sendstate, and null strings leave their key out.
	 */
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("orderid", orderid);
			obj.put("shopname", shopname);
			obj.put("address", address);
			obj.put("addtime", addtime);
			obj.put("totalmoney", totalmoney);
			obj.put("state", state);

			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * getOrderId/getOrderid and getTotalMoney/getTotalmoney return the same fields.
	 */
	public String getOrderId() {
		return orderid;
	}

	public String getShopName() {
		return shopname;
	}

	public String getAddress() {
		return address;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getTotalMoney() {
		return totalmoney;
	}

	public int getState() {
		return state;
	}

	public void setOrderId(String orderId) {
		this.orderid = orderId;
	}

	public void setShopName(String shopName) {
		this.shopname = shopName;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setTotalmoney(String totalMoney) {
		this.totalmoney = totalMoney;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Reads only orderid, shopname, addtime, totalmoney and state. ordertype, sendstate and
	 * address keep their current values. Null, empty or unreadable input returns null.
	 */
	public SimpleOrderModel stringToBean(String jsonString) {
		if (jsonString == null || jsonString.equals("")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);

			setOrderId(json.getString("orderid"));
			setShopName(json.getString("shopname"));
			setAddtime(json.getString("addtime"));
			setTotalmoney(json.getString("totalmoney"));
			setState(json.getInt("state"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return this;
	}

}
