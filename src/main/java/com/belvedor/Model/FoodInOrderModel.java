/*
 * Holds one food row of an order. jsonToBean fills it from a JSONObject, and beanToString writes
 * it back as JSON text under the same three keys, so a row read from the server can be written out
 * again unchanged.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One food row of an order.
 */
public class FoodInOrderModel {

	private String name;
	private int count;
	private double price;

	/**
	 * A missing or mistyped key throws JSONException, and any fields read before that key keep
	 * their new values.
	 */
	public FoodInOrderModel jsonToBean(JSONObject json) throws JSONException {
		name = json.getString("name");
		count = json.getInt("count");
		price = json.getDouble("price");
		return this;
	}

	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("count", count);
			obj.put("price", price);
		} catch (JSONException e) {
			// On failure the text still returns, holding only the keys written before the error.
			e.printStackTrace();
		}
		return obj.toString();
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public double getPrice() {
		return price;
	}
}
