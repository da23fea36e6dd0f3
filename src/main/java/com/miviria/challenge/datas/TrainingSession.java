/*
 * Holds one training entry in one of two shapes. The type field tells which constructor built it.
 * Type 0 carries intensity and duration. Type 1 carries image, video key, body part, weight, count
 * and seconds. Name, url, rep and rest are shared by both. Everything else is plain get/set state.
 */
package com.miviria.challenge.datas;

public class TrainingSession {
  /**
   * 0 for the first constructor and 1 for the second; the fields that constructor does not take
   * stay null, or 0 for secs.
   */
  private int type = 0;
  private String name;
  private String intnesity;
  private String url;
  private String duration;
  private String rep;
  private String rest;
  private String img;
  private String youtubeKey;
  private String part;
  private String kg;
  private String times;
  private int secs;
  
  /**
   * Builds a type 0 entry, so img, youtubeKey, part, kg and times stay null and secs is 0.
   */
  public TrainingSession(String name, String intnesity, String url, String duration, String rep, String rest) {
    this.type = 0;
    this.name = name;
    this.intnesity = intnesity;
    this.url = url;
    this.duration = duration;
    this.rep = rep;
    this.rest = rest;
  }
  
  /**
   * Builds a type 1 entry, so intnesity and duration stay null. secs is the only numeric field.
   */
  public TrainingSession(String name, String url, String img, String youtubeKey, String rep, String rest, String part, String kg, String times, int secs) {
    this.type = 1;
    this.name = name;
    this.url = url;
    this.img = img;
    this.youtubeKey = youtubeKey;
    this.rep = rep;
    this.rest = rest;
    this.part = part;
    this.kg = kg;
    this.times = times;
    this.secs = secs;
  }
  
  public int getType() {
    return this.type;
  }
  
  /**
   * Changing the type does not fill or clear the other shape's fields, so they can end up
   * mismatched with the type.
   */
  public void setType(int type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getIntnesity() {
    return intnesity;
  }

  public void setIntnesity(String intnesity) {
    this.intnesity = intnesity;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
  
  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }
  
  public String getYoutubeKey() {
    return youtubeKey;
  }

  public void setYoutubeKey(String youtubeKey) {
    this.youtubeKey = youtubeKey;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public String getRep() {
    return rep;
  }

  public void setRep(String rep) {
    this.rep = rep;
  }

  public String getRest() {
    return rest;
  }

  public void setRest(String rest) {
    this.rest = rest;
  }
  
  public String getPart() {
    return this.part;
  }
  
  public void setPart(String part) {
    this.part = part;
  }
  
  public String getKg() {
    return this.kg;
  }
  
  public void setKg(String kg) {
    this.kg = kg;
  }
  
  public String getTimes() {
    return this.times;
  }
  
  public void setTimes(String times) {
    this.times = times;
  }
  
  public int getSecs() {
    return this.secs;
  }
  
  public void setSecs(int secs) {
    this.secs = secs;
  }
}
