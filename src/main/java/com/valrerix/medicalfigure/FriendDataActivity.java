/*
 * Shows another user's profile and lets the current user follow or unfollow them. onCreate reads
 * its own id through ModelUtils and the other id from the friend extra, builds the views, then
 * requests the profile. Every request goes through getData and returns to
 * onReturnConnectWebResult. A reply whose result is "success" follows a follow change and triggers
 * a fresh profile fetch. Any other reply is parsed as a list and passed to MyHandler, which fills
 * the views from its first entry. The button's current label decides which follow action the next
 * click sends.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerix.medicalfigure.bean.PengyouListEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 他的资料界面
 *
 */
public class FriendDataActivity extends Activity implements ConnectWebAsyncTask.ConnectWebResult{

	private TextView tv_back, tv_right, tv_title, tv_name, tv_major, tv_mark,tv_pic,tv_rep;
	private ImageView img_view ;
	private String userId;
	private String friendId;
	protected ImageLoader imageLoader;
	ArrayList<PengyouListEntity> list;
	private Button attentionBtn;
	private TextView tv_attention;
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取自身id
		userId = ModelUtils.getShareData(this, "userInfo", "userId");
		//获取对方id
		friendId= getIntent().getStringExtra("friend");
		setContentView(R.layout.activity_user_details);
		initView();
		// The handler must exist before getData starts a request, because the profile reply
		// reaches the views through it.
		myHandler = new MyHandler();
		getData(userId, friendId, "http://203.0.113.10/YiPaiDe/user/getSingleByUser.action");
	}

	private void initView(){
		tv_pic=(TextView) findViewById(R.id.tv_pic);
		tv_pic.setText("他的图片");
		tv_rep=(TextView) findViewById(R.id.tv_reply);
		tv_rep.setText("他的回复");
		tv_name = (TextView) findViewById(R.id.wode_tv_name);
		tv_major = (TextView) findViewById(R.id.wode_tv_major);
		tv_mark = (TextView) findViewById(R.id.wode_tv_jifen);
		img_view = (ImageView) findViewById(R.id.wode_iv_myphoto);
		tv_attention=(TextView) findViewById(R.id.text_attention);
		attentionBtn=(Button) findViewById(R.id.button_attention);
		imageLoader = ImageLoader.getInstance();
		//标题栏左侧TextView
		Drawable drawable=getResources().getDrawable(R.drawable.left_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_back = (TextView) findViewById(R.id.title_left);
		tv_right = (TextView) findViewById(R.id.title_right);
		tv_title = (TextView) findViewById(R.id.title_content);
		tv_back.setCompoundDrawables(drawable, null, null,null);
		tv_right.setCompoundDrawables(null, null, null,null);
		tv_title.setText("他的资料");

		tv_back.setOnClickListener(new BackListener());
		tv_pic.setOnClickListener(new TextViewClickListener());
		tv_rep.setOnClickListener(new TextViewClickListener());
		//关注按钮的点击事件
		attentionBtn.setOnClickListener(new AttentionBtnAction());
		
		//判断该页是否是自身，如果是，隐藏关注按钮
		if(userId.equals(friendId)){
			attentionBtn.setVisibility(View.GONE);
			tv_attention.setVisibility(View.GONE);
		}else{
			attentionBtn.setVisibility(View.VISIBLE);
			tv_attention.setVisibility(View.VISIBLE);
			
		}
	}


	private void getData(String userId,String buserId,String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);//当前用户id
		map.put("buserid", buserId);//对方用户id
		new ConnectWebAsyncTask(FriendDataActivity.this, url, map, FriendDataActivity.this).execute("Post");
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		//请求失败时返回null，不做处理
		if (result == null) {
			return;
		}
		Message msg = Message.obtain();
		try {
			//当是关注时，关注过来的返回的是result
			if("success".equals(result.getString("result"))){
				String url = "http://203.0.113.10/YiPaiDe/user/getSingleByUser.action";
				getData(userId, friendId,url);
			}else{
					Log.d("onReturnConnectWebResult", result.toString());
					//返回的是list
					list = PengyouListEntity.getFriendListData(result);
					msg.what = 0;
					myHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The profile is the first list entry, so the parsed list must not be empty.
				tv_name.setText(list.get(0).getFriendName());
				tv_major.setText("专业："+list.get(0).getCmajor());
				tv_mark.setText("积分："+list.get(0).getTotalMark());
				imageLoader.displayImage("http://203.0.113.10/YiPaiDe/pic/"+list.get(0).getPicUrl(), img_view, Options.getListOptions());
				// 2 shows the mutual label with the unfollow button, 1 the unfollow button without
				// a label, and 0 the follow button. Any other value leaves both texts unchanged.
				if(list.get(0).getIsAttention()==2){
					tv_attention.setText("互相关注");
					attentionBtn.setText("取消关注");
				}else if(list.get(0).getIsAttention()==1){
					tv_attention.setText("");
					attentionBtn.setText("取消关注");
				}else if(list.get(0).getIsAttention()==0){
					tv_attention.setText("");
					attentionBtn.setText("关注");
				}
				break;

			default:
				break;
			}
		}
	}
	class BackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}

	}
	class AttentionBtnAction implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Button b = (Button)v;
			// The label that MyHandler last set acts as the state. "关注" sends attentionUser and
			// "取消关注" sends unAttentionUser. Any other label sends nothing.
			if("关注".equals(b.getText())){
				//请求服务器进行关注
				getData(userId, friendId,"http://203.0.113.10/YiPaiDe/user/attentionUser.action");
			}else if("取消关注".equals(b.getText())){
				//点击取消关注取消关注
				getData(userId, friendId,"http://203.0.113.10/YiPaiDe/user/unAttentionUser.action");
			}

		}

	}
	class TextViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Both links open CategoryDetailsActivity with the friend id and a title. The from
			// value, picture or reply, marks which link was tapped.
			Intent intent=new Intent(FriendDataActivity.this,CategoryDetailsActivity.class);
			if(v.getId()==R.id.tv_pic){
				System.out.println("他的图片");
				Bundle  bundle=new Bundle();
				bundle.putString("titleText", "他的图片");
				bundle.putString("id", friendId);
				bundle.putString("from", "picture");
				intent.putExtras(bundle);
			}
			else if(v.getId()==R.id.tv_reply){
				System.out.println("他的回复");
				Bundle  bundle=new Bundle();
				bundle.putString("titleText", "他的回复");
				bundle.putString("id", friendId);
				bundle.putString("from", "reply");
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
	}
}
