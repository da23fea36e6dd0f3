/*
 * Parses a JSON response into a list of race entries. Each entry holds an ad icon and its height,
 * two URLs, a sign-up status code with its text, and a sign-up token. getInstances reads the
 * "race_info" array and passes each element to newInstance, which returns null for any element
 * missing one of its three required strings, and such elements are left out. Parse errors are
 * printed and swallowed, so callers always get a list, possibly empty, never null.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRace {
	private String  adsIcon;
	/**
	 * Stays 0 when the entry has no "ads_height"; signUpStatus likewise stays 0 without
	 * "sign_up_status".
	 */
	private int     adsHeight       = 0;
	private String  urlIntroduction;
	private String  urlConfirm;
	private int     signUpStatus    = 0;
	private String  token;
	private String  signUpStatusString;
	
	public void setToken(String token)
	{
		this.token = token;
	}
	public String getToken()
	{
		return this.token;
	}
	
	public void setSignUpStatus(int signUpStatus)
	{
		this.signUpStatus = signUpStatus;
	}
	public int getSignUpStatus()
	{
		return this.signUpStatus;
	}
	
	public void setAdsHeight(int adsHeight)
	{
		this.adsHeight = adsHeight;
	}
	public int getAdsHeight()
	{
		return this.adsHeight;
	}
	
	public void setAdsIcon(String adsIcon)
	{
		this.adsIcon = adsIcon;
	}
	public String getAdsIcon()
	{
		return this.adsIcon;
	}
	
	public void setUrlIntroduction(String urlIntroduction) 
	{
		this.urlIntroduction = urlIntroduction;
	}
	public String getUrlIntroduction()
	{
		return this.urlIntroduction;
	}
	
	public void setUrlConfirm(String urlConfirm)
	{
		this.urlConfirm = urlConfirm;
	}
	public String getUrlConfirm()
	{
		return this.urlConfirm;
	}
	
	public String getSignUpStatusString() {
		return signUpStatusString;
	}
	
	public void setSignUpStatusString(String signUpStatusString) {
		this.signUpStatusString = signUpStatusString;
	}
	
	/**
	 * Returns an empty list for a null or empty string, for a root without "race_info", or when
	 * the root fails to parse; a JSONException partway through the array keeps the entries already
	 * added.
	 */
	public static ArrayList<OnlineRace> getInstances(String resultString) {
		ArrayList<OnlineRace> list = new ArrayList<OnlineRace>();
		if (!TextUtils.isEmpty(resultString)) {
			try {
				JSONObject rootObject     = new JSONObject(resultString);
				if ( !rootObject.isNull("race_info")) {
					JSONArray  entriesArray   = rootObject.getJSONArray("race_info");
					for (int i=0;i<entriesArray.length();i++) {
						OnlineRace race = OnlineRace.newInstance(entriesArray.getJSONObject(i));
						if (race != null) {
							list.add(race);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	private static OnlineRace newInstance(JSONObject entry) {
		OnlineRace race = null;
		try {
			// "ads_icon", "url_introduction" and "url_confirm" must all be present and non-null;
			// otherwise null is returned and getInstances skips the entry.
			if (!entry.isNull("ads_icon") && !entry.isNull("url_introduction") && !entry.isNull("url_confirm")) {
				race 		= new OnlineRace();
				race.setAdsIcon(entry.getString("ads_icon"));
				race.setUrlIntroduction(entry.getString("url_introduction"));
				race.setUrlConfirm(entry.getString("url_confirm"));
				if ( !entry.isNull("ads_height")) {
					race.setAdsHeight(entry.getInt("ads_height"));
				}
				if ( !entry.isNull("sign_up_status")) {
					race.setSignUpStatus(entry.getInt("sign_up_status"));
				}
				// The token is stored only when the key holds a non-null value other than the
				// empty string, so an empty token leaves the field null.
				if ( !entry.isNull("sign_up_token") && !entry.get("sign_up_token").equals("") && entry.get("sign_up_token") != null) {
					race.setToken(entry.getString("sign_up_token"));
				}
				if ( !entry.isNull("sign_up_status_str")) {
					race.setSignUpStatusString(entry.getString("sign_up_status_str"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return race;
	}
}
