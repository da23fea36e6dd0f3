/*
 * Plain holder pairing a like record id with an integer like type; it does no validation or
 * parsing.
 */
package com.miviria.challenge.datas;

public class LikeInfo {
	private String likeRecordId;
	private int likeType;
	
	public void setLikeRecordId(String likeRecordId) {
		this.likeRecordId = likeRecordId;
	}
	
	public String getLikeRecordId() {
		return likeRecordId;
	}
	
	public void setLikeType(int likeType) {
		this.likeType = likeType;
	}
	
	public int getLikeType() {
		return likeType;
	}
}
