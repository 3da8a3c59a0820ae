/*
 * Loads the category list from the server and shows it in a child list fragment. onCreateView
 * inflates the layout, creates the handler and starts a POST through ConnectWebAsyncTask with an
 * empty parameter map. The response comes back through onReturnConnectWebResult, where it is
 * parsed into CategoryListEntity objects and handed to the handler in a Bundle. The handler then
 * swaps a FenleiListFragment carrying that list into the category_list container.
 */
package com.valrerix.medicalfigure.fragment;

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

import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.bean.CategoryListEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FenleiFragment extends Fragment implements ConnectWebAsyncTask.ConnectWebResult{
	final String TAG = "FenleiFragment";
	private View view;
	private Handler handler;
	private ArrayList<CategoryListEntity> categoryList;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fenlei, container,false);
		  // Must be created before initData runs, because the response callback sends its message
		  // to this handler. Created here on the main thread, its messages are handled on the main
		  // looper.
		  handler= new myHandler();
		Log.v(TAG, "onCreateView");
		initData();
		return view;
	}
	
	private void initData(){
		HashMap<String, String> map = new HashMap<String, String>();
         getData(map);
	}
	
	private void getData(HashMap<String, String> map){
		new ConnectWebAsyncTask(getActivity(),"http://203.0.113.10/YiPaiDe/user/getBulletinClass.action",map,this).execute("Post");
	}
	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		Bundle bundle = new Bundle();
		// The parsed list is an ArrayList, which is Serializable, so it can travel in the Bundle
		// under the key "msg".
		bundle.putSerializable("msg", CategoryListEntity.getCategoryListData(result));
		Message msg = new Message();
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	class myHandler extends Handler{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads back the list stored under "msg"; the cast is unchecked, which is why the
			// annotation is present.
			categoryList = (ArrayList<CategoryListEntity>) msg.getData().getSerializable("msg");
			manager = getChildFragmentManager();
			transaction = manager.beginTransaction();
			FenleiListFragment listFragment = new FenleiListFragment(categoryList);
			transaction.replace(R.id.category_list, listFragment);
			// commitAllowingStateLoss lets the swap go through even when the response arrives
			// after the fragment's state was saved, where commit would throw
			// IllegalStateException.
			transaction.commitAllowingStateLoss();
		}
	}

}
