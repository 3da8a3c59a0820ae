/*
 * Friend list adapter: each row shows an avatar, a name and a follow button whose label starts as
 * the buttonText passed in. A click sends a follow or unfollow request, chosen by the label shown
 * at that moment. On a "success" reply the row's new label is stored in changedText by position
 * and the list is redrawn, so later getView calls show it. Timeouts show a toast; any other reply
 * changes nothing.
 */
package com.valrerix.medicalfigure.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.bean.PengyouListEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ConnectionUtil;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.Options;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友列表适配器：头像、昵称和关注/取消关注按钮
 */
public class PylistviewAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<PengyouListEntity> list;
	/**
	 * Label each row shows until a request from that row's button has succeeded.
	 */
	private String buttonText;
	// 点过按钮的行，按钮显示的新文字
	private HashMap<Integer, String> changedText = new HashMap<Integer, String>();

	public PylistviewAdapter(Activity activity, ArrayList<PengyouListEntity> list, String buttonText) {
		this.activity = activity;
		this.list = list;
		this.buttonText = buttonText;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PengyouListEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pengyou_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.textView_friendName);
			holder.button = (Button) convertView.findViewById(R.id.button_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PengyouListEntity entity = getItem(position);
		holder.name.setText(entity.getFriendName());
		ImageLoader.getInstance().displayImage(ConnectionUtil.URLimg + entity.getPicUrl(), holder.img, Options.getListOptions());
		holder.button.setText(changedText.containsKey(position) ? changedText.get(position) : buttonText);
		// Replaced on every bind because recycled views move between positions.
		holder.button.setOnClickListener(new AttentionAction(position));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		Button button;
	}

	/**
	 * 关注或取消关注该好友
	 */
	class AttentionAction implements View.OnClickListener, ConnectWebAsyncTask.ConnectWebResult {
		private int position;
		/**
		 * Recorded at click time so the reply handler knows which action was sent.
		 */
		private boolean unAttention;

		public AttentionAction(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Example: a label of "取消关注" sends unAttentionFriend and, on success, switches the
			// label to "关注"; any other label sends attentionFriend.
			unAttention = "取消关注".equals(((Button) v).getText().toString());
			HashMap<String, String> map = new HashMap<String, String>();
			// userid is the logged-in user from preferences, and buserid is the friend in this
			// row.
			map.put("userid", ModelUtils.getShareData(activity, "userInfo", "userId"));
			map.put("buserid", getItem(position).getUserId());
			String url = unAttention ? ConnectionUtil.unAttentionFriend : ConnectionUtil.attentionFriend;
			new ConnectWebAsyncTask(activity, url, map, this).execute("Post");
		}

		@Override
		public void onReturnConnectWebResult(JSONObject result) {
			if (result == null) {
				Toast.makeText(activity, "请求超时...", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				if ("success".equals(result.getString("result"))) {
					if (unAttention) {
						Toast.makeText(activity, "取消关注成功！", Toast.LENGTH_SHORT).show();
						changedText.put(position, "关注");
					} else {
						Toast.makeText(activity, "关注成功！", Toast.LENGTH_SHORT).show();
						changedText.put(position, "取消关注");
					}
					// The redraw is needed because only getView applies changedText to the
					// buttons.
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
