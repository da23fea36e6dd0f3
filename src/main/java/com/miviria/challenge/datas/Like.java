/*
 * Parses friend-style JSON records into Like objects, which reuse the id, name and image setters
 * inherited from MdbFriend. The string factory parses one object and hands it to the JSONObject
 * factory, which builds the Like. getInstances reads a "likes" array and collects each entry that
 * the JSONObject factory accepts.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import com.miviria.challenge.connects.mwapiv1.data.MdbFriend;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Like extends MdbFriend {

	public static Like newInstance(String json) {
		Like info = null;
		try {
			JSONObject object = new JSONObject(json);
			info = Like.newInstance(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static Like newInstance(JSONObject json) {
		Like info = null;
		try {
			// Both uid and name are required. A record lacking either yields null, and
			// getInstances skips it.
			if (!json.isNull("uid") && !json.isNull("name")) {
				info = new Like();
				info.setId(json.getString("uid"));
				info.setName(json.getString("name"));
				// "icon" wins over "img_url" when both are present, and the image stays unset when
				// neither is.
				if (!json.isNull("icon")) {
					info.setImgUrl(json.getString("icon"));
				} else if (!json.isNull("img_url")) {
					info.setImgUrl(json.getString("img_url"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static ArrayList<Like> getInstances(String json) {
		ArrayList<Like> instances = new ArrayList<Like>();
		Like instance;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				if (!object.isNull("likes")) {
					JSONArray array = object.getJSONArray("likes");
					for (int i = 0; i < array.length(); i++) {
						instance = Like.newInstance(array.getJSONObject(i));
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

}
