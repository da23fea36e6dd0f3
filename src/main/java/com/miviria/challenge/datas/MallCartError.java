/*
 * Turns the "error" object of a cart response into a MallCartError, or null when there is nothing
 * to report.
 */
package com.miviria.challenge.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartError {
	int error;
	String errorMsg;
	String cartKey;
	
	public void setError(int error) {
		this.error = error;
	}
	
	public int getError() {
		return error;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setCartKey(String cartKey) {
		this.cartKey = cartKey;
	}
	
	public String getCartKey() {
		return cartKey;
	}
	
	public static MallCartError newInstance(JSONObject object) {
		MallCartError result = null;
		try {
			// A missing error or an error of 0 yields null, so a non-null result always carries a
			// non-zero code. error_msg and cart_key are optional and stay null when absent.
			if (!object.isNull("error") && object.getInt("error") != 0) {
				result = new MallCartError();
				result.setError(object.getInt("error"));
				if (!object.isNull("error_msg"))
					result.setErrorMsg(object.getString("error_msg"));
				if (!object.isNull("cart_key"))
					result.setCartKey(object.getString("cart_key"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
