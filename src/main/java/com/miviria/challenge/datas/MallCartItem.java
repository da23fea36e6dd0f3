/*
 * Models one product line of a cart and parses the "items" array of a cart response. getInstances
 * walks the array, and the private newInstance builds an item only when all six required keys are
 * non-null. variation_id and thumbnail_url are optional; without them variationId stays 0 and
 * thumbnailUrl stays null.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartItem {
	private long id;
	private long variationId;
	private String name;
	private long price;
	private int quantityInCart;
	private int quantityMax;
	private String key;
	private String thumbnailUrl;
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public void setVariationId(long variationId) {
		this.variationId = variationId;
	}
	
	public long getVariationId() {
		return variationId;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setPrice(long price) {
		this.price = price;
	}
	
	public long getPrice() {
		return price;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	public void setQuantityInCart(int quantityInCart) {
		this.quantityInCart = quantityInCart;
	}
	
	public int getQuantityInCart() {
		return quantityInCart;
	}
	
	public void setQuantityMax(int quantityMax) {
		this.quantityMax = quantityMax;
	}
	
	public int getQuantityMax() {
		return quantityMax;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}

	public static ArrayList<MallCartItem> getInstances(JSONArray array) {
		ArrayList<MallCartItem> instances = new ArrayList<MallCartItem>();
		MallCartItem instance;
		try {
			// Null or empty input yields an empty list. An element that is not an object throws,
			// stops the loop and returns the items already added.
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					instance = MallCartItem.newInstance(array.getJSONObject(i));
					if (instance != null)
						instances.add(instance);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return instances;
	}
	
	private static MallCartItem newInstance(JSONObject object) {
		MallCartItem result = null;
		try {
			// product_id, product_name, product_price, quantity_cart, quantity_max and
			// cart_item_key must all be present and non-null. A record missing, say, quantity_max
			// returns null and is skipped.
			if (!object.isNull("product_id") && !object.isNull("product_name") && !object.isNull("product_price") &&
				!object.isNull("quantity_cart") && !object.isNull("quantity_max") && !object.isNull("cart_item_key")) {
				result = new MallCartItem();
				result.setId(object.getLong("product_id"));
				result.setName(object.getString("product_name"));
				// Price is read as a long, so a JSON value of 199.5 becomes 199.
				result.setPrice(object.getLong("product_price"));
				result.setQuantityInCart(object.getInt("quantity_cart"));
				result.setQuantityMax(object.getInt("quantity_max"));
				result.setKey(object.getString("cart_item_key"));
				
				if (!object.isNull("variation_id")) {
					result.setVariationId(object.getLong("variation_id"));
				}
				if (!object.isNull("thumbnail_url")) {
					result.setThumbnailUrl(object.getString("thumbnail_url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing result here means a record whose value fails to convert, such as a
			// non-numeric product_price, is discarded rather than returned half filled.
			result = null;
		}
		return result;
	}
}
