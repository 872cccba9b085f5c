/*
 * Holds one order, either a food order or a delivery order, and converts it to and from JSON
 * through BaseBean's beanToString and stringToBean. JSONToBean fills the fields from a JSON
 * object, choosing one of two key sets by its tag. For food orders it rebuilds the dish list from
 * nested objects through FoodInOrderModel.jsonToBean. stringToBean parses a string and always uses
 * the food-order key set. beanToString writes a narrower set of fields, some under key names
 * JSONToBean does not read, and writes each dish as that item's own JSON string.
 */
package com.belvedor.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderModel extends BaseBean {
	/**
	 * Public and copied as is: JSONToBean reads it only for food orders, while beanToString always
	 * writes it.
	 */
	public String foodinorderString;
	// 商家编号
	private String shopid;
	// 商家名字
	private String shopname;
	// 下单用户id
	private String userid;

	// 下单用户名字
	private String username;
	// 就餐日期和时间
	private String eattime;
	// 下单日期和时间
	private String addtime;
	// 配送费
	private double sentmoney;
	// 订单总额（快递订单为配送距离）
	private double totalmoney;
	// 外卖费用
	private String foodPrice;
	// 实际支付的金额
	private double payMoney;
	
	// 订单总价
	private String togoPrice;

	// 部分优惠金额
	private String discountMonye;
	// 订单菜品明细
	public ArrayList<FoodInOrderModel> list;
	// 订单状态
	private int state;
	// 支付状态
	private int paystate;
	// 支付方式
	private int paymode;

	// 配送状态
	private int sendstate;
	// 商家（取件）地址
	private String togoAddress;
	// 商家（取件）电话
	private String togoTel;

	/**
	 * Recipient address; for delivery orders it is filled from "toaddress".
	 */
	private String address;
	// 就餐人数
	private int people = 1;

	// 收货人姓名
	private String realname;
	// 备注
	private String note;
	// 联系电话
	private String phone;
	// 订单编码
	private String orderid;

	// 下单用户坐标
	private double uLat;
	private double uLon;
	// 商家坐标
	private double sLat;
	private double sLon;

	/**
	 * Filled only for food orders (tag 1) and never written by beanToString.
	 */
	private String logistics;

	public String getTogoAddress() {
		return togoAddress;
	}

	public void setTogoAddress(String togoAddress) {
		this.togoAddress = togoAddress;
	}

	public String getTogoTel() {
		return togoTel;
	}

	public void setTogoTel(String togoTel) {
		this.togoTel = togoTel;
	}


	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getPeople() {
		return people;
	}

	public void setPeople(int people) {
		this.people = people;
	}

	public int getPaymode() {
		return paymode;
	}

	public void setPaymode(int paymode) {
		this.paymode = paymode;
	}

	public int getPaystate() {
		return paystate;
	}

	public void setPaystate(int paystate) {
		this.paystate = paystate;
	}



	/**
	 * Starts with an empty dish list so beanToString and JSONToBean can use it at once; both
	 * dereference list without a null check.
	 */
	public OrderModel() {
		list = new ArrayList<FoodInOrderModel>();
	}

	/**
	 * Returns null if org.json rejects a value, such as a NaN or infinite sentmoney or totalmoney,
	 * and null string fields leave their key out. Pay state, pay amount, pay mode, send state,
	 * coordinates, logistics and the price strings are not written. Shop address, shop phone and
	 * eat time go under togoaddress, togotel and eattime, not the shopaddress, shoptel and
	 * ReachTime keys JSONToBean reads.
	 */
	@Override
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("foodinorderString", foodinorderString);
			obj.put("shopid", shopid);
			obj.put("shopname", shopname);
			obj.put("userid", userid);
			obj.put("username", username);
			obj.put("realname", realname);
			obj.put("note", note);
			obj.put("phone", phone);
			obj.put("address", address);
			obj.put("eattime", eattime);
			obj.put("addtime", addtime);
			obj.put("sentmoney", sentmoney);
			obj.put("totalmoney", totalmoney);
			obj.put("state", state);
			obj.put("people", people);
			obj.put("orderid", orderid);
			obj.put("togoaddress", togoAddress);
			obj.put("togotel", togoTel);

			// Each dish becomes a JSON string element, not a nested object.
			JSONArray array = new JSONArray();
			for (FoodInOrderModel each : list) {
				array.put(each.beanToString());
			}
			obj.put("list", array);

			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getFoodinorderString() {
		return foodinorderString;
	}

	/**
	 * getShopId/getShopid, getUserId/getUserid, getUserName/getUsername and
	 * getTotalMoney/getTotalmoney are pairs that return the same fields.
	 */
	public String getShopId() {
		return shopid;
	}

	public String getShopName() {
		return shopname;
	}

	public String getUserId() {
		return userid;
	}

	public String getUserName() {
		return username;
	}

	public String getRealname() {
		return realname;
	}

	public String getNote() {
		return note;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getEattime() {
		return eattime;
	}

	public String getAddtime() {
		return addtime;
	}

	public double getSentmoney() {
		return sentmoney;
	}

	public double getTotalMoney() {
		return totalmoney;
	}

	public int getState() {
		return state;
	}

	public void setFoodinorderString(String foodinorderString) {
		this.foodinorderString = foodinorderString;
	}

	/**
	 * setShopId and setShopid both write shopid.
	 */
	public void setShopId(String shopId) {
		this.shopid = shopId;
	}

	public void setShopName(String shopName) {
		this.shopname = shopName;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String userName) {
		this.username = userName;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEattime(String eattime) {
		this.eattime = eattime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setSentmoney(double sentmoney) {
		this.sentmoney = sentmoney;
	}

	public void setTotalmoney(double totalMoney) {
		this.totalmoney = totalMoney;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * discountMonye is set only through this setter; neither JSON method reads or writes it.
	 */
	public String getDiscountMonye() {
		return discountMonye;
	}

	public void setDiscountMonye(String discountMonye) {
		this.discountMonye = discountMonye;
	}

	public int getSendstate() {
		return sendstate;
	}

	public void setSendstate(int sendstate) {
		this.sendstate = sendstate;
	}

	public String getTogoPrice() {
		return togoPrice;
	}

	public void setTogoPrice(String togoPrice) {
		this.togoPrice = togoPrice;
	}

	public String getFoodPrice() {
		return foodPrice;
	}

	public void setFoodPrice(String foodPrice) {
		this.foodPrice = foodPrice;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	/**
	 * Returns the live list, not a copy, so a caller's edits change this order, and a later
	 * JSONToBean clears it.
	 */
	public ArrayList<FoodInOrderModel> getList() {
		return list;
	}


	/**
	 * Stored by reference; it must stay non-null for beanToString and JSONToBean.
	 */
	public void setList(ArrayList<FoodInOrderModel> list) {
		this.list = list;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public double getuLat() {
		return uLat;
	}

	public void setuLat(double uLat) {
		this.uLat = uLat;
	}

	public double getuLon() {
		return uLon;
	}

	public void setuLon(double uLon) {
		this.uLon = uLon;
	}

	public double getsLat() {
		return sLat;
	}

	public void setsLat(double sLat) {
		this.sLat = sLat;
	}

	public double getsLon() {
		return sLon;
	}

	public void setsLon(double sLon) {
		this.sLon = sLon;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public double getTotalmoney() {
		return totalmoney;
	}

	public String getLogistics() {
		return logistics;
	}

	public void setLogistics(String logistics) {
		this.logistics = logistics;
	}

	// tag == 1: food order; otherwise: delivery order with its own field names
	public void JSONToBean(JSONObject json, int tag) throws JSONException {
		// A missing key or wrong-typed value throws JSONException at that point and leaves the
		// fields assigned so far changed. Clearing first keeps dishes from an earlier parse out of
		// this order; on the delivery path the list stays empty.
		list.clear();

		if (tag == 1) {
			foodinorderString = json.getString("foodinorderString");
			totalmoney = json.getDouble("totalmoney");
			address = json.getString("address");
			phone = json.getString("phone");
			userid = json.getString("userid");
			username = json.getString("username");
			sentmoney = json.getDouble("sentmoney");
			// Food orders take the eating time from ReachTime, not eattime.
			eattime = json.getString("ReachTime");
			people = json.getInt("people");
			shopname = json.getString("shopname");
			shopid = json.getString("shopid");
			note = json.getString("note");
			sendstate = json.getInt("sendstate");
			togoAddress = json.getString("shopaddress");
			togoTel = json.getString("shoptel");
			realname = json.getString("realname");
			logistics = json.getString("logistics");
			paystate = json.getInt("paystate");
			payMoney = json.getDouble("paymoney");

			// An empty coordinate string becomes 0, e.g. "ulat":"" gives 0.0 and "31.25" gives
			// 31.25. A non-numeric string makes Double.valueOf throw NumberFormatException, which
			// is not a JSONException and is not caught in stringToBean.
			String ulatStr = json.getString("ulat");
			if (ulatStr.length() > 0) {
				uLat = Double.valueOf(ulatStr);
			} else {
				uLat = 0;
			}
			String ulongStr = json.getString("ulng");
			if (ulongStr.length() > 0) {
				uLon = Double.valueOf(ulongStr);
			} else {
				uLon = 0;
			}
			String slatStr = json.getString("slat");
			if (slatStr.length() > 0) {
				sLat = Double.valueOf(slatStr);
			} else {
				sLat = 0;
			}
			String slongStr = json.getString("slng");
			if (slongStr.length() > 0) {
				sLon = Double.valueOf(slongStr);
			} else {
				sLon = 0;
			}
			// Both prices stay strings, read from OrderTotal and oldprice.
			togoPrice = json.getString("OrderTotal");
			foodPrice = json.getString("oldprice");

			JSONArray arr = json.getJSONArray("list");
			FoodInOrderModel each;
			int count = arr.length();
			for (int i = 0; i < count; i++) {
				each = new FoodInOrderModel();
				// Whatever jsonToBean returns is what gets stored in the list.
				list.add(each.jsonToBean(arr.getJSONObject(i)));
			}
		} else {
			// Delivery orders reuse food-order fields: the goods text goes into shopname, and the
			// pickup side into togoAddress, togoTel, sLat and sLon. The recipient goes into
			// address, phone, realname, uLat and uLon. userid, username, people, shopid, paystate,
			// payMoney, logistics and the price strings keep any earlier values.
			shopname = json.getString("goods");
			togoAddress = json.getString("fromaddress");
			address = json.getString("toaddress");
			phone = json.getString("totel");
			eattime = json.getString("sendtime");
			togoTel = json.getString("Fromtel");
			note = json.getString("Remark");
			// totalmoney holds the delivery distance here, not an amount of money.
			totalmoney = json.getDouble("senddistance");
			realname = json.getString("toname");
			sentmoney = json.getDouble("sendmoney");

			String ulatStr = json.getString("tolat");
			if (ulatStr.length() > 0) {
				uLat = Double.valueOf(ulatStr);
			} else {
				uLat = 0;
			}
			String ulongStr = json.getString("tolng");
			if (ulongStr.length() > 0) {
				uLon = Double.valueOf(ulongStr);
			} else {
				uLon = 0;
			}
			String slatStr = json.getString("fromlat");
			if (slatStr.length() > 0) {
				sLat = Double.valueOf(slatStr);
			} else {
				sLat = 0;
			}
			String slongStr = json.getString("fromlng");

			if (slongStr.length() > 0) {
				sLon = Double.valueOf(slongStr);
			} else {
				sLon = 0;
			}

			// The send state is the same "state" value that also sets state below.
			sendstate = json.getInt("state");
		}

		// Read for both order types after the branch; note the capitalised PayMode key.
		addtime = json.getString("addtime");
		orderid = json.getString("orderid");
		state = json.getInt("state");
		paymode = json.getInt("PayMode");
	}

	/**
	 * Fills this instance with the food-order key set and returns it, and null or empty input
	 * returns null with nothing changed. On a JSONException it returns null, but fields already
	 * read stay changed.
	 */
	@Override
	public OrderModel stringToBean(String jsonString) {
		if (jsonString == null || jsonString.equals("")) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONToBean(json, 1);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return this;
	}

}
