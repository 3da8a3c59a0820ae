/*
 * Binds reply entries to recycled list rows holding the replier's name, an optional "回复" marker
 * with the target's name, and the reply text. getView reuses rows through a ViewHolder kept in the
 * view tag and chooses one of two text layouts by comparing the reply's origin id with its source
 * id. Both name views get a ReplyAction carrying the row position, which opens FriendDataActivity
 * with the matching user id as "friend".
 */
package com.valrerix.medicalfigure.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerix.medicalfigure.FriendDataActivity;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.bean.ReplyEntity;
import com.valrerix.medicalfigure.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Function:评论
 */
public class ReplylistviewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	// ListView 适配器
	private LayoutInflater inflater = null;
	/**
	 * Held by reference; getCount and getItem read it on every call, so changes to the caller's
	 * list show up on the next refresh.
	 */
	private ArrayList<ReplyEntity> newList;
	private Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ReplylistviewAdapter(Activity activity, ArrayList<ReplyEntity> znewList) {
		this.activity = activity;
		newList = znewList;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	public int getCount() {
		return newList == null ? 0 : newList.size();
	}

	public ReplyEntity getItem(int position) {
		return (newList == null || newList.size() == 0) ? null : newList
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reply_list_view, null);
			mHolder = new ViewHolder();
			mHolder.reply_Content = (TextView) convertView.findViewById(R.id.reply_Content);
			mHolder.reply_mName = (TextView) convertView.findViewById(R.id.reply_mName);
			mHolder.reply_tName = (TextView) convertView.findViewById(R.id.reply_tName);
			mHolder.reply_huifu=(TextView) convertView.findViewById(R.id.reply_huifu_nam);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ReplyEntity listreply = getItem(position);
		String replyNeck=listreply.getReplyNeck();
		String gettName=listreply.gettName();
		String replyContent=listreply.getReplyContent();
		mHolder.reply_mName.setText(replyNeck);
		mHolder.reply_mName.setOnClickListener(new ReplyAction(position));
		mHolder.reply_tName.setOnClickListener(new ReplyAction(position));
		// Equal ids show only the replier's name in the prefix; otherwise the prefix is
		// "name回复target". Both branches set the visibility and text of tName and huifu because a
		// recycled row may still carry values from the other branch.
		if (listreply.getOrigin_ID().equals(listreply.getSrcId())) {
			String content=" "+":"+replyContent;
			mHolder.reply_Content.setText(changeHint(content,replyNeck));
			mHolder.reply_tName.setVisibility(TextView.VISIBLE);
			mHolder.reply_huifu.setVisibility(TextView.VISIBLE);
			mHolder.reply_tName.setText("");
			mHolder.reply_huifu.setText("");
		} else {
			String content=" "+":"+replyContent;
			String nam=replyNeck+"回复"+gettName;
			mHolder.reply_Content.setText(changeHint(content,nam));
			mHolder.reply_tName.setVisibility(TextView.VISIBLE);
			mHolder.reply_huifu.setVisibility(TextView.VISIBLE);
			mHolder.reply_huifu.setText("回复");
			mHolder.reply_tName.setText(gettName);
		}
		return convertView;
	}

	/**
	 * Prepends the name to the content and colours only the name part transparent, so it takes up
	 * room in the text but is not visible. For nam "a回复b" (4 chars) and content " :hi", the result
	 * is "a回复b :hi" with chars 0 to 3 transparent.
	 */
	private SpannableString changeHint(String content,String nam) {
		SpannableString spannable=new SpannableString(nam+content);
		spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, nam.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	/**
	 * Returns a new string: each char 12288 becomes 32, and each char above 65280 and below 65375
	 * drops by 65248, so 65313 becomes 65; all other chars are unchanged.
	 */
	public String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	class ViewHolder {
		TextView reply_mName;
		TextView reply_tName;
		TextView reply_Content;
		TextView reply_huifu;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	/**
	 * One listener class serves both name views; onClick tells them apart by view id and looks the
	 * entry up again by the position captured at bind time. getView sets a new instance on each
	 * bind, so a recycled row always acts on its current position.
	 */
	public class ReplyAction implements OnClickListener{
		int position;
		public ReplyAction(int position){
			this.position=position;
		}
		@Override
		public void onClick(View view) {
			Intent intent=new Intent(activity,FriendDataActivity.class);
			switch (view.getId()) {
			case R.id.reply_mName://点击回复者名字，跳转到回复者
				intent.putExtra("friend", getItem(position).getReply_ID());
				activity.startActivity(intent);
				break;
			case R.id.reply_tName:// 点击被回复者名字，跳转到被回复者
				intent.putExtra("friend", getItem(position).getsRC_User_ID());
				activity.startActivity(intent);
				break;

			default:
				break;
			}

		}

	}
}
