/*
 * Turns a JSON array of payment options into Payment objects, each holding a method, a sub-method
 * and a title. getInstances loops over the array and keeps only the entries newInstance could
 * build.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	
	private String method;
	private String methodSub;
	private String title;
	
	public void setMethod(String method)
	{
		this.method = method;
	}
	public String getMethod()
	{
		return this.method;
	}
	
	public void setMethodSub(String methodSub)
	{
		this.methodSub = methodSub;
	}
	public String getMethodSub()
	{
		return this.methodSub;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getTitle()
	{
		return this.title;
	}
	
	/**
	 * A null or empty array gives an empty list; a JSONException stops the loop but keeps the
	 * entries already added.
	 */
	public static ArrayList<Payment> getInstances(JSONArray infoArray) {
		ArrayList<Payment> list = new ArrayList<Payment>();
		try {
			if (infoArray != null && infoArray.length() > 0) {
				for (int i=0;i<infoArray.length();i++) {
					Payment ele = Payment.newInstance(infoArray.getJSONObject(i));
					if (ele != null) {
						list.add(ele);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static Payment newInstance(JSONObject entry) {
		Payment item = null;
		try {
			// All three keys must be present and non-null, else null is returned and getInstances
			// skips the entry.
			if (!entry.isNull("method") && !entry.isNull("sub_method") && !entry.isNull("title")) {
				item = new Payment();
				item.setMethod(entry.getString("method"));
				item.setMethodSub(entry.getString("sub_method"));
				item.setTitle(entry.getString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
