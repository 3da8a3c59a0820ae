/*
 * Turns JSON responses from the server into lists of bean objects: feed entries come from two
 * parallel arrays, and reply entries from one. Both methods catch JSONException, print it and
 * return whatever entries were built before the failure, so callers get an empty or shortened list
 * rather than an exception.
 */
package com.valrerix.medicalfigure.tool;

import com.valrerix.medicalfigure.bean.ReplyEntity;
import com.valrerix.medicalfigure.bean.ZhuyelistEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDataRespons {

	/**
	 * Pairs index i of "result" with index i of "result1"; if "result1" is shorter, getJSONObject
	 * throws and the list holds only the earlier entries.
	 */
	public static ArrayList<ZhuyelistEntity> getZhuyeData(JSONObject obj) {
		JSONArray zhuyeList;
		JSONArray zhuyeList1;
		ArrayList<ZhuyelistEntity> zhuyelista = new ArrayList<ZhuyelistEntity>();
		try {

            zhuyeList = obj.getJSONArray("result");
			zhuyeList1 = obj.getJSONArray("result1");


			for (int i = 0; i < zhuyeList.length(); i++) {
                ZhuyelistEntity zhuyelistEntity = new ZhuyelistEntity();
                JSONObject listObj = zhuyeList.getJSONObject(i);
                JSONObject listObj1 = zhuyeList1.getJSONObject(i);
                zhuyelistEntity.setBulletin_ID(listObj.getString("bulletinId"));
                // The counts and originId arrive as strings and are parsed with Integer.valueOf; a
                // non-numeric value throws NumberFormatException, which the catch here does not
                // handle, so it reaches the caller.
                zhuyelistEntity.setCollectnum(Integer.valueOf(listObj
                        .getString("totalFavorite")));
                zhuyelistEntity.setOriginId(Integer.valueOf(listObj
                        .getString("originId")));
                zhuyelistEntity.setDescription(listObj.getString("detail"));
                zhuyelistEntity.setImage(listObj.getString("image"));
                zhuyelistEntity.setImagePath(listObj.getString("imagePath"));
                zhuyelistEntity.setName(listObj.getString("srcNeck"));
                zhuyelistEntity.setReplynum(listObj.getInt("totalReply"));
                zhuyelistEntity.setUserID(listObj.getString("ftUserID"));
                // The collect state comes from the second array's "zt" field, the only value read
                // from that array.
                zhuyelistEntity.setCollectState(listObj1.getInt("zt"));
                zhuyelistEntity.setSharenum(Integer.valueOf(listObj
                        .getString("totalShare")));
                zhuyelistEntity.setCollectState(listObj1.getInt("zt"));
                zhuyelista.add(zhuyelistEntity);
            }
			return zhuyelista;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zhuyelista;
	}

	/**
	 * Maps each element of "result" to a ReplyEntity; "srcNeck" fills both the source nickname and
	 * the name field.
	 */
	public static ArrayList<ReplyEntity> getReplyData(JSONObject obj) {
		ArrayList<ReplyEntity> replylist = new ArrayList<ReplyEntity>();
		JSONArray replyweblist;
		ReplyEntity replyEntity = null;
		try {
			replyweblist = obj.getJSONArray("result");

			for (int i = 0; i < replyweblist.length(); i++) {
				replyEntity = new ReplyEntity();
				JSONObject replyojb = replyweblist.getJSONObject(i);
				replyEntity.setOrigin_ID(replyojb.getString("originId"));
				replyEntity.setReply_ID(replyojb.getString("reply_ID"));
				replyEntity.setReplyContent(replyojb.getString("detail"));
				replyEntity.setReplyNeck(replyojb.getString("replyNeck"));
				replyEntity.setSrc_Neck(replyojb.getString("srcNeck"));
				replyEntity.setsRC_User_ID(replyojb.getString("ftUserID"));
				replyEntity.setSrcId(replyojb.getString("srcId"));
				replyEntity.settName(replyojb.getString("srcNeck"));
				replyEntity.setsBulletinID(replyojb.getString("bulletinId"));
				replylist.add(replyEntity);
			}
			return replylist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return replylist;
	}

}
