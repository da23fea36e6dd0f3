/*
 * Parses the "ship" object of a cart response into a shipping choice with an id, label, cost and
 * optional cost condition, all kept as strings.
 */
package com.miviria.challenge.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartShip {
	private String id;
	private String label;
	private String cost;
	private String costCondition;
	
	public void setCostCondition(String costCondition) {
		this.costCondition = costCondition;
	}
	
	public String getCostCondition() {
		return costCondition;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setCost(String cost) {
		this.cost = cost;
	}
	
	public String getCost() {
		return cost;
	}
	
	public static MallCartShip newInstance(JSONObject object) {
		MallCartShip result = null;
		try {
			// ship_id, ship_label and ship_cost are all required, otherwise the result is null.
			// cost_condition is optional and stays null when absent. getString converts non-string
			// values, so a numeric ship_cost of 60 becomes "60".
			if (!object.isNull("ship_id") && !object.isNull("ship_label") && !object.isNull("ship_cost")) {
				result = new MallCartShip();
				result.setId(object.getString("ship_id"));
				result.setLabel(object.getString("ship_label"));
				result.setCost(object.getString("ship_cost"));
				if (!object.isNull("cost_condition")) {
					result.setCostCondition(object.getString("cost_condition"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
