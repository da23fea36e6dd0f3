/*
 * Reads the cart total from the "summary" object. newInstance returns null when total_price is
 * missing or null, and otherwise keeps the total as a string.
 */
package com.miviria.challenge.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartSummary {
	private String totalPrice;
	
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	public String getTotalPrice() {
		return totalPrice;
	}
	
	public static MallCartSummary newInstance(JSONObject object) {
		MallCartSummary result = null;
		try {
			if (!object.isNull("total_price")) {
				result = new MallCartSummary();
				result.setTotalPrice(object.getString("total_price"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
