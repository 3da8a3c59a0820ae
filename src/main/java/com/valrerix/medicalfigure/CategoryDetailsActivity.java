/*
 * Shows a paged grid of one user's posts, replies or favourites, chosen by the "from" extra.
 * Pulling down reloads from page 0 and pulling up loads the next page. getData builds the request
 * and runs ConnectWebAsyncTask, whose GetWebData callback parses the reply into newList and posts
 * a message to the handler. The handler merges newList into list, refreshes the adapter and ends
 * the refresh animation. pageNO is shared between request and handler: it moves forward before a
 * next-page request and moves back when that page is empty or times out, so the next pull-up asks
 * for the same page again.
 */
package com.valrerix.medicalfigure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerix.medicalfigure.bean.ZhuyelistEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ConnectionUtil;
import com.valrerix.medicalfigure.tool.Options;
import com.valrerix.medicalfigure.tool.WebDataRespons;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 某个用户的图片、回复或收藏（网格）
 */
public class CategoryDetailsActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<GridView> {

	/**
	 * The message codes double as request types: INITIAL and CHANGE tell getData which page to
	 * fetch and tell the handler how to merge, while TIMEOUT marks a null response.
	 */
	private static final int INITIAL = 1;
	private static final int CHANGE = 2;
	private static final int TIMEOUT = 3;

	private TextView tv_back, tv_right, tv_title;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridAdapter adapter;
	private ArrayList<ZhuyelistEntity> list = new ArrayList<ZhuyelistEntity>();
	/**
	 * Last parsed page, written by GetWebData and read by the handler for INITIAL and CHANGE
	 * messages; a TIMEOUT message leaves it untouched.
	 */
	private ArrayList<ZhuyelistEntity> newList;
	private String titleText;
	private String userId;
	private String url;
	private int pageNO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_details);
		Intent intent = getIntent();
		titleText = intent.getStringExtra("titleText");
		userId = intent.getStringExtra("id");
		String from = intent.getStringExtra("from");
		// Any other value of "from" leaves url null.
		if ("picture".equals(from)) {
			url = ConnectionUtil.User_Posts_Detail;
		} else if ("reply".equals(from)) {
			url = ConnectionUtil.User_Posts_Reply;
		} else if ("collect".equals(from)) {
			url = ConnectionUtil.User_posts_collect;
		}
		initView();
		getData(INITIAL);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_content);
		tv_back = (TextView) findViewById(R.id.title_left);
		tv_right = (TextView) findViewById(R.id.title_right);
		//标题栏左侧TextView
		Drawable drawable = getResources().getDrawable(R.drawable.left_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_back.setCompoundDrawables(drawable, null, null, null);
		tv_right.setCompoundDrawables(null, null, null, null);
		tv_title.setText(titleText);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		adapter = new GridAdapter();
		mPullRefreshGridView.setAdapter(adapter);
		mPullRefreshGridView.setOnRefreshListener(this);
		mPullRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZhuyelistEntity listEntity = (ZhuyelistEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(CategoryDetailsActivity.this, ReplyActivity.class);
				intent.putExtra("listEntity", listEntity);
				intent.putExtra("sBulletinID", listEntity.getBulletin_ID());
				startActivity(intent);
			}
		});
	}

	/**
	 * INITIAL 取第一页，CHANGE 取下一页
	 */
	private void getData(int type) {
		// Example: after two pull-ups pageNO is 2; a pull-down resets it to 0, and the handler
		// then replaces the list instead of appending.
		if (type == INITIAL) {
			pageNO = 0;
		} else {
			pageNO++;
		}
		HashMap<String, String> mMap = new HashMap<String, String>();
		mMap.put("userid", userId);
		mMap.put("PageNO", String.valueOf(pageNO));
		// The result arrives later through GetWebData, tagged with this call's type.
		new ConnectWebAsyncTask(this, url, mMap, new GetWebData(type)).execute("Post");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		getData(INITIAL);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		getData(CHANGE);
	}

	private class GetWebData implements ConnectWebAsyncTask.ConnectWebResult {
		private int type;

		public GetWebData(int type) {
			this.type = type;
		}

		@Override
		public void onReturnConnectWebResult(JSONObject result) {
			// The callback only hands the result over; all list and adapter changes happen in
			// handleMessage on the thread the handler was created on.
			Message msg = Message.obtain();
			if (result == null) {
				msg.what = TIMEOUT;
				// arg1 keeps the request type, so the handler knows whether to undo the page step.
				msg.arg1 = type;
			} else {
				newList = WebDataRespons.getZhuyeData(result);
				msg.what = type;
			}
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INITIAL:
				// Pull-down replaces the whole list with page 0, dropping the items from later
				// pages.
				list.clear();
				list.addAll(newList);
				adapter.notifyDataSetChanged();
				break;
			case CHANGE:
				// Example: pageNO was 3 and a pull-up made it 4; page 4 came back empty, so pageNO
				// drops back to 3 and the next pull-up asks for 4 again.
				if (newList.size() == 0) {
					// 这一页没有数据，下次仍取这一页
					pageNO--;
					Toast.makeText(CategoryDetailsActivity.this, "没有更新的数据了!", Toast.LENGTH_SHORT).show();
				} else {
					list.addAll(newList);
					adapter.notifyDataSetChanged();
				}
				break;
			case TIMEOUT:
				if (msg.arg1 == CHANGE) {
					pageNO--;
				}
				Toast.makeText(CategoryDetailsActivity.this, "请求超时...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Runs for every message, timeouts included, so the pull indicator always stops.
			mPullRefreshGridView.onRefreshComplete();
		}
	};

	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(CategoryDetailsActivity.this);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ZhuyelistEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the ViewHolder stored in their tag instead of repeating the
			// findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_list, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.wode_gridView_image);
				holder.text = (TextView) convertView.findViewById(R.id.wode_gridView_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ZhuyelistEntity entity = getItem(position);
			// The image URL is the server image prefix joined with the entity's relative path.
			ImageLoader.getInstance().displayImage(ConnectionUtil.URLimg + entity.getImagePath(), holder.image, Options.getListOptions());
			holder.text.setText(entity.getDescription());
			return convertView;
		}
	}

	class ViewHolder {
		ImageView image;
		TextView text;
	}
}
