/*
 * Parses the "fee" array of a cart response into label and amount pairs, both kept as strings just
 * as the JSON gives them. getInstances loops over the array, and the private newInstance builds
 * each entry.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartFee {
	private String label;
	private String amount;
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public static ArrayList<MallCartFee> getInstances(JSONArray array) {
		ArrayList<MallCartFee> instances = new ArrayList<MallCartFee>();
		MallCartFee instance;
		try {
			// A null or empty array gives an empty list. A non-object element throws and ends the
			// loop with the fees collected so far.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					instance = MallCartFee.newInstance(array.getJSONObject(i));
					if (instance != null)
						instances.add(instance);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instances;
	}
	
	private static MallCartFee newInstance(JSONObject object) {
		MallCartFee result = null;
		try {
			// Entries lacking fee_label or fee_amount return null and are dropped.
			if (!object.isNull("fee_label") && !object.isNull("fee_amount")) {
				result = new MallCartFee();
				result.setLabel(object.getString("fee_label"));
				result.setAmount(object.getString("fee_amount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
