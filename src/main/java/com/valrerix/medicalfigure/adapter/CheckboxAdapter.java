/*
 * List adapter for category rows with a check box, fed by maps that hold "cat_name", "cat_id" and
 * a Boolean "selected". The public state map is the live selection: a checked position is present
 * with true, and an unchecked one is absent. Callers read the selection from it.
 */
package com.valrerix.medicalfigure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrerix.medicalfigure.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带复选框的分类列表；state只记录选中的行
 */
public class CheckboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> listData;
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public CheckboxAdapter(Context context, ArrayList<HashMap<String, Object>> listData) {
		this.listData = listData;
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < listData.size(); i++) {
			// Every row must carry a non-null Boolean "selected"; only rows set to true seed
			// state.
			if ((Boolean) listData.get(i).get("selected")) {
				state.put(i, true);
			}
		}
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item, parent, false);
		}
		TextView username = (TextView) convertView.findViewById(R.id.friend_username);
		TextView id = (TextView) convertView.findViewById(R.id.friend_id);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.selected);
		username.setText(listData.get(position).get("cat_name").toString());
		id.setText(listData.get(position).get("cat_id").toString());
		// The checked state comes from state, not from the recycled view, so a reused row shows
		// its own position's choice.
		check.setChecked(state.get(position) != null);
		// A new listener is attached each time because a recycled view may now stand for a
		// different position.
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					state.put(position, true);
				} else {
					state.remove(position);
				}
			}
		});
		return convertView;
	}
}
