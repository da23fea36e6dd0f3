/*
 * Builds a shopping cart model from a JSON response. getInstances parses the top-level object and
 * hands "items", "summary" and "ship" to the item, summary and ship parsers. It attaches coupons,
 * fees, a notice and an error only when those keys are present. Callers get null for empty or
 * unparsable input, or when any of the three required keys is missing or null.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCart {
	private ArrayList<MallCartItem> cartItems;
	private MallCartSummary mallCartSummary;
	private MallCartShip mallCartShip;
	private ArrayList<MallCartCoupon> cartCoupons;
	private ArrayList<MallCartFee> cartFees;
	private MallCartNotice cartNotice;
	private MallCartError cartError;
	
	public void setCartFees(ArrayList<MallCartFee> cartFees) {
		this.cartFees = cartFees;
	}
	
	public ArrayList<MallCartFee> getCartFees() {
		return cartFees;
	}
	
	public void setCartNotice(MallCartNotice cartNotice) {
		this.cartNotice = cartNotice;
	}
	
	public MallCartNotice getCartNotice() {
		return cartNotice;
	}
	
	public void setCartItems(ArrayList<MallCartItem> cartItems) {
		this.cartItems = cartItems;
	}
	
	public ArrayList<MallCartItem> getCartItems() {
		return cartItems;
	}
	
	public void setMallCartSummary(MallCartSummary mallCartSummary) {
		this.mallCartSummary = mallCartSummary;
	}
	
	public MallCartSummary getMallCartSummary() {
		return mallCartSummary;
	}
	
	public void setMallCartShip(MallCartShip mallCartShip) {
		this.mallCartShip = mallCartShip;
	}
	
	public MallCartShip getMallCartShip() {
		return mallCartShip;
	}
	
	public void setCartCoupons(ArrayList<MallCartCoupon> cartCoupons) {
		this.cartCoupons = cartCoupons;
	}
	
	public ArrayList<MallCartCoupon> getCartCoupons() {
		return cartCoupons;
	}
	
	public void setCartError(MallCartError cartError) {
		this.cartError = cartError;
	}
	
	public MallCartError getCartError() {
		return cartError;
	}
	
	public static MallCart getInstances(String json) {
		MallCart result = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				// Only these three keys decide whether a cart is created. Once result exists, a
				// later JSONException is caught, for example when "items" is not an array. The
				// partly filled cart is still returned, with that field and every later one left
				// null.
				if (!object.isNull("items") && !object.isNull("summary") && !object.isNull("ship")) {
					result = new MallCart();
					result.setCartItems(MallCartItem.getInstances((object.getJSONArray("items"))));
					result.setMallCartSummary(MallCartSummary.newInstance(object.getJSONObject("summary")));
					result.setMallCartShip(MallCartShip.newInstance(object.getJSONObject("ship")));
					// Optional parts stay null when their key is absent, so callers must tell null
					// apart from an empty list.
					if (!object.isNull("coupon")) {
						result.setCartCoupons(MallCartCoupon.getInstances(object.getJSONArray("coupon")));
					}
					if (!object.isNull("fee")) {
						result.setCartFees(MallCartFee.getInstances(object.getJSONArray("fee")));
					}
					if (!object.isNull("notice")) {
						result.setCartNotice(MallCartNotice.newInstance(object.getJSONObject("notice")));
					}
					if (!object.isNull("error")) {
						result.setCartError(MallCartError.newInstance(object.getJSONObject("error")));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
