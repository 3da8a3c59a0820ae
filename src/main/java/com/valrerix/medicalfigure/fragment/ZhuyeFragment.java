/*
 * Shows a pull-to-refresh list of items fetched from a web service. It shows all items, or only
 * one class when a class id was passed to the constructor. Pulling down, or a first display,
 * clears the list and requests page 0. Pulling up raises the page number and appends the results.
 * Each request runs through ConnectWebAsyncTask with a GetWebData callback tagged by one of four
 * request codes; the callback parses the JSON into newList and posts the same code to handler,
 * which copies newList into zhuyeList and updates the adapter. An empty first page shows
 * PengyouNoMessageFragment instead of the list.
 */
package com.valrerix.medicalfigure.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.adapter.ZylistviewAdapter;
import com.valrerix.medicalfigure.bean.ZhuyelistEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;
import com.valrerix.medicalfigure.tool.WebDataRespons;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ZhuyeFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	private ZylistviewAdapter listviewAdapter;
	/**
	 * Backing list for the adapter; it lives on the fragment rather than the view, so after the
	 * view is recreated its items can be rebound without a new request.
	 */
	private ArrayList<ZhuyelistEntity> zhuyeList = new ArrayList<ZhuyelistEntity>();
	/**
	 * Hands parsed results from the web callback to handler, which clears it once the items have
	 * been copied into zhuyeList.
	 */
	private ArrayList<ZhuyelistEntity> newList;
	/**
	 * Sent as the pageNO parameter; a refresh resets it to 0 and each pull-up adds one, so a
	 * refresh followed by two pull-ups sends "2".
	 */
	private int pageNO = 1;
	/**
	 * Empty means all items; any other value selects the class URLs and adds a classid parameter
	 * to every request.
	 */
	private String classId = "";
	private String userid;

	private FragmentManager manager;
	private FragmentTransaction transaction;

	/**
	 * Set by onResume when it starts a first load, and reset in onCreateView, so onResume can tell
	 * a recreated view holding cached data from an untouched one.
	 */
	private boolean isInited = false; // 是否是第一次加载主页

	/**
	 * These constants serve both as request tags and as handler message codes; the CAT_ pair does
	 * the same refresh and load-more work for a single class.
	 */
	private static final int INITIAL = 1;
	private static final int CHANGE = 2;

	private static final int CAT_INITIAL = 3;
	private static final int CAT_CHANGE = 4;
	private final String TAG = "ZhuyeFragement";

	public ZhuyeFragment() {
		super();
		Log.v(TAG, "无参构造函数");
	}

	public ZhuyeFragment(String classId) {
		super();
		this.classId = classId;
		Log.v(TAG, "有参数的构造函数classId=" + classId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userid = ModelUtils.getShareData(getActivity(), "userInfo", "userId");
		Log.v(TAG, "onCreateView -- userid=" + userid);
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_zhuye, container, false);
		initView(view);
		// 新建Fragment时，初始化状态为false
		isInited = false;
		return view;
	}

	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);

		mPullRefreshListView.setOnRefreshListener(this);
	}

	/**
	 * Clearing zhuyeList here means a later onResume also sees an empty list until the handler
	 * refills it.
	 */
	private void refreshZhuyeData(int tag) {
		zhuyeList.clear();
		pageNO = 0;
		HashMap<String, String> mMap = new HashMap<String, String>();
		// 分类别无classid
		if (!("".equals(classId))) {
			mMap.put("classid", classId);
		}
		mMap.put("pageNO", String.valueOf(pageNO));
		mMap.put("userid", userid);
		getZhuyeData(mMap, tag);
	}

	private void loadMoreZhuyeData(int tag) {
		pageNO++;
		HashMap<String, String> mMap = new HashMap<String, String>();
		if (!("".equals(classId))) {
			mMap.put("classid", classId);
		}
		mMap.put("pageNO", String.valueOf(pageNO));
		mMap.put("userid", userid);
		getZhuyeData(mMap, tag);
	}

	/**
	 * INITIAL and CHANGE post to getItem.action, the CAT_ tags to getItemByClass.action, all with
	 * the same parameter map; any other tag sends nothing.
	 */
	private void getZhuyeData(HashMap<String, String> mMap, int type) {
		switch (type) {
		case INITIAL:// 刷新全部
			new ConnectWebAsyncTask(getActivity(),
					"http://203.0.113.10/app/bulletion/getItem.action", mMap,
					new GetWebData(type)).execute("Post");
			break;
		case CHANGE:// 加载更多
			new ConnectWebAsyncTask(getActivity(),
					"http://203.0.113.10/app/bulletion/getItem.action", mMap,
					new GetWebData(type)).execute("Post");
			break;
		case CAT_INITIAL:// 刷新分类
			new ConnectWebAsyncTask(getActivity(),
					"http://203.0.113.10/app/bulletion/getItemByClass.action",
					mMap, new GetWebData(type)).execute("Post");
			break;
		case CAT_CHANGE:// 刷新更多
			new ConnectWebAsyncTask(getActivity(),
					"http://203.0.113.10/app/bulletion/getItemByClass.action",
					mMap, new GetWebData(type)).execute("Post");
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the tag of the request that created it, so each response is routed to the matching
	 * handler case.
	 */
	private class GetWebData implements ConnectWebAsyncTask.ConnectWebResult {
		private int type;

		public GetWebData(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onReturnConnectWebResult(JSONObject result) {
			// A null result is treated as a timeout; ending the refresh here stops the indicator
			// from spinning forever.
			if (result == null) {
				Toast.makeText(getActivity(), "请求超时...", Toast.LENGTH_SHORT).show();
				mPullRefreshListView.onRefreshComplete();
				return;
			}
			Log.e("resultzhuye", result.toString());
			switch (type) {
			case CHANGE:
				// Load-more does not check for an empty page here; handler shows the no-more-data
				// toast when newList is empty.
				newList = WebDataRespons.getZhuyeData(result);
				handler.sendEmptyMessage(CHANGE);
				break;
			case CAT_CHANGE:
				newList = WebDataRespons.getZhuyeData(result);
				handler.sendEmptyMessage(CAT_CHANGE);
				break;
			case INITIAL:
				try {
					// An empty "result" array on a first page swaps PengyouNoMessageFragment into
					// zhuye_fragment_id and skips handler, so zhuyeList stays empty; a missing
					// "result" key throws and is caught below.
					if (result.getJSONArray("result").length() == 0) {
						manager = getChildFragmentManager();
						transaction = manager.beginTransaction();
						PengyouNoMessageFragment fragment = new PengyouNoMessageFragment();
						transaction.replace(R.id.zhuye_fragment_id, fragment);
						transaction.commit();

					} else {
						newList = WebDataRespons.getZhuyeData(result);
						handler.sendEmptyMessage(INITIAL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPullRefreshListView.onRefreshComplete();
				}
				break;
			// Same as INITIAL, but for the class request.
			case CAT_INITIAL:
				try {
					if (result.getJSONArray("result").length() == 0) {
						manager = getChildFragmentManager();
						transaction = manager.beginTransaction();
						PengyouNoMessageFragment fragment = new PengyouNoMessageFragment();
						transaction.replace(R.id.zhuye_fragment_id, fragment);
						transaction.commit();
					} else {
						newList = WebDataRespons.getZhuyeData(result);
						handler.sendEmptyMessage(CAT_INITIAL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}

	/**
	 * Built with the looper of the thread that constructed the fragment, so the list and adapter
	 * are changed on that thread and not on the callback's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A refresh replaces the contents and builds a new adapter over zhuyeList; load-more
			// later relies on this adapter when it calls notifyDataSetChanged.
			case INITIAL:
				if (newList != null && mPullRefreshListView != null) {
					zhuyeList.clear();
					zhuyeList.addAll(newList);
					listviewAdapter = new ZylistviewAdapter(getActivity(),
							zhuyeList);
					mPullRefreshListView.setAdapter(listviewAdapter);
					mPullRefreshListView.onRefreshComplete();
				}
				newList.clear();
				break;
			case CHANGE:
				// An empty page ends the load with a toast; otherwise the items are appended and
				// the existing adapter is notified.
				if (newList.size() == 0) {
					Toast.makeText(getActivity(), "没有更新的数据了!",
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else {
					if (newList != null && mPullRefreshListView != null) {
						zhuyeList.addAll(newList);
						listviewAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}
					newList.clear();
				}
				break;
			case CAT_INITIAL:
				if (newList != null && mPullRefreshListView != null) {
					zhuyeList.clear();
					zhuyeList.addAll(newList);
					listviewAdapter = new ZylistviewAdapter(getActivity(),
							zhuyeList);
					mPullRefreshListView.setAdapter(listviewAdapter);
					mPullRefreshListView.onRefreshComplete();
				}
				newList.clear();
				break;
			case CAT_CHANGE:
				if (newList.size() == 0) {
					Toast.makeText(getActivity(), "没有更新的数据了!",
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				} else {
					if (newList != null && mPullRefreshListView != null) {
						zhuyeList.addAll(newList);
						listviewAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}
					newList.clear();
				}
				break;
			}
		};
	};

	/**
	 * 下拉刷新 重写刷新加载数据
	 * 
	 * @param refreshView
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The tag follows classId, so the all-items list and a class list each stay on their own
		// endpoint.
		if ("".equals(classId)) {
			refreshZhuyeData(INITIAL);
		} else {
			refreshZhuyeData(CAT_INITIAL);
		}
	}

	/**
	 * 上拉加载 重写加载更多数据
	 * 
	 * @param refreshView
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Load-more uses the same classId test as refresh so the page counter always advances on
		// the endpoint that filled the list.
		if ("".equals(classId)) {
			loadMoreZhuyeData(CHANGE);
		} else {
			loadMoreZhuyeData(CAT_CHANGE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user id is read again on every resume, so later requests send the value currently
		// stored.
		userid = ModelUtils.getShareData(getActivity(), "userInfo", "userId");

		// 有三种情况下需要重新加载数据：
		// 1 应用程序刚加载，所有Fragment都被重新创建，在初始化后zhuyeList为0
		// 2 添加新闻后，zhuyeList中的数据与数据库中已不同步
		// 3 在主页点击新闻查看详情，可能对新闻进行过评论或发表，与数据库中已不同步

		AppApplication application = (AppApplication) getActivity()
				.getApplication();

		// 对于数据库发生了变化的情况，需要清空zhuyeList，刷新数据，否则用之前内存里的数据即可
		if (application.isMainPageNeedRefresh()) {
			// Clearing the list forces the fetch branch below; resetting the flag stops other
			// resumes from fetching again.
			zhuyeList.clear();
			application.setMainPageNeedRefresh(false);
		}

		// An empty list fetches page 0; a filled list with isInited false means onCreateView ran
		// again, so only rebinding is needed; otherwise the view already shows the data.
		if (zhuyeList.size() <= 0) {
			Log.v(TAG, "第一次加载主页，自动刷新数据");
			isInited = true;
			if ("".equals(classId)) {
				Log.v(TAG, "加载全部");
				refreshZhuyeData(INITIAL);
			} else {
				Log.v(TAG, "加载分类");
				refreshZhuyeData(CAT_INITIAL);
			}
		} else if (!isInited) {
			Log.v(TAG, "不是第一次加载主页，但页面被重新创建");
			// The ListView from onCreateView has no adapter yet, so a new one is bound over the
			// cached zhuyeList.
			listviewAdapter = new ZylistviewAdapter(getActivity(), zhuyeList);
			mPullRefreshListView.setAdapter(listviewAdapter);
			mPullRefreshListView.onRefreshComplete();

		} else {
			Log.v(TAG, "页面没有重新创建");
		}
	}
}
