/*
 * Shows a paged, pull-to-refresh list of users whose rows open a friend profile screen. A pull
 * down clears the shared list and requests page 0, and a pull up requests the next page. The
 * endpoint is picked by buttonText, and every request carries the stored userId. The web task
 * reports back through onReturnConnectWebResult, which parks the parsed page in newList and posts
 * message 0 to MyHandler; MyHandler then appends that page to list and redraws. list is the same
 * object the adapter renders, so clearing or appending to it changes what the adapter shows.
 */
package com.valrerix.medicalfigure.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.medicalfigure.FriendDataActivity;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.adapter.PylistviewAdapter;
import com.valrerix.medicalfigure.bean.PengyouListEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PengyouListFragment extends ListFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, ConnectWebAsyncTask.ConnectWebResult {
	private PylistviewAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;


	/**
	 * The adapter renders this list by reference, and the two-argument constructor swaps in the
	 * caller's list, so that list is also cleared and appended to here.
	 */
	private ArrayList<PengyouListEntity> list = new ArrayList<PengyouListEntity>();

	/**
	 * Holds the latest parsed page between the web callback and MyHandler; it is cleared once its
	 * items are appended to list.
	 */
	private ArrayList<PengyouListEntity> newList = new ArrayList<PengyouListEntity>();

	/**
	 * Last page requested: reset to 0 on a pull down and incremented before each pull-up request,
	 * so the first pull up after a refresh asks for page 1.
	 */
	private int pageNO = 0;

	private Handler myHandler;
	private String userId;
	private String buttonText;

	@SuppressLint("ValidFragment")
	public PengyouListFragment(ArrayList<PengyouListEntity> list,
			String buttonText) {
		this.list = list;
		this.buttonText = buttonText;
	}

	public PengyouListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so onCreateView already has an adapter to set; buttonText is passed through
		// to the adapter as well.
		adapter = new PylistviewAdapter(getActivity(), list, buttonText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.pengyou_list, null);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// Read on each view creation; getData sends it as the userid field.
		userId = ModelUtils.getShareData(getActivity(), "userInfo", "userId");

		mPullRefreshListView.setAdapter(adapter);

		mPullRefreshListView.setOnRefreshListener(this);

		// Created in onCreateView on the main thread, so messages posted from the web callback are
		// handled on that thread.
		myHandler = new MyHandler();

		return view;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(getActivity(), FriendDataActivity.class);
		Bundle bundle = new Bundle();
		// position counts the pull-to-refresh list's header rows, so they are subtracted: with one
		// header, position 1 maps to list index 0.
		bundle.putString("friend", list.get(position - l.getHeaderViewsCount()).getUserId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Posts PageNO and userid as form fields; the reply arrives in onReturnConnectWebResult.
	 */
	private void getData(int pageNo, String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PageNO", pageNo + "");
		map.put("userid", userId);
		new ConnectWebAsyncTask(
				getActivity(), url, map, this).execute("Post");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		list.clear();
		pageNO = 0;
		// Only these two button texts choose an endpoint; any other buttonText sends no request.
		if ("取消关注".equals(buttonText)) {
			getData(pageNO, "http://203.0.113.10/ExampleServer/user/getAttentionUserList.action");
		} else if ("关注".equals(buttonText)) {
			getData(pageNO, "http://203.0.113.10/ExampleServer/user/getAttentionedUserList.action");
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		Log.e("ToRefresh", "up");
		pageNO++;
		if ("取消关注".equals(buttonText)) {
			getData(pageNO, "http://203.0.113.10/ExampleServer/user/getAttentionUserList.action");
		} else if ("关注".equals(buttonText)) {
			getData(pageNO, "http://203.0.113.10/ExampleServer/user/getAttentionedUserList.action");
		}
	}

	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		// On a null reply no message reaches MyHandler, so the refresh indicator is stopped here
		// instead.
		if (result == null) {
			Toast.makeText(getActivity(), "请求超时...", Toast.LENGTH_SHORT).show();
			mPullRefreshListView.onRefreshComplete();
			return;
		}
		newList = PengyouListEntity.getFriendListData(result);


		Message msg = Message.obtain();
		msg.what = 0;
		myHandler.sendMessage(msg);

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (newList.size() != 0) {
					list.addAll(newList);
					// Page 0 follows a pull down that cleared the list, so a fresh adapter is set;
					// later pages only notify. For example, 10 items on page 0 and then 8 on page
					// 1 leave 18 rows.
					if (pageNO == 0) {
						adapter = new PylistviewAdapter(getActivity(), list,
								buttonText);
						mPullRefreshListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					newList.clear();
				} else {
					// An empty page leaves both list and adapter untouched.
					Toast.makeText(getActivity(), "没有更新的数据了!",
							Toast.LENGTH_SHORT).show();
				}
				// Reached on both branches, so the refresh indicator ends whether or not rows were
				// added.
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	}

}
