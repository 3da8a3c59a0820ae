/*
 * Holds one category row from a server JSON response and turns a whole response into a list of
 * such rows. getCategoryListData walks the "result" array, fills one entity per element through
 * the setters and returns the list. The class is Serializable, so the list can be placed in a
 * Bundle, which is how the category fragment passes it on.
 */
package com.valrerix.medicalfigure.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListEntity implements Serializable{

	private int classId;
	private String categoryName;
	private int display;
	/**
	 * Filled from the JSON key "imagePath", while categoryName is filled from "className".
	 */
	private String categoryimage;
	private int edition;
	private int sortNo;
	
	
	
	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public String getCategoryimage() {
		return categoryimage;
	}

	public void setCategoryimage(String categoryimage) {
		this.categoryimage = categoryimage;
	}

	public int getEdition() {
		return edition;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public static ArrayList<CategoryListEntity> getCategoryListData(JSONObject obj){
		ArrayList<CategoryListEntity> list = new ArrayList<CategoryListEntity>();
		// A missing key or a wrong type throws JSONException, which ends the loop, and entities
		// built before that element stay in the list. A bad element at index 2 of 5 therefore
		// yields two entries. If "result" itself is absent, an empty list is returned rather than
		// null.
		try {
			JSONArray arraylist = obj.getJSONArray("result");
			for (int i = 0; i < arraylist.length(); i++) {
				CategoryListEntity entity = new CategoryListEntity();
				JSONObject arrayObj = arraylist.getJSONObject(i);
				entity.setClassId(arrayObj.getInt("classId"));
				entity.setCategoryName(arrayObj.getString("className"));
				entity.setDisplay(arrayObj.getInt("display"));
				entity.setCategoryimage(arrayObj.getString("imagePath"));
				entity.setEdition(arrayObj.getInt("edition"));
				entity.setSortNo(arrayObj.getInt("sortNo"));
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
