/*
 * Shows two follow lists for the stored user and switches between them with a pair of radio tabs.
 * Each tab change and each onResume picks the list URL, installs a MyHandler carrying the button
 * label for that list and starts a POST through ConnectWebAsyncTask. The response returns in
 * onReturnConnectWebResult. A null result shows a timeout toast, an empty "result" array puts
 * PengyouNoMessageFragment in the list area, and otherwise the parsed entries go through the
 * current handler to initList, which swaps in a PengyouListFragment. The handler field is the
 * shared state that links each request to its response.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.bean.PengyouListEntity;
import com.valrerix.medicalfigure.tool.ConnectWebAsyncTask;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PengyouFragment extends Fragment implements ConnectWebAsyncTask.ConnectWebResult{

	private View view;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * The last list delivered by MyHandler, replaced on every non-empty response.
	 */
	private ArrayList<PengyouListEntity> attentionList;
	private String userId;
	private RadioGroup attentionTab;
	private RadioButton myAttentionBtn;
	private RadioButton attentionMeBtn;
	/**
	 * Replaced before each request, and the handler in place when a response arrives decides the
	 * button label. The label therefore follows the most recently chosen tab.
	 */
	private Handler handler;
	private AppApplication myApplication;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pengyou, container,false);
		
		//初始化数据
		userId = ModelUtils.getShareData(getActivity(),"userInfo","userId");
		System.out.println("userId------------->"+userId);
	    attentionTab = (RadioGroup) view.findViewById(R.id.pengyou_attention_tab);
	    myAttentionBtn = (RadioButton) view.findViewById(R.id.my_attention);
	    attentionMeBtn = (RadioButton) view.findViewById(R.id.attenttion_me);
	    
	    //tab切换
		attentionTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch pairs one list URL with the label that is passed on to
				// PengyouListFragment. A null userId skips the request, which leaves the list
				// currently shown in place.
				if (myAttentionBtn.getId() == checkedId) {
					Log.d("aaaaa", "我关注的");
					handler = new MyHandler("取消关注");
					if (userId!=null) {
						initData(userId,"http://203.0.113.10/YiPaiDe/user/getAttentionUserList.action");
					}
				}else if(attentionMeBtn.getId() == checkedId){
					handler = new MyHandler("关注");
					if (userId!=null) {
						initData(userId,"http://203.0.113.10/YiPaiDe/user/getAttentionedUserList.action");
					}
				}
			}
		});
		
		return view;
	}

	@Override
	public void onResume() {
		// Reloads the list of the checked tab on every resume. When the first tab is not checked,
		// including when neither tab is checked, the second list is loaded.
		super.onResume();
		//按当前选中的标签加载列表
		if (myAttentionBtn.isChecked()) {
			handler = new MyHandler("取消关注");
			initData(userId,"http://203.0.113.10/YiPaiDe/user/getAttentionUserList.action");
		}else {
			handler = new MyHandler("关注");
			initData(userId,"http://203.0.113.10/YiPaiDe/user/getAttentionedUserList.action");
		}
	}
	
	class MyHandler extends Handler{
		
		private String buttonText;
		/**
		 * Stores the label that handleMessage passes to initList together with the list.
		 */
		public  MyHandler(String text) {
			this.buttonText = text;
		}
	
		 @SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			attentionList = (ArrayList<PengyouListEntity>) msg.getData().getSerializable("msg");
			initList(attentionList,buttonText);
		}
	}
	/**
	 * Uses the child fragment manager so the list lives inside this fragment's attentionList
	 * container. commitAllowingStateLoss keeps a late response from throwing after the state has
	 * been saved.
	 */
	public void initList(ArrayList<PengyouListEntity> list,String buttonText) {
		manager = getChildFragmentManager();
		transaction = manager.beginTransaction();
		PengyouListFragment listFragment = new PengyouListFragment(list,buttonText);
		transaction.replace(R.id.attentionList, listFragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void initData(String userid,String url){
		HashMap<String, String> map = new HashMap<String, String>();
        // Always asks for page "0" together with the user id; only the URL differs between the two
        // lists.
        map.put("PageNO", "0");
        map.put("userid",userid);
        new ConnectWebAsyncTask(getActivity(), url, map, PengyouFragment.this).execute("Post");
	}
	@Override
	public void onReturnConnectWebResult(JSONObject result) {
		if (result == null) {
			Toast.makeText(getActivity(), "请求超时...", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// getJSONArray throws if "result" is absent, and the catch below only prints the
			// error, so the list area stays unchanged.
			if (result.getJSONArray("result").length()==0) {
				manager = getChildFragmentManager();
				transaction = manager.beginTransaction();
				PengyouNoMessageFragment fragment = new PengyouNoMessageFragment();
				transaction.replace(R.id.attentionList, fragment);
				transaction.commitAllowingStateLoss();
			}
			else{
				// A non-empty result is parsed from both "result" and "result1" and handed to the
				// current handler in a Bundle under "msg". Message.obtain takes a Message from the
				// shared pool instead of allocating a new one.
				Bundle bundle = new Bundle();
				bundle.putSerializable("msg", PengyouListEntity.getFriendListData(result));
				Message msg = Message.obtain();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
