/*
 * Shows a pull-to-refresh list of categories, each with an image and a name, from the list given
 * to the constructor. Tapping a row opens FilterPostsActivity with that category entity, its name
 * as the title and "from" set to "category". No refresh listener is set, so the list shows only
 * what it was given.
 */
package com.valrerix.medicalfigure.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerix.medicalfigure.FilterPostsActivity;
import com.valrerix.medicalfigure.R;
import com.valrerix.medicalfigure.bean.CategoryListEntity;
import com.valrerix.medicalfigure.tool.ConnectionUtil;
import com.valrerix.medicalfigure.tool.Options;

import java.util.ArrayList;

/**
 * 分类列表，点击进入该分类的帖子
 */
public class FenleiListFragment extends Fragment {

	/**
	 * Starts empty, so a fragment made by the no-argument constructor shows no rows instead of
	 * failing on a null list.
	 */
	private ArrayList<CategoryListEntity> list = new ArrayList<CategoryListEntity>();
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * The platform recreates fragments through this public empty constructor, and the list passed
	 * earlier is then not restored.
	 */
	public FenleiListFragment() {
	}

	/**
	 * Lint flags fragment constructors that take arguments; this annotation silences that check.
	 */
	@SuppressLint("ValidFragment")
	public FenleiListFragment(ArrayList<CategoryListEntity> list) {
		this.list = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fenlei_list, container, false);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// The adapter reads the list field directly each time it is asked for rows.
		mPullRefreshListView.setAdapter(new FenleiAdapter(inflater));
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 含列表头，取条目要经过parent
				CategoryListEntity entity = (CategoryListEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), FilterPostsActivity.class);
				intent.putExtra("from", "category");
				intent.putExtra("list", entity);
				intent.putExtra("titleText", entity.getCategoryName());
				startActivity(intent);
			}
		});
		return view;
	}

	private class FenleiAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FenleiAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CategoryListEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fenlei_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.categoryImage);
			TextView title = (TextView) convertView.findViewById(R.id.categoryTitle);
			CategoryListEntity entity = getItem(position);
			// The image URL is the server prefix plus the entity's relative image path.
			ImageLoader.getInstance().displayImage(ConnectionUtil.URLimg + entity.getCategoryimage(), image, Options.getListOptions());
			title.setText(entity.getCategoryName());
			return convertView;
		}
	}
}
