/*
 * Shows one ZhuyelistEntity, passed to the constructor, as a single-row pull-to-refresh list
 * through ZylistviewAdapter.
 */
package com.valrerix.medicalfigure.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.adapter.ZylistviewAdapter;
import com.valrerix.medicalfigure.bean.ZhuyelistEntity;

import java.util.ArrayList;

public class PostsFragment extends Fragment{
	 private ZhuyelistEntity entity;
	 private ZylistviewAdapter listAdapter;
	 /**
	  * Cleared before the entity is added in onCreateView, so a recreated view still holds only
	  * the one entity instead of a growing number of copies.
	  */
	 private ArrayList<ZhuyelistEntity> list= new ArrayList<ZhuyelistEntity>();
	 /**
	  * With this constructor entity stays null, and that null is still added as the single row.
	  */
	 public PostsFragment(){
	 }
	 @SuppressLint("ValidFragment")
	public PostsFragment(ZhuyelistEntity entity){
		this.entity = entity;
	 }
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 list.clear();
		 list.add(entity);
		 View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_zhuye, container, false);
		 PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		 listAdapter = new ZylistviewAdapter(getActivity(), list);
		 mPullRefreshListView.setAdapter(listAdapter);
		 return view;
	 }
}
