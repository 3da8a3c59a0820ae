/*
 * Holds one friend entry and builds a list of them from a response that carries two parallel
 * arrays. getFriendListData reads the profile fields from "result" and the attention flag from
 * "result1" at the same index, so element i of both arrays must describe the same person. Parsing
 * errors are caught and printed, and the entries parsed up to that point are returned.
 */
package com.valrerix.medicalfigure.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PengyouListEntity implements Serializable{

	private String userId;
	/**
	 * Filled from the JSON key "neckName".
	 */
	private String friendName;
	private String mobile;
	/**
	 * Set from the "zt" key of the second array, not from the profile object.
	 */
	private int isAttention;
	private String totalMark;
	private String cmajor;
	private String picUrl;
	 
	
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(int isAttention) {
		this.isAttention = isAttention;
	}

	public String getTotalMark() {
		return totalMark;
	}

	public void setTotalMark(String totalMark) {
		this.totalMark = totalMark;
	}

	public String getCmajor() {
		return cmajor;
	}

	public void setCmajor(String cmajor) {
		this.cmajor = cmajor;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public static ArrayList<PengyouListEntity> getFriendListData(JSONObject obj){
		ArrayList<PengyouListEntity> list = new ArrayList<PengyouListEntity>();
		try {
			JSONArray arraylist1 = obj.getJSONArray("result");
			// Both arrays must exist, and "result1" needs at least as many elements as "result".
			// With 4 profiles and 3 flags, getJSONObject(3) throws on the fourth pass and three
			// entries are returned.
			JSONArray arraylist2 = obj.getJSONArray("result1");
			for (int i = 0; i < arraylist1.length(); i++) {
				PengyouListEntity entity = new PengyouListEntity();
				JSONObject arrayObj1 = arraylist1.getJSONObject(i);
				JSONObject arrayObj2 = arraylist2.getJSONObject(i);
				entity.setUserId(arrayObj1.getString("userId"));
				entity.setFriendName(arrayObj1.getString("neckName"));
				entity.setMobile(arrayObj1.getString("mobile"));
				entity.setTotalMark(arrayObj1.getString("totalMark"));
				entity.setCmajor(arrayObj1.getString("cmajor"));
				entity.setIsAttention(arrayObj2.getInt("zt"));
				// The picture URL comes from "icon_Path".
				entity.setPicUrl(arrayObj1.getString("icon_Path"));
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
