/*
 * Shows a video's lessons in an animated expandable list inside MediaPlayActivity and picks which
 * lesson code to mark. setData may arrive before the fragment is attached; in that case it is kept
 * as myCallBack and replayed from onCreateView. The token read at creation is compared after the
 * login screen returns, and a change makes the host activity reload.
 */
package com.jalsanex.bank.frag0;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.views.AnimatedExpandableListView;

import java.util.ArrayList;

public class FragList extends BaseFragment {
	private View view;
	private AnimatedExpandableListView listView;
	private Context context;
	/**
	 * Token as it was when the view was created; onActivityResult compares against it to detect a
	 * new login.
	 */
	private String token;
	private AnimatedExpandableListView_FragListHelper helper;
	private MyCallBack myCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fraglist, container, false);
		if (myCallBack != null)
			myCallBack.callBack();
		token = getToken();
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
		helper = new AnimatedExpandableListView_FragListHelper(listView, getActivity());
		helper.setResultListener(new AnimatedExpandableListView_FragListHelper.ResultListener() {

			@Override
			public void resultListener() {
				// When the helper reports its result, the stored token is cleared to "-1" and the
				// login screen starts with request code 100.
				Token.setToken(getActivity(), "-1");
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}

	public void setData(final ArrayList<FragList_Bean.Lessons> datas, final String vedioTemp) {
		if (getActivity() != null) {
			setdata(datas, vedioTemp);
		} else {
			myCallBack = new MyCallBack() {

				@Override
				public void callBack() {
					setdata(datas, vedioTemp);
				}
			};
		}
	}

	private void setdata(final ArrayList<FragList_Bean.Lessons> datas, final String vedioTemp) {
		// The cast requires the host to be MediaPlayActivity, whose handler runs the helper
		// update.
		MediaPlayActivity activity = (MediaPlayActivity) getActivity();
		String code = "";
		// vedioTemp wins when it is non-null. Otherwise the code is the first lesson's first node
		// code, or the first lesson's own code if it has no nodes, trimmed. With no lessons it
		// stays empty. Example: with vedioTemp null and a first lesson with nodes [A, B], A's code
		// is used.
		if (vedioTemp != null)
			code = vedioTemp;
		else if (datas != null && datas.size() != 0)
			if (datas.get(0).getNodes() != null && datas.get(0).getNodes().size() != 0)
				code = datas.get(0).getNodes().get(0).getCode().trim();
			else
				code = datas.get(0).getCode().trim();
		Handler handler = activity.getHandler();
		final String codeFinal = code;
		handler.post(new Runnable() {

			@Override
			public void run() {
				helper.setData(datas, codeFinal);
			}
		});
	}

	interface MyCallBack {
		void callBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is handled; the activity reloads only when the token differs from the
		// one captured in onCreateView.
		if (!token.equals(getToken())) {
			MediaPlayActivity activity = (MediaPlayActivity) getActivity();
			activity.getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
