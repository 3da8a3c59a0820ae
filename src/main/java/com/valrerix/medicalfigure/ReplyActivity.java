/*
 * Shows one bulletin post with its pictures, author details, reply list and favourite count, and
 * lets the user comment, reply to a reply, favourite or unfavourite, delete their own post, or
 * fetch a share link. Every server call goes through a ConnectWebAsyncTask, and each request
 * carries a GetWebData tagged with a type code. That callback turns the JSON result into a message
 * for the handler, which refreshes the list, shows a toast or closes the screen. The post entity
 * and bulletin id must come in the launching intent before the views are built. A separate share
 * handler and the activity's own result callback fetch a share URL and then open the share dialog.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.adapter.EnlargeAdaper;
import com.valrerix.medicalfigure.adapter.ReplylistviewAdapter;
import com.valrerix.medicalfigure.bean.ReplyEntity;
import com.valrerix.medicalfigure.bean.ZhuyelistEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ListViewUtility;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.Options;
import com.valrerix.medicalfigure.tool.WebDataRespons;
import com.valrerix.medicalfigure.view.MyAdvViewPager;
import com.valrerix.medicalfigure.view.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ConnectWebResult only for the share-URL request; every other request
 * uses a GetWebData instance.
 */
public class ReplyActivity extends Activity implements View.OnClickListener, ConnectWebAsyncTask.ConnectWebResult {
	/**
	 * Request type codes serve both as the GetWebData type and as the handler's msg.what, so each
	 * value must stay unique among them.
	 */
	private static final int REPLYCONFIRM = 0;
	private static final int INITIAL = 1;
	private static final int ADDCOLLECT = 3;
	private static final int REMOVECOLLECT = 4;
	private static final int DEL_BULLETION = 5;
	private static final int DEL_BULLETION_SUCCEED = 6;
	private static final int DEL_BULLETION_FAILED = 7;

	TextView reply_name, reply_description, replynum, collectnum;
	private ImageView reply_image;
	/**
	 * replyList is the list the adapter shows; newreplyList holds the latest parsed server result
	 * until the handler copies it over.
	 */
	private ArrayList<ReplyEntity> replyList = new ArrayList<ReplyEntity>();
	private ArrayList<ReplyEntity> newreplyList;
	private ReplylistviewAdapter listviewAdapter;
	private TextView backtrack, title3_content, title3_right;
	private MyAdvViewPager mViewPager;
	private TextView delBulletion;
	private ArrayList<String> imglist;
	private String imagestr;
	private String imgstr;
	private ListView replyListContainer;
	private EditText edit;
	private EnlargeAdaper mEnlargeAdaper;
	TableLayout reply_ziliao;
	private LinearLayout reply_collectnum_ll, reply_replynum_ll, shurukuang;
	private TextView reply_con_confirm, reply_con_confirm2;
	private EditText reply_con_et;
	private ZhuyelistEntity zhuyelistEntity;
	private String userId;

	private int PageNO = 1;
	private RadioButton reply_collect_button;
	private TextView reply_text_shoucang;
	/**
	 * sBulletinID comes from the intent and is used to load replies, post comments and change
	 * favourites, while delete and share use the entity's getBulletin_ID().
	 */
	private String sBulletinID;
	/**
	 * Overwritten in onCreate with the logged-in user id from shared data, so the initial value
	 * only matters before that call.
	 */
	private String srcUserID = "122";
	private String imageUrl;
	// 显示图片
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Gesture state for the image pager's touch listener: the last raw position and the horizontal
	 * and vertical distance totals for the current gesture.
	 */
	private float mLastMotionX;
	private float mLastMotionY;
	private float xDistance;
	private float yDistance;
	private boolean mIsBeingDragged = true;
	/**
	 * Id of the reply being answered, set when a list item is tapped and cleared to "" once
	 * replyToReply has sent it.
	 */
	private String srcId = "123";
	/**
	 * DETERMINATION is only read when the input field is tapped, and only the value 2 switches
	 * back to the comment button; DETERMINATIONf is set to 1 when a reply item is tapped.
	 */
	private int DETERMINATION = 0;
	private int DETERMINATIONf = 0;
	/**
	 * Filled from the server's "result" field by onReturnConnectWebResult just before the share
	 * dialog is shown.
	 */
	private String ShareUrl;
	private View activityRoot;

	private final String TAG = ReplyActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		imageLoader = ImageLoader.getInstance();
		// The user id must be read before initView, because initView compares it with the post's
		// owner to decide whether the delete button shows.
		srcUserID = ModelUtils.getShareData(this, "userInfo", "userId");
		options = Options.getListOptions();
		sBulletinID = getIntent().getStringExtra("sBulletinID");
		// initView and every request builder dereference this entity, so the launching intent must
		// supply "listEntity".
		zhuyelistEntity = (ZhuyelistEntity) getIntent().getSerializableExtra("listEntity");
		initView();
		initData();
	}

	/**
	 * 图片链接
	 */
	private String getImageUrl() {
		// "".equals(null) is false, so a null path falls through to the second check; either empty
		// or null gives the fixed logo URL.
		imageUrl = zhuyelistEntity.getImagePath();
		if ("".equals(imageUrl) || imageUrl == null) {
			imageUrl = "http://203.0.113.10/YiPaiDe/pic/logo/logo.png";
		}
		return imageUrl;
	}

	private void initView() {
		title3_content = (TextView) findViewById(R.id.title3_content);
		backtrack = (TextView) findViewById(R.id.title3_de_left);
		title3_right = (TextView) findViewById(R.id.title3_right);
		title3_right.setVisibility(View.GONE);
		mViewPager = (MyAdvViewPager) findViewById(R.id.reply_viewp);
		reply_ziliao = (TableLayout) findViewById(R.id.reply_ziliao);
		reply_name = (TextView) findViewById(R.id.reply_name);
		reply_description = (TextView) findViewById(R.id.reply_description);
		replynum = (TextView) findViewById(R.id.reply_replynum);
		collectnum = (TextView) findViewById(R.id.reply_collectnum);
		reply_image = (ImageView) findViewById(R.id.reply_imageview);
		reply_con_et = (EditText) findViewById(R.id.reply_con_et);
		reply_con_confirm = (TextView) findViewById(R.id.reply_con_confirm);
		reply_con_confirm2 = (TextView) findViewById(R.id.reply_con_confirm2);
		reply_collectnum_ll = (LinearLayout) findViewById(R.id.reply_collectnum_ll);
		replyListContainer = (ListView) findViewById(R.id.reply_list_container);
		reply_collect_button = (RadioButton) findViewById(R.id.reply_radio_shoucang);
		reply_text_shoucang = (TextView) findViewById(R.id.reply_text_shoucang);
		reply_replynum_ll = (LinearLayout) findViewById(R.id.reply_replynum_ll);
		shurukuang = (LinearLayout) findViewById(R.id.shurukuang);
		reply_collectnum_ll.setOnClickListener(this);
		reply_replynum_ll.setOnClickListener(this);
		// A collect state other than 0 or 1 leaves the button in its layout default.
		if (zhuyelistEntity.getCollectState() == 0) {
			reply_collect_button.setChecked(false);
			reply_text_shoucang.setText("收藏");
		} else if (zhuyelistEntity.getCollectState() == 1) {
			reply_collect_button.setChecked(true);
			reply_text_shoucang.setText("收藏");
		}

		imgstr = zhuyelistEntity.getImage();

		// Image names are joined with ",,,"; "a.jpg,,,b.jpg" splits into two entries and uses the
		// pager, while one name uses the single ImageView. An empty string still yields one empty
		// entry, so get(0) further down has an element.
		String[] imgs = imgstr.split(",,,");
		imglist = new ArrayList<String>();
		for (int i = 0; i < imgs.length; i++) {
			imglist.add(imgs[i]);
		}
		if (imglist.size() > 1) {
			mViewPager.setVisibility(View.VISIBLE);
			reply_image.setVisibility(View.GONE);
			mEnlargeAdaper = new EnlargeAdaper(this, imglist, true);
			mViewPager.setAdapter(mEnlargeAdaper);
			mViewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					// The pager's gesture detector gets every event first so it can still report
					// simple taps to the click listener set below.
					mViewPager.getGestureDetector().onTouchEvent(ev);
					float x = ev.getRawX();
					float y = ev.getRawY();
					switch (ev.getAction()) {
					// ACTION_DOWN has no break and falls into the move logic: with both totals
					// reset and the diffs zero, the totals are equal, so the pager claims the
					// gesture from the start.
					case MotionEvent.ACTION_DOWN:
						yDistance = xDistance = 0.0f;
						mLastMotionX = x;
						mLastMotionY = y;
					case MotionEvent.ACTION_MOVE:
						final float xDiff = Math.abs(x - mLastMotionX);
						final float yDiff = Math.abs(y - mLastMotionY);
						xDistance += xDiff;
						yDistance += yDiff;

						final float distance = xDistance - yDistance;
						// Horizontal travel at least equal to vertical (within a float tolerance)
						// keeps the parent from intercepting, so a sideways swipe pages images;
						// otherwise the parent may take over and scroll vertically. For example,
						// after moves of 30 px across and 10 px down, xDistance 30 beats yDistance
						// 10 and the pager keeps the gesture.
						if (xDistance > yDistance || Math.abs(xDistance - yDistance) < 0.00001f) {
							mIsBeingDragged = true;
							mLastMotionX = x;
							mLastMotionY = y;
							v.getParent().requestDisallowInterceptTouchEvent(true);
						} else{
							mIsBeingDragged = false;
							v.getParent().requestDisallowInterceptTouchEvent(false);
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						if (mIsBeingDragged) {
							v.getParent().requestDisallowInterceptTouchEvent(false);
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					// Returning false lets the pager still handle the event itself.
					return false;
				}
			});
			mViewPager.setOnSimpleClickListener(new MyAdvViewPager.onSimpleClickListener() {

				@Override
				public void setOnSimpleClickListenr(int mPosition) {
					// The tapped page index picks the file name, which is added to the server
					// picture path and opened full screen.
					imagestr = "http://203.0.113.10/YiPaiDe/pic/" + imglist.get(mPosition);
					Intent intent = new Intent(ReplyActivity.this, EnlargeActivity.class);
					intent.putExtra("imagestr", imagestr);
					startActivity(intent);
				}
			});
		} else {
			mViewPager.setVisibility(View.GONE);
			reply_image.setVisibility(View.VISIBLE);
			// With one image the full URL is stored in imagestr too, so a tap on reply_image opens
			// the same picture in EnlargeActivity.
			String imageUri = "http://203.0.113.10/YiPaiDe/pic/" + imglist.get(0);
			imagestr = imageUri;
			reply_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(imageUri, reply_image, options);
			reply_image.setOnClickListener(this);
		}

		reply_description.setText(zhuyelistEntity.getDescription());
		reply_name.setText(zhuyelistEntity.getName());
		replynum.setText("(" + zhuyelistEntity.getReplynum() + ")");
		collectnum.setText("(" + zhuyelistEntity.getCollectnum() + ")");
		title3_content.setText("回复");
		backtrack.setOnClickListener(this);
		reply_ziliao.setOnClickListener(this);
		reply_con_confirm.setOnClickListener(this);
		reply_collectnum_ll.setOnClickListener(this);
		reply_con_et.setOnClickListener(this);
		reply_con_confirm2.setOnClickListener(this);
		replyListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// srcId is taken from the tapped item's sBulletinID and is later sent as
				// data.srcId by replyToReply.
				srcId = listviewAdapter.getItem(position).getsBulletinID();
				reply_con_et.setFocusable(true);
				reply_con_et.setFocusableInTouchMode(true);
				reply_con_et.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) reply_con_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//输入面板弹出
				inputManager.showSoftInput(reply_con_et, 0);
				// The hint names the user being answered, and the second confirm button takes over
				// so the send goes through replyToReply instead of getreplyconfirm.
				reply_con_et.setHint("回复  " + listviewAdapter.getItem(position).getReplyNeck());
				reply_con_confirm.setVisibility(View.GONE);
				reply_con_confirm2.setVisibility(View.VISIBLE);
				shurukuang.setVisibility(View.VISIBLE);

				DETERMINATIONf = 1;
			}
		});
		delBulletion = (TextView) findViewById(R.id.reply_del);
		// Only the post's owner sees the delete control; for anyone else it stays hidden and has
		// no click listener.
		if (srcUserID.equals(zhuyelistEntity.getUserID())) {
			delBulletion.setVisibility(View.VISIBLE);
			delBulletion.setOnClickListener(this);
		} else {
			delBulletion.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title3_de_left:
			onBackPressed();
			break;
		case R.id.reply_ziliao:
			Intent intent1 = new Intent(ReplyActivity.this, FriendDataActivity.class);
			intent1.putExtra("friend", zhuyelistEntity.getUserID() + "");
			startActivity(intent1);
			break;
		case R.id.reply_imageview:
			Intent intent = new Intent(ReplyActivity.this, EnlargeActivity.class);
			intent.putExtra("imagestr", imagestr);
			startActivity(intent);
			break;
		case R.id.reply_con_et:
			Log.e("DETERMINATION", DETERMINATION + "");
			if (DETERMINATION == 2) {
				reply_con_confirm.setVisibility(View.VISIBLE);
				reply_con_confirm2.setVisibility(View.GONE);
			}
			break;
		case R.id.reply_collectnum_ll:
			HashMap<String, String> mMap = new HashMap<String, String>();
			// The click flips the button first, then its new state picks the call: checked now
			// means add to favourites, unchecked means remove.
			if (reply_collect_button.isChecked()) {
				reply_collect_button.setChecked(false);
			} else if (!reply_collect_button.isChecked()) {
				reply_collect_button.setChecked(true);
			}
			if (reply_collect_button.isChecked()) {
				reply_text_shoucang.setText("收藏");
				addCollect();
			}
			if (!reply_collect_button.isChecked()) {
				reply_text_shoucang.setText("收藏");
				removeCollect();
			}
			break;
		case R.id.reply_replynum_ll:
			reply_con_confirm.setVisibility(View.VISIBLE);
			reply_con_confirm2.setVisibility(View.GONE);
			shurukuang.setVisibility(View.VISIBLE);
			reply_con_et.setHint("评论");
			break;
		case R.id.reply_con_confirm:
			// Blank input is refused with a toast; otherwise the request is built from the current
			// text before the field is cleared, which is why the clear comes after the call.
			if (!TextUtils.isEmpty(reply_con_et.getText().toString())) {
				getreplyconfirm();
				reply_con_et.setText("");
			} else {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.reply_con_confirm2:
			if (!TextUtils.isEmpty(reply_con_et.getText().toString())) {
				// srcId is cleared and the plain comment button restored after sending, so the
				// next send is a top-level comment unless another item is tapped.
				replyToReply(srcId);
				reply_con_et.setText("");
				srcId = "";
				reply_con_confirm.setVisibility(View.VISIBLE);
				reply_con_confirm2.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.reply_del:
			delBulletion();
			break;
		}
	}

	/**
	 * Confirms with a dialog before sending the delete request; only the positive button posts it,
	 * and the outcome comes back as DEL_BULLETION and is sorted into succeed or failed.
	 */
	private void delBulletion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HashMap<String, String> mMap = new HashMap<String, String>();
				mMap.put("sBulletinID", zhuyelistEntity.getBulletin_ID());
				new ConnectWebAsyncTask(ReplyActivity.this, "http://203.0.113.10/YiPaiDe/bulletion/delBulletionItem.action", mMap, new GetWebData(DEL_BULLETION)).execute("Post");
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Reloads every reply for the bulletin; called on start and again by the handler after each
	 * comment or reply is posted.
	 */
	private void initData() {
		PageNO = 0;
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("sBulletinID", sBulletinID);
		getReplyData(mMap, INITIAL);
	}

	private void getreplyconfirm() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		// A top-level comment sends the bulletin id as both origin and source; a reply to an item
		// puts that item's id in data.srcId instead (see replyToReply).
		mMap.put("data.originId", sBulletinID);
		// Top-level comments send the bulletin id as both origin and source.
		mMap.put("data.srcId", sBulletinID);
		Log.e("sBulletinID", sBulletinID);
		mMap.put("data.detail", reply_con_et.getText().toString());
		// data.reply_ID carries the logged-in user as the author of the new comment.
		mMap.put("data.reply_ID", srcUserID);
		getReplyData(mMap, REPLYCONFIRM);
	}

	private void addCollect() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("userid", srcUserID);
		mMap.put("sBulletinID", sBulletinID);
		getReplyData(mMap, ADDCOLLECT);
	}

	private void removeCollect() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("userid", srcUserID);
		mMap.put("sBulletinID", sBulletinID);
		getReplyData(mMap, REMOVECOLLECT);
	}

	/**
	 * Maps each type code to its endpoint; any other code, including DEL_BULLETION, sends nothing
	 * here, so deletion posts its own request.
	 */
	private void getReplyData(HashMap<String, String> mMap, int type) {
		switch (type) {
		case REPLYCONFIRM:
			new ConnectWebAsyncTask(ReplyActivity.this, "http://203.0.113.10/YiPaiDe/bulletion/addBulletion.action", mMap, new GetWebData(type)).execute("Post");
			break;
		case INITIAL:
			new ConnectWebAsyncTask(ReplyActivity.this, "http://203.0.113.10/YiPaiDe/bulletion/getItemReplyAll.action", mMap, new GetWebData(type)).execute("Post");
			break;
		case ADDCOLLECT:
			new ConnectWebAsyncTask(ReplyActivity.this, "http://203.0.113.10/YiPaiDe/bulletion/addFavorite.action", mMap, new GetWebData(type)).execute("Post");
			break;
		case REMOVECOLLECT:
			new ConnectWebAsyncTask(ReplyActivity.this, "http://203.0.113.10/YiPaiDe/bulletion/delFavorite.action", mMap, new GetWebData(type)).execute("Post");
			break;
		default:
			break;
		}
	}

	/**
	 * 评论回复结果返回
	 *
	 */
	private class GetWebData implements ConnectWebAsyncTask.ConnectWebResult {
		/**
		 * Picks which branch handles the JSON, so one class serves every request type.
		 */
		private int type;

		public GetWebData(int type) {
			this.type = type;
		}

		@Override
		public void onReturnConnectWebResult(JSONObject result) {
			switch (type) {
			case INITIAL:
				// A failed request (null) leaves newreplyList null, so the handler keeps the list shown.
				newreplyList = result != null ? WebDataRespons.getReplyData(result) : null;
				handler.sendEmptyMessage(INITIAL);
				break;
			case REPLYCONFIRM:
				try {
					if (result != null) {
						// On success the server's "result" integer is the new reply count; a
						// missing or non-integer value is logged, and the handler still reloads
						// the list.
						replynum.setText("(" + result.getInt("result") + ")");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(REPLYCONFIRM);
				break;
			case ADDCOLLECT:
				try {
					if (result != null) {
						// Add and remove both show the count the server returns, so the number
						// shown follows the server, not a local increment.
						collectnum.setText("(" + result.getInt("result") + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(ADDCOLLECT);
				break;
			case REMOVECOLLECT:
				try {
					if (result != null) {
						collectnum.setText("(" + result.getInt("result") + ")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(REMOVECOLLECT);
				break;
			case DEL_BULLETION:
				try {
					// Only the exact string "success" counts as a deleted post; any other value,
					// a missing key, or a failed request (null) is reported as a failure.
					if(result != null && "success".equals(result.getString("result"))){
						handler.sendEmptyMessage(DEL_BULLETION_SUCCEED);
					}else{
						handler.sendEmptyMessage(DEL_BULLETION_FAILED);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DEL_BULLETION_FAILED);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 处理回复信息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEL_BULLETION_SUCCEED:
				Toast.makeText(ReplyActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				// Flags the main page for a refresh before this screen closes, so the deleted post
				// is no longer listed there.
				AppApplication application = (AppApplication) getApplication();
				application.setMainPageNeedRefresh(true);
				finish();
				break;
			case DEL_BULLETION_FAILED:
				Toast.makeText(ReplyActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				break;
			case REPLYCONFIRM:
				// A posted comment or reply triggers a full reload rather than appending locally,
				// so the list matches the server.
				initData();
				break;
			case INITIAL:
				// A null list, from a failed load, leaves the current list and adapter untouched.
				if (newreplyList != null && replyListContainer != null) {
					replyList.clear();
					replyList.addAll(newreplyList);
					// A new adapter is set each time, and the ListView height is then set from its
					// children so it can expand fully inside its scrolling parent.
					listviewAdapter = new ReplylistviewAdapter(ReplyActivity.this, replyList);
					replyListContainer.setAdapter(listviewAdapter);
					ListViewUtility.setListViewHeightBasedOnChildren(replyListContainer);
					// The fresh list is emptied once it has been copied into replyList.
					newreplyList.clear();
				}
				break;
			default:
				break;
			}
		}
	};

	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 starts the share-URL request; message 1, posted by
			// onReturnConnectWebResult once the URL is stored, shows the dialog.
			case 0:
				initShareData();
				break;
			case 1:
				imageUrl = getImageUrl();
				ShareDialog share = new ShareDialog(ReplyActivity.this);
				String content = zhuyelistEntity.getDescription();
				// The post description serves as the title and, joined with the URL, as the text,
				// while the preview image is the fixed logo.
				share.showShare(content, ShareUrl, content + ShareUrl, "http://203.0.113.10/YiPaiDe/pic/logo/logo.png", ShareUrl, ShareUrl, "医拍得", ShareUrl);
				System.out.println(zhuyelistEntity.getImagePath() + "-------------------------------------------------");
				break;
			}
		}
	};

	/**
	 * Uses the entity's bulletin id, and the result comes back through the activity's own
	 * onReturnConnectWebResult, not a GetWebData.
	 */
	private void initShareData() {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("sBulletinID", zhuyelistEntity.getBulletin_ID());
		getShareUrlData(mMap);
	}

	private void getShareUrlData(HashMap<String, String> mMap) {
		new ConnectWebAsyncTask(ReplyActivity.this, "http://203.0.113.10/YiPaiDe/bulletion/getItemShare.action", mMap, this).execute("Post");
	}

	/**
	 * 结果返回
	 * 
	 */
	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		try {
			// A null result means the request failed, so the user sees a server-error toast and no
			// share dialog opens.
			if (result != null) {
				ShareUrl = result.getString("result");
				Message msg = Message.obtain();
				msg.what = 1;
				shareHandler.sendMessage(msg);
			} else {
				Toast.makeText(ReplyActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as a top-level comment except that data.srcId is the tapped reply's id, so the
	 * server can link the new reply to it while originId still points at the bulletin.
	 */
	private void replyToReply(String srcId) {
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("data.originId", sBulletinID);
		mMap.put("data.srcId", srcId);
		Log.e("sBulletinID", sBulletinID);
		Log.e("srcId", srcId);
		mMap.put("data.detail", reply_con_et.getText().toString());
		mMap.put("data.reply_ID", srcUserID);
		getReplyData(mMap, REPLYCONFIRM);
	}

}
