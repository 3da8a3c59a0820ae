/*
 * Serializable user profile that holds login data, identity details and per-user counters, all
 * kept as Strings. It has only getters and setters, so any number conversion of the counters and
 * any validation is left to callers. The fixed serialVersionUID keeps serialized copies readable
 * as long as the field layout stays compatible.
 */
package com.valrerix.medicalfigure.bean;

import java.io.Serializable;

/**
 * 用户实体类
 *
 */
public class User implements Serializable{

	/**
	 * Changing this value makes previously serialized User objects fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2026240547358190099L;

	private String userId;
	private String nickname;
	private String phone; 
	private String password; 
	private String major;
	/**
	 * isStudent, itype and isStatus are Strings rather than booleans or enums, so callers compare
	 * text values, and null means the value was never set.
	 */
	private String isStudent; 
	private String business; 
	
	private String itype;  //身份类型
	private String outerId;  // 机构ID
	/**
	 * The counters are Strings, so a null or empty value has to be handled before parsing; for
	 * example, Integer.parseInt(null) throws NumberFormatException.
	 */
	private String totalMark;   //我关注的人数
	private String replyCount;   //我的帖子
	private String totalShare;    //我分享的帖子
	private String totalFavorite;  //我收藏的帖子
	private String totalReply;    //别人回复我的
	private String isStatus; //是否认证
	private String iconPath;  //头像地址
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getIsStudent() {
		return isStudent;
	}
	public void setIsStudent(String isStudent) {
		this.isStudent = isStudent;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getItype() {
		return itype;
	}
	public void setItype(String itype) {
		this.itype = itype;
	}
	public String getOuterId() {
		return outerId;
	}
	public void setOuterId(String outerId) {
		this.outerId = outerId;
	}
	
	
	public String getTotalMark() {
		return totalMark;
	}
	public void setTotalMark(String totalMark) {
		this.totalMark = totalMark;
	}
	public String getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}
	public String getTotalShare() {
		return totalShare;
	}
	public void setTotalShare(String totalShare) {
		this.totalShare = totalShare;
	}
	public String getTotalFavorite() {
		return totalFavorite;
	}
	public void setTotalFavorite(String totalFavorite) {
		this.totalFavorite = totalFavorite;
	}
	public String getTotalReply() {
		return totalReply;
	}
	public void setTotalReply(String totalReply) {
		this.totalReply = totalReply;
	}
	public String getIsStatus() {
		return isStatus;
	}
	public void setIsStatus(String isStatus) {
		this.isStatus = isStatus;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	
	
	
}
