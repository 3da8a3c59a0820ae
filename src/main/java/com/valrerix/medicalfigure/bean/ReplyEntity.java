/*
 * Plain Serializable holder for one reply. Going by the field comments, fields with the src prefix
 * describe the post being answered and fields with the reply prefix describe the person replying.
 * It has no logic: every field is a String that starts as null and is read and written only
 * through its getter and setter, so any parsing happens in other classes.
 */
package com.valrerix.medicalfigure.bean;

import java.io.Serializable;

public class ReplyEntity implements Serializable{
	private String sBulletinID;   //动态ID
	private String origin_ID;
	private String srcId;  //回复动态ID
	private String src_Neck;  //回复动态昵称
	private String SRC_UserIcon; //回复动态头像
	private String sRC_User_ID; // 回复动态userID
	private String tName;
	
	
	
	
	private String replyContent;
	private String Reply_UserIcon; //回复者头像
	private String reply_ID;
	private String replyNeck;  //回复者昵称
	
	
	
	
	/**
	 * Accessor names keep the field's lowercase first letter after get or set, as in
	 * getsBulletinID and gettName, so callers must use these exact spellings.
	 */
	public String getsBulletinID() {
		return sBulletinID;
	}
	public void setsBulletinID(String sBulletinID) {
		this.sBulletinID = sBulletinID;
	}
	public String getOrigin_ID() {
		return origin_ID;
	}
	public void setOrigin_ID(String origin_ID) {
		this.origin_ID = origin_ID;
	}
	public String getSrcId() {
		return srcId;
	}
	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}
	public String getSrc_Neck() {
		return src_Neck;
	}
	public void setSrc_Neck(String src_Neck) {
		this.src_Neck = src_Neck;
	}
	public String getsRC_User_ID() {
		return sRC_User_ID;
	}
	public void setsRC_User_ID(String sRC_User_ID) {
		this.sRC_User_ID = sRC_User_ID;
	}
	public String getSRC_UserIcon() {
		return SRC_UserIcon;
	}
	/**
	 * The parameter name differs from the field only in letter case, so the assignment reaches the
	 * field without needing this.
	 */
	public void setSRC_UserIcon(String sRC_UserIcon) {
		SRC_UserIcon = sRC_UserIcon;
	}
	public String getReply_ID() {
		return reply_ID;
	}
	public void setReply_ID(String reply_ID) {
		this.reply_ID = reply_ID;
	}
	public String getReplyNeck() {
		return replyNeck;
	}
	public void setReplyNeck(String replyNeck) {
		this.replyNeck = replyNeck;
	}
	public String getReply_UserIcon() {
		return Reply_UserIcon;
	}
	public void setReply_UserIcon(String reply_UserIcon) {
		// Same case-only difference as SRC_UserIcon: the parameter reply_UserIcon assigns the
		// field Reply_UserIcon.
		Reply_UserIcon = reply_UserIcon;
	}
	public String gettName() {
		return tName;
	}
	public void settName(String tName) {
		this.tName = tName;
	}
	
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	
	
	
	
}
