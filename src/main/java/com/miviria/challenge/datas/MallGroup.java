/*
 * Parses the "groups" array of a mall response into display groups, each with a title, type,
 * layout hint, optional "more" link details and products. getInstances walks the array and keeps
 * each group that the private newInstance accepts. newInstance also builds a MallCategory from the
 * same id, title and type, and picks a view type from scroll_way.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGroup {

	/**
	 * Codes stored in viewType to select a layout for the group.
	 */
	public static final int VIEW_TYPE_GRID = 0;
	public static final int VIEW_TYPE_HORIZON = 1;
	public static final int VIEW_TYPE_BANNER = 2;

	private int id;
	private String title;
	private String type;
	private String orientation;
	private String titleMore;
	private String urlMore;
	private String displayMore;
	private int viewType;
	private ArrayList<MallProduct> products;
	private ArrayList<MallSlider> sliders;
	private MallCategory category;

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void setCategory(MallCategory category) {
		this.category = category;
	}

	public MallCategory getCategory() {
		return category;
	}

	public void setProducts(ArrayList<MallProduct> products) {
		this.products = products;
	}

	public ArrayList<MallProduct> getProducts() {
		return products;
	}

	public void setSliders(ArrayList<MallSlider> sliders) {
		this.sliders = sliders;
	}

	public ArrayList<MallSlider> getSliders() {
		return sliders;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleMore(String titleMore) {
		this.titleMore = titleMore;
	}

	public String getTitleMore() {
		return titleMore;
	}

	public void setUrlMore(String urlMore) {
		this.urlMore = urlMore;
	}

	public String getUrlMore() {
		return urlMore;
	}

	public void setDisplayMore(String displayMore) {
		this.displayMore = displayMore;
	}

	public String getDisplayMore() {
		return displayMore;
	}

	public static ArrayList<MallGroup> getInstances(String json) {
		ArrayList<MallGroup> instances = new ArrayList<MallGroup>();
		MallGroup instance;
		// Empty input, malformed JSON, a missing "groups" key or a non-array value all yield an
		// empty list. A bad element midway ends the loop with the groups collected so far.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				if (!object.isNull("groups")) {
					JSONArray array = object.getJSONArray("groups");
					for (int i = 0; i < array.length(); i++) {
						instance = MallGroup.newInstance(array.getJSONObject(i));
						if (instance != null)
							instances.add(instance);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return instances;
	}
	
	private static MallGroup newInstance(JSONObject object) {
		MallGroup result = null;
		try {
			// A group needs id, title, type and scroll_way. A non-numeric id makes getInt throw
			// before a group is created, so the result is null.
			if (!object.isNull("id") && !object.isNull("title") && !object.isNull("type") && !object.isNull("scroll_way")) {
				int id = object.getInt("id");
				result = new MallGroup();
				result.setId(id);
				result.setTitle(object.getString("title"));
				result.setType(object.getString("type"));
				// The category copies the group's id, title and type into a separate object, so
				// later setter calls on the group do not reach it.
				MallCategory category = new MallCategory();
				category.setId(object.getInt("id"));
				category.setName(object.getString("title"));
				category.setType(object.getString("type"));
				result.setCategory(category);
				
				String value = object.getString("scroll_way");
				// Only the exact value "H" selects the horizontal layout. "h", "V" or any other
				// string falls back to grid, while orientation keeps the raw value.
				switch(value) {
				case "H":
					result.setViewType(VIEW_TYPE_HORIZON);
					break;
				default:
					result.setViewType(VIEW_TYPE_GRID);
					break;
				}
				result.setOrientation(value);
				if (!object.isNull("more")) {
					result.setDisplayMore(object.getString("more"));
				}
				if (!object.isNull("more_title")) {
					result.setTitleMore(object.getString("more_title"));
				}
				if (!object.isNull("more_url")) {
					result.setUrlMore(object.getString("more_url"));
				}
				// If "items" exists but is not an array, the exception is caught after the group
				// is built. That group is returned without products and is still added to the
				// list.
				if (!object.isNull("items")) {
					result.setProducts(MallProduct.getInstances(object.getJSONArray("items")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
