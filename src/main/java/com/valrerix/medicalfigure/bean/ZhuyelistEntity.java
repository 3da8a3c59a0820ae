/*
 * Serializable holder for one item of a post list. It carries ids, the poster's image path and
 * name, the post image and description, and reply, collect and share counters. It has only fields
 * with getters and setters, so the int fields read 0 and the Strings read null until a caller
 * fills them.
 */
package com.valrerix.medicalfigure.bean;

import java.io.Serializable;

public class ZhuyelistEntity implements Serializable{

	/**
	 * bulletin_ID and userID are Strings while originId is an int, so the id fields do not share
	 * one type.
	 */
	private String bulletin_ID;
	private String imagePath;
	private String name;
	private String image;  //动态图片地址
	private String description; //动态描述
	private int replynum;    //回复数
	private int collectnum; //收藏数
	/**
	 * A plain int with no defined constants here, so the callers that write it decide what each
	 * value means.
	 */
	private int collectState;
	private String userID;
	private int sharenum;
	private int originId;
	
	public int getOriginId() {
		return originId;
	}

	public void setOriginId(int originId) {
		this.originId = originId;
	}

	public int getSharenum() {
		return sharenum;
	}

	public void setSharenum(int sharenum) {
		this.sharenum = sharenum;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getBulletin_ID() {
		return bulletin_ID;
	}

	public void setBulletin_ID(String bulletin_ID) {
		this.bulletin_ID = bulletin_ID;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	

	public int getReplynum() {
		return replynum;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public int getCollectnum() {
		return collectnum;
	}

	public void setCollectnum(int collectnum) {
		this.collectnum = collectnum;
	}

	public int getCollectState() {
		return collectState;
	}

	public void setCollectState(int collectState) {
		this.collectState = collectState;
	}

	
	
	
}
