package com.valrerix.medicalfigure.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrerix.medicalfigure.R;

/**
 * 没有内容时显示
 */
public class PengyouNoMessageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pengyou_no_message, container, false);
	}
}
