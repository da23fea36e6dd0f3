/*
 * Parses the coupon entries of a cart response. getInstances walks a JSON array and keeps each
 * element that newInstance turns into a coupon with a string code and an integer discount.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartCoupon {
	private String desc;
	private String code;
	private int discount;
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	
	public int getDiscount() {
		return discount;
	}
	
	public static MallCartCoupon newInstance(JSONObject object) {
		MallCartCoupon result = null;
		try {
			// Both coupon_code and coupon_discount are required, otherwise the result is null. If
			// coupon_discount is not numeric, the caught exception leaves a coupon with its code
			// set and discount 0.
			if (!object.isNull("coupon_code") && !object.isNull("coupon_discount")) {
				result = new MallCartCoupon();
				result.setCode(object.getString("coupon_code"));
				result.setDiscount(object.getInt("coupon_discount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static ArrayList<MallCartCoupon> getInstances(JSONArray array) {
		ArrayList<MallCartCoupon> instances = new ArrayList<MallCartCoupon>();
		MallCartCoupon instance;
		try {
			if (array != null && array.length() > 0) {
				// A null or empty array gives an empty list. A non-object element throws and ends
				// the loop, keeping the coupons parsed so far.
				for (int i = 0; i < array.length(); i++) {
					instance = MallCartCoupon.newInstance(array.getJSONObject(i));
					if (instance != null)
						instances.add(instance);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instances;
	}
}
