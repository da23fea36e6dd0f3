/*
 * Parses a banner response into SlideBanner objects, each with an image, size, click action and
 * optional status details held in a nested StatusJson. getInstances reads the top-level banners
 * array and hands each element to the private newInstance, which calls StatusJson.newInstance for
 * an embedded json object. When a required key is missing, these parsers return null or an empty
 * list, and they print and swallow JSON errors rather than throwing.
 */
package com.miviria.challenge.datas;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideBanner {

	/**
	 * type, image and click_action are required for a banner to be built. width and height stay 0
	 * when the response does not supply them.
	 */
	private int type;
	private String image;
	private int width;
	private int height;
	private String click_action;
    /**
     * May be null when json is absent or lacks one of its required keys.
     */
    private StatusJson statusJson;
	
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setClick_action(String click_action) {
		this.click_action = click_action;
	}
	
	public String getClick_action() {
		return click_action;
	}
	
	public void setStatusJson(StatusJson statusJson){
		this.statusJson = statusJson;
	}
	public StatusJson getStatusJson() {return statusJson;}

    public static class StatusJson {
		private String signup_start;
		private String signup_end;
		private String event_start;
		private String event_end;
		private int isSignup;
		private int isFinish;
		private String text;
		/**
		 * Both colours are packed ARGB ints made by Color.argb. Each stays 0 when its key is
		 * absent or incomplete.
		 */
		private int text_bg;
		private int text_color;
		private ArrayList<String> highLights;

		public void setSignup_start(String signup_start) {
			this.signup_start = signup_start;
		}

		public String getSignup_start() {
			return signup_start;
		}

		public void setSignup_end(String signup_end) {
			this.signup_end = signup_end;
		}

		public String getSignup_end() {
			return signup_end;
		}

		public void setEvent_start(String event_start) {
			this.event_start = event_start;
		}

		public String getEvent_start() {
			return event_start;
		}

		public void setEvent_end(String event_end) {
			this.event_end = event_end;
		}

		public String getEvent_end() {
			return event_end;
		}

		public void setIsSignup(int isSignup) {
			this.isSignup = isSignup;
		}

		public int getIsSignup() {
			return isSignup;
		}

		public void setIsFinish(int isFinish) {
			this.isFinish = isFinish;
		}

		public int getIsFinish() {
			return isFinish;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setText_bg(int text_bg) {
			this.text_bg = text_bg;
		}

		public int getText_bg() {
			return text_bg;
		}

		public void setText_color(int text_color) {
			this.text_color = text_color;
		}

		public int getText_color() {
			return text_color;
		}

		public void setHighLights(ArrayList<String> highLights) {
			this.highLights = highLights;
		}

		public ArrayList<String> getHighLights() {
			return highLights;
		}

		/**
		 * Builds status details only when all six date and flag keys are present and non-null. The
		 * dates are kept as the raw strings.
		 */
		public static StatusJson newInstance(JSONObject jsonObject){
			StatusJson statusJson = null;
			try {
				if (!jsonObject.isNull("signup_start") && !jsonObject.isNull("signup_end") && !jsonObject.isNull("event_start") && !jsonObject.isNull("event_end")
				&& !jsonObject.isNull("isSignup") && !jsonObject.isNull("isFinish")) {
					statusJson = new StatusJson();
					statusJson.setSignup_start(jsonObject.getString("signup_start"));
					statusJson.setSignup_end(jsonObject.getString("signup_end"));
					statusJson.setEvent_start(jsonObject.getString("event_start"));
					statusJson.setEvent_end(jsonObject.getString("event_end"));
					statusJson.setIsSignup(jsonObject.getInt("isSignup"));
					statusJson.setIsFinish(jsonObject.getInt("isFinish"));

					if(!jsonObject.isNull("text"))
						statusJson.setText(jsonObject.getString("text"));


					// A colour object needs R, G, B and alpha. alpha is a fraction that is scaled
					// to 0..255 and truncated, so alpha 0.5 gives (int)127.5 = 127. R, G and B are
					// passed through as given.
					if(!jsonObject.isNull("text_color")){
						JSONObject text_color = jsonObject.optJSONObject("text_color");
						if(!text_color.isNull("R") && !text_color.isNull("G") && !text_color.isNull("B") && !text_color.isNull("alpha") ){
							int color = Color.argb((int)(text_color.getDouble("alpha") * 255), text_color.optInt("R"),
									text_color.optInt("G"), text_color.optInt("B"));
							statusJson.setText_color(color);
						}
					}
					// Uses the same conversion as text_color and stores the result as the
					// background colour.
					if(!jsonObject.isNull("text_bg")){
						JSONObject text_bg = jsonObject.optJSONObject("text_bg");
						if(!text_bg.isNull("R") && !text_bg.isNull("G") && !text_bg.isNull("B") && !text_bg.isNull("alpha") ){
							int color = Color.argb((int)(text_bg.getDouble("alpha") * 255), text_bg.optInt("R"),
									text_bg.optInt("G"), text_bg.optInt("B"));
							statusJson.setText_bg(color);
						}
					}

					// The key is spelled text_hightlight in the data. Elements are read as strings
					// in array order, and an element that fails to read ends parsing with the
					// highlights left unset.
					if(!jsonObject.isNull("text_hightlight")) {
						ArrayList<String> highLights = new ArrayList<String>();
						JSONArray jsonArray = jsonObject.getJSONArray("text_hightlight");
						for (int i = 0; i < jsonArray.length(); i++)
							highLights.add(jsonArray.getString(i));
						statusJson.setHighLights(highLights);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return statusJson;
		}
	}


	/**
	 * Null or empty text gives an empty list without any parsing. Otherwise banners are collected
	 * in array order and rejected ones are skipped. A JSON error keeps the banners built before
	 * it, and the result is never null.
	 */
	public static ArrayList<SlideBanner> getInstances(String jsonString){
		ArrayList<SlideBanner> slideBanners = new ArrayList<SlideBanner>();
		if(!TextUtils.isEmpty(jsonString)){
			JSONObject jsonObject = null;		
			SlideBanner banner = null;
			try {
				jsonObject = new JSONObject(jsonString);
				if(!jsonObject.isNull("banners")){
					JSONArray bannersArray = jsonObject.getJSONArray("banners");
					for(int i = 0; i < bannersArray.length(); i++){
						banner = newInstance(bannersArray.getJSONObject(i));
						if(banner != null)
							slideBanners.add(banner);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return slideBanners;
	}
	
	private static SlideBanner newInstance(JSONObject jsonObject){
		SlideBanner slideBanner = null;
		try {
			// All three keys must be present and non-null; otherwise the element yields null and
			// getInstances skips it.
			if(!jsonObject.isNull("type") && !jsonObject.isNull("image") && !jsonObject.isNull("click_action")){
				slideBanner = new SlideBanner();
				slideBanner.setType(jsonObject.getInt("type"));
				slideBanner.setImage(jsonObject.getString("image"));
				slideBanner.setClick_action(jsonObject.getString("click_action"));
				if(!jsonObject.isNull("width"))
					slideBanner.setWidth(jsonObject.getInt("width"));
				
				if(!jsonObject.isNull("height"))
					slideBanner.setHeight(jsonObject.getInt("height"));
				// A json object that lacks its required keys leaves statusJson null rather than
				// rejecting the banner.
				if(!jsonObject.isNull("json"))
					slideBanner.setStatusJson(StatusJson.newInstance(jsonObject.getJSONObject("json")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return slideBanner;
	}
}
