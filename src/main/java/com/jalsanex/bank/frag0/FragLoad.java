/*
 * Hosts an animated expandable list filled by AnimatedExpandableListView_FragLoadHelper and routes
 * the helper's result action by login state.
 */
package com.jalsanex.bank.frag0;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.views.AnimatedExpandableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FragLoad extends BaseFragment {
	private View view;
	private AnimatedExpandableListView listView;
	private Context context;
	private AnimatedExpandableListView_FragLoadHelper helper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragload, container, false);
		findView();
		init();
		return view;
	}

	protected void findView() {
		super.findView();
		listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
	}

	protected void init() {
		super.init();
		helper = new AnimatedExpandableListView_FragLoadHelper(listView, getActivity());
		helper.setResultListener(new AnimatedExpandableListView_FragLoadHelper.ResultListener() {

			@Override
			public void resultListener() {
				// A token other than "-1" counts as signed in: a MainEvent with SHOW set to 2 is
				// posted and this activity closes. Otherwise the login screen opens with request
				// code 100.
				if (!getToken().equals("-1")) {
					MainActivity.MainEvent event = new MainActivity.MainEvent();
					event.SHOW = 2;
					EventBus.getDefault().post(event);
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	/**
	 * helper is created in init, so setData works only after onCreateView has run; the arguments
	 * pass through unchanged.
	 */
	public void setData(ArrayList<FragList_Bean.Lessons> datas, String rootId, String rootName, String imgUrl) {
		helper.setData(datas, rootId, rootName, imgUrl);
	}

}
