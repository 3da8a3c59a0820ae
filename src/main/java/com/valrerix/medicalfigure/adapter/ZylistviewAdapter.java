/*
 * Binds feed entries to recycled rows showing a picture, poster name, description and favourite
 * and reply counts, and wires their clicks. Name clicks open a profile; picture, reply-count and
 * description clicks open ReplyActivity. The favourite area flips a radio and calls the
 * addFavorite or delFavorite action, whose GetWebData callback writes the returned count and state
 * into the entry before refreshing. Sharing is a chain: FxcAction stores the entry in listEntity
 * and sends message 0, the handler requests a share link with this adapter as callback, and that
 * reply sends message 1, which opens ShareDialog.
 */
package com.valrerix.medicalfigure.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.medicalfigure.EnlargeActivity;
import com.valrerix.medicalfigure.FriendDataActivity;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.ReplyActivity;
import com.valrerix.medicalfigure.bean.ZhuyelistEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask.ConnectWebResult;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.Options;
import com.valrerix.medicalfigure.view.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:首页适配器
 */
public class ZylistviewAdapter extends BaseAdapter implements AbsListView.OnScrollListener,ConnectWebResult{
	// ListView 适配器
	private LayoutInflater inflater = null;
	private ArrayList<ZhuyelistEntity> newList;
	private Activity activity;
	protected ImageLoader imageLoader ;
	private DisplayImageOptions options;
	/**
	 * The entry picked for sharing by FxcAction, read later by initData and the handler; getView,
	 * ReplyAction, ImgAction and CollecAction each use a local of the same name instead.
	 */
	private ZhuyelistEntity listEntity;
	/**
	 * Filled only by onReturnConnectWebResult, just before it sends message 1, which reads it.
	 */
	private String ShareUrl;
	private Context context;

	public ZylistviewAdapter(Activity activity, ArrayList<ZhuyelistEntity> znewList) {
		this.activity = activity;
		context = activity;
		newList = znewList;
		imageLoader =  ImageLoader.getInstance();
		inflater = LayoutInflater.from(activity);
		options = Options.getMainListOptions();
	}

	public int getCount() {
		return newList == null ? 0 : newList.size();
	}

	public ZhuyelistEntity getItem(int position) {
		return (newList == null || newList.size() == 0) ? null : newList
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zhuye_list_view, null);
			mHolder = new ViewHolder();
			mHolder.zy_collectnum_ll=(LinearLayout) convertView.findViewById(R.id.zy_collectnum_ll);
			mHolder.zy_replynum_ll=(LinearLayout) convertView.findViewById(R.id.zy_replynum_ll);
			mHolder.collectnum = (TextView) convertView.findViewById(R.id.zy_tv_collectnum);
			mHolder.description = (TextView) convertView.findViewById(R.id.zy_description);
			mHolder.image = (ImageView) convertView.findViewById(R.id.zy_image);
			mHolder.name = (TextView) convertView.findViewById(R.id.zy_name);
			mHolder.replynum = (TextView) convertView.findViewById(R.id.zy_replynum);
			mHolder.shoucang=(RadioButton) convertView.findViewById(R.id.zy_radio_shoucang);
			mHolder.tv_text=(TextView) convertView.findViewById(R.id.zy_tv_shoucang_text);
			// Resolves the same id as collectnum, so both fields refer to one TextView.
			mHolder.tv_count=(TextView) convertView.findViewById(R.id.zy_tv_collectnum);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ZhuyelistEntity listEntity = getItem(position);
		// Counts are wrapped in brackets, so a count of 12 shows as "(12)".
		mHolder.collectnum.setText("("+listEntity.getCollectnum()+")");
		mHolder.description.setText(listEntity.getDescription());
		mHolder.name.setText(listEntity.getName());
		mHolder.replynum.setText("("+listEntity.getReplynum()+")");
		// Listeners are replaced on every bind with new instances holding this position, so
		// recycled rows act on the right entry.
		mHolder.name.setOnClickListener(new TextAction(position));

		mHolder.image.setOnClickListener(new ReplyAction(position));
		mHolder.zy_replynum_ll.setOnClickListener(new ReplyAction(position));
		mHolder.description.setOnClickListener(new ReplyAction(position));

		//收藏按钮
		mHolder.zy_collectnum_ll.setOnClickListener(new CollecAction(position,mHolder.shoucang,mHolder.tv_text,mHolder.tv_count));
		// State 0 unchecks and 1 checks the radio; any other value leaves the check as the
		// recycled row last had it.
		if (listEntity.getCollectState() == 0) {
			mHolder.shoucang.setChecked(false);
			mHolder.tv_text.setText("收藏");
		} else if(listEntity.getCollectState()==1) {
			mHolder.shoucang.setChecked(true);
			mHolder.tv_text.setText("收藏");
		}

		// The image path is appended to a fixed picture base URL and loaded asynchronously by the
		// image loader.
		String url="http://203.0.113.10/YiPaiDe/pic/"+listEntity.getImagePath();
		mHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(url, mHolder.image, options );
		return convertView;
	}

	/**
	 * Same conversion as in the reply adapter: 12288 becomes 32, and chars above 65280 and below
	 * 65375 drop by 65248, so 65281 becomes 33.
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

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Overwritten from the "userInfo" shared preferences on every favourite click, right before it
	 * is sent.
	 */
	private String userId;
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}
	/**
	 * Opens the poster's profile, passing getUserID as "friend".
	 */
	public class TextAction implements OnClickListener{
		int position;
		public TextAction(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// 点击名字，跳转到好友资料
			Intent intent=new Intent(context,FriendDataActivity.class);
			intent.putExtra("friend", getItem(position).getUserID());//用户id
			context.startActivity(intent);
		}

	}

	/**
	 * 点击详情
	 */
	public class ReplyAction implements OnClickListener{
		int position;
		public ReplyAction(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			ZhuyelistEntity listEntity = getItem(position);
			String sBulletinID=listEntity.getBulletin_ID();
			Intent intent = new Intent(activity, ReplyActivity.class);
			intent.putExtra("listEntity", listEntity);
			intent.putExtra("sBulletinID", sBulletinID);
			activity.startActivity(intent);
		}
	}


	public class FxcAction implements OnClickListener{
		int position;
		public FxcAction(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			if(!ModelUtils.isFastDoubleClick()){
				// 点击分享
				listEntity = getItem(position);
				// The entry has to be in the field before message 0 goes out, because initData
				// reads it when the handler runs.
				Message msg=Message.obtain();
				msg.what=0;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Passes getImage, not the getImagePath used for the row picture, as the "imagestr" extra to
	 * EnlargeActivity.
	 */
	public class ImgAction implements OnClickListener{
		int position;
		public ImgAction(int position){
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			// 点击图片，查看大图
			ZhuyelistEntity listEntity = getItem(position);
			String imagestr = listEntity.getImage();
			Intent intent = new Intent(activity, EnlargeActivity.class);
			intent.putExtra("imagestr", imagestr);
			activity.startActivity(intent);
		}

	}
	/**
	 * 点击收藏
	 */
	public class CollecAction implements OnClickListener{
		/**
		 * Keeps the row's radio and labels so a click can flip the radio at once, before the
		 * server answers.
		 */
		int position;
		RadioButton ra_shoucang;
		TextView tv_text;
		TextView tv_count;
		public CollecAction(int position,RadioButton ra_shoucang,TextView tv_text,TextView tv_count){
			this.position=position;
			this.ra_shoucang=ra_shoucang;
			this.tv_text=tv_text;
			this.tv_count=tv_count;
		}

		@Override
		public void onClick(View v) {
			HashMap<String, String> mMap = new HashMap<String, String>();
			 ZhuyelistEntity  listEntity=getItem(position);
			// 每次点击获取当前用户
			userId=ModelUtils.getShareData(context, "userInfo","userId");
			// Flips the radio first; exactly one request follows, since the two checks below test
			// the new state and its negation. Checked now means add with GetWebData type 1;
			// unchecked means delete with type 2.
			if (ra_shoucang.isChecked()) {
				ra_shoucang.setChecked(false);
			} else if(!ra_shoucang.isChecked()) {
				ra_shoucang.setChecked(true);
			}

			// The entry is not changed here; a later rebind restores the radio from
			// getCollectState unless GetWebData has updated it.
			if (ra_shoucang.isChecked()) {
				// 收藏
				tv_text.setText("收藏");
				mMap.put("userid", userId);
				mMap.put("sBulletinID", listEntity.getBulletin_ID()); 
				new ConnectWebAsyncTask(context,
						"http://203.0.113.10/YiPaiDe/bulletion/addFavorite.action",
						mMap, new GetWebData(1,position)).execute("Post");

			}
			if (!ra_shoucang.isChecked()) {
				// 取消收藏
				tv_text.setText("收藏");
				mMap.put("userid", userId);
				mMap.put("sBulletinID", listEntity.getBulletin_ID());
				new ConnectWebAsyncTask(context,
						"http://203.0.113.10/YiPaiDe/bulletion/delFavorite.action",
						mMap, new GetWebData(2,position)).execute("Post");
			} 
		}
	}
	class ViewHolder {
		TextView description;//详情
		TextView name;//发表者
		TextView collectnum;//标记数量
		TextView replynum;//回复数量
		ImageView image;
		LinearLayout zy_collectnum_ll;
		LinearLayout zy_replynum_ll;
		RadioButton shoucang;
		TextView tv_text;
		TextView tv_count;
	}
	/**
	 * Type 1 marks the entry as a favourite and type 2 clears it; position is the one captured
	 * when the click happened.
	 */
	private  class GetWebData implements ConnectWebResult{
		private int type;//标记
		private int position;//标记添加的条目
		public GetWebData(int type,int position){
			this.type=type;
			this.position=position;
		}
		@Override
		public void onReturnConnectWebResult(JSONObject result) {
			// A null result leaves the entry untouched, so the next rebind shows the old state and
			// count.
			if (result == null) {
				return;
			}
			Log.d("result", result.toString());
			switch (type) {
			case 1:
				try {
					// The server's "result" integer replaces the count, so {"result":5} shows
					// "(5)" once notifyDataSetChanged rebinds the row; a missing key throws
					// JSONException and skips the state change, toast and refresh.
					getItem(position).setCollectnum(result.getInt("result"));
					getItem(position).setCollectState(1);
					Toast.makeText(context, "收藏成功！",Toast.LENGTH_SHORT).show();
					ZylistviewAdapter.this.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				break;
			case 2:
				try {
					getItem(position).setCollectnum(result.getInt("result"));
					getItem(position).setCollectState(0);
					Toast.makeText(context, "取消收藏成功！",Toast.LENGTH_SHORT).show();
					ZylistviewAdapter.this.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				break;
			default:
				break;
			}
		}

	}
	/**
	 * Built without an explicit Looper, so it handles messages on the thread that created the
	 * adapter. Message 0 starts the share-link request; message 1 shows the dialog from listEntity
	 * and ShareUrl.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initData();
				break;
			case 1:
				//分享
				new ShareDialog(context).showShare(listEntity.getDescription()
						,ShareUrl,
						listEntity.getDescription()+ShareUrl,
						"http://203.0.113.10/YiPaiDe/pic/logo/logo.png",
						ShareUrl, ShareUrl,
						"医拍得",ShareUrl);
				break;
			default:
				break;
			}
		};
	};

	private void initData() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("sBulletinID", listEntity.getBulletin_ID());//参数
		getShareUrlData(mMap);
	}
	private void getShareUrlData(HashMap<String, String> mMap) {
		new ConnectWebAsyncTask(context,
				"http://203.0.113.10/YiPaiDe/bulletion/getItemShare.action",mMap,this)
		.execute("Post");
	}
	/**
	 * Callback of the share-link request. A null result makes ShareUrl a fixed share text; both
	 * cases send message 1. A reply without a "result" key throws JSONException, and no dialog
	 * opens.
	 */
	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		try {
			if (result!=null) {
				ShareUrl=result.getString("result");
				Message msg=Message.obtain();
				msg.what=1;
				handler.sendMessage(msg);
			} else {
				ShareUrl="这是来自医拍得的分享";
				Message msg=Message.obtain();
				msg.what=1;
				handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
