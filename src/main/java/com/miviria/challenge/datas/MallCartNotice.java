/*
 * Collects the "mw-discount" messages of a cart notice object into a list of strings.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallCartNotice {
	private ArrayList<String> notices;
	
	public void setNotices(ArrayList<String> notices) {
		this.notices = notices;
	}
	
	public ArrayList<String> getNotices() {
		return notices;
	}
	
	public static MallCartNotice newInstance(JSONObject object) {
		// newInstance never returns null. When the key is missing, empty, not an array or has no
		// elements, the notice comes back with a null list.
		MallCartNotice result = new MallCartNotice();
		try {
			if (!object.isNull("mw-discount") && !object.get("mw-discount").equals("") && object.get("mw-discount") != null) {
				JSONArray array = object.getJSONArray("mw-discount");
				if (array != null && array.length() > 0) {
					ArrayList<String> temp = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						// Each element is stored through toString, so numbers become their text
						// form.
						temp.add(array.get(i).toString());
					}
					result.setNotices(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
