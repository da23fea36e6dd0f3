/*
 * Turns a JSON document with a "partners" array into a list of SyncPartner objects. Each object
 * holds one partner's display and link fields. getInstances walks the array and passes each
 * element to newInstance, which builds one object or returns null. Parse errors are printed and
 * swallowed, so callers always get a list and never an exception.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPartner {
  String name;
  int resourceId = 0;
  String logo;
  String url;
  int status = 0;
  int externalBrowser = 0;
  String packageName;

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setResourceId(int resId) {
    this.resourceId = resId;
  }

  public int getResourceId() {
    return this.resourceId;
  }

  public void setLogo(String logo) {
    this.logo = logo;
  }

  public String getLogo() {
    return this.logo;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return this.url;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return this.status;
  }

  public void setExternalBrowser(int eb) {
    this.externalBrowser = eb;
  }

  public int getExternalBrowser() {
    return this.externalBrowser;
  }

  public void setPackageName(String pkgName) {
    this.packageName = pkgName;
  }

  public String getPackageName() {
    return this.packageName;
  }
  
  /**
   * Returns an empty list for null or empty input, or when "partners" is missing or JSON null. If
   * an element is not an object, getJSONObject throws and the partners added before it are kept;
   * for example, elements [ok, 5, ok] yield one partner.
   */
  public static ArrayList<SyncPartner> getInstances(String fromJson) {
    ArrayList<SyncPartner> sps = new ArrayList<SyncPartner>();
    
    if (!TextUtils.isEmpty(fromJson)) {
      try {
        JSONObject jsonObject = new JSONObject(fromJson);
        // isNull is true both for a missing key and for an explicit null, so either case skips the
        // loop.
        if (!jsonObject.isNull("partners")) {
          JSONArray partners = jsonObject.getJSONArray("partners");
          
          for (int i=0; i<partners.length(); ++i) {
            SyncPartner sp = newInstance(partners.getJSONObject(i));
            if (sp != null) {
              sps.add(sp);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return sps;
  }
  
  /**
   * Needs both "name" and "logo"; otherwise it returns null and the caller skips the element. The
   * parse sets no resourceId or packageName, so these stay 0 and null.
   */
  private static SyncPartner newInstance(JSONObject jsonObject) {
    SyncPartner sp = null;
    try {
      if (!jsonObject.isNull("name") && !jsonObject.isNull("logo")) {
        sp = new SyncPartner();
        sp.setName(jsonObject.getString("name"));
        sp.setLogo(jsonObject.getString("logo"));
        
        if (!jsonObject.isNull("url")) {
          sp.setUrl(jsonObject.getString("url"));
        }
        
        // getInt also accepts a numeric string such as "2". A value like "x" throws after name and
        // logo are set, so the partly filled object is still returned.
        if (!jsonObject.isNull("status")) {
          sp.setStatus(jsonObject.getInt("status"));
        }
        
        if (!jsonObject.isNull("external_browser")) {
          sp.setExternalBrowser(jsonObject.getInt("external_browser"));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return sp;
  }
}
