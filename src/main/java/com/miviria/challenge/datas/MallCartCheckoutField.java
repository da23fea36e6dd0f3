/*
 * Parses a checkout-options JSON response into lists of BillingInfo, Payment, ShipWay, CvsType and
 * ShippingStore entries, each built by that type's own getInstances. The "fields" and "payways"
 * keys are required. The other three are attached only when present and otherwise stay null.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartCheckoutField {
	private ArrayList<BillingInfo> billingInfos;
	private ArrayList<Payment> payments;
	private ArrayList<ShipWay> shipWays;
	private ArrayList<CvsType> cvsTypes;
	private ArrayList<ShippingStore> shippingStores;

	public void setBillingInfos(ArrayList<BillingInfo> billingInfos) {
		this.billingInfos = billingInfos;
	}
	
	public ArrayList<BillingInfo> getBillingInfos() {
		return billingInfos;
	}
	
	public void setPayments(ArrayList<Payment> payments) {
		this.payments = payments;
	}
	
	public ArrayList<Payment> getPayments() {
		return payments;
	}
	
	public void setShipWays(ArrayList<ShipWay> shipWays) {
		this.shipWays = shipWays;
	}
	
	public ArrayList<ShipWay> getShipWays() {
		return shipWays;
	}
	
	public void setCvsTypes(ArrayList<CvsType> cvsTypes) {
		this.cvsTypes = cvsTypes;
	}
	
	public ArrayList<CvsType> getCvsTypes() {
		return cvsTypes;
	}
	
	public void setShippingStores(ArrayList<ShippingStore> shippingStores) {
		this.shippingStores = shippingStores;
	}
	
	public ArrayList<ShippingStore> getShippingStores() {
		return shippingStores;
	}
	
	public static MallCartCheckoutField getInstances(String json) {
		MallCartCheckoutField result = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				// Empty input, malformed JSON or a missing "fields" or "payways" key returns null.
				// "fields" feeds the billing list and "payways" feeds the payment list.
				if (!object.isNull("fields") && !object.isNull("payways")) {
					result = new MallCartCheckoutField();
					result.setBillingInfos(BillingInfo.getInstances(object.getJSONArray("fields")));
					result.setPayments(Payment.getInstances((object.getJSONArray("payways"))));
					if (!object.isNull("shipways")) {
						result.setShipWays(ShipWay.getInstances((object.getJSONArray("shipways"))));
					}
					if (!object.isNull("cvstype")) {
						result.setCvsTypes(CvsType.getInstances((object.getJSONArray("cvstype"))));
					}
					if (!object.isNull("shipping_stores")) {
						// Unlike the other parts, "shipping_stores" is read as an object, not an
						// array. If it holds an array, the JSONException is caught and the
						// already-built result is returned without stores.
						result.setShippingStores(ShippingStore.getInstances((object.getJSONObject("shipping_stores"))));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
