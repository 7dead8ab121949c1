/*
 * Loads course groups from the server into a RecyclerView with pull-to-refresh. getData builds the
 * URL from the token and shows a loading overlay while HttpUtils runs the call, then parses the
 * body into bean. invalidates then hands bean to datas on the UI thread, and the adapter draws
 * only from datas. The adapter flattens the data: each group with a non-empty course list gives a
 * title row followed by one row per course, and one image row follows them when the data has an
 * image. A body equal to Values.exception resets the stored token and posts MainActivity.MainEvent
 * instead of being parsed.
 */
package com.jalsanex.bank.frag0;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;
import com.jalsanex.bank.base.Loading;
import com.jalsanex.bank.base.RefreshHelp;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.frag1.DetailActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Frag0 extends BaseFragment {

	private View view;
	private RecyclerView rv;
	private BGARefreshLayout bga;
	private MyAdapter adapter;
	private View loading;
	/**
	 * bean holds the latest parsed response and is written from the network callback; datas is
	 * what the adapter reads, and it is assigned only inside rv.post.
	 */
	private Frag0_Bean bean;
	private Frag0_Bean datas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag0, container, false);
		findView();
		init();
		// getData runs after findView and init because its callbacks use rv, adapter and bga.
		getData();
		return view;
	}

	@Override
	protected void findView() {
		super.findView();
		rv = (RecyclerView) view.findViewById(R.id.rv);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new MyAdapter();
		rv.setAdapter(adapter);

		bga = (BGARefreshLayout) view.findViewById(R.id.bga);
		// Pull-to-refresh reruns getData, and loadMore does nothing, so the list is always
		// replaced whole rather than extended.
		new RefreshHelp(bga, getActivity()).initRefreshLayout(false).callBack(new RefreshHelp.MyCall() {

			@Override
			public void refresh() {
				getData();
			}

			@Override
			public void loadMore() {

			}
		});

	}

	/**
	 * rv.post hands bean to datas and runs notifyDataSetChanged on the UI thread, so this can be
	 * called from the response callback. The isrefresh branch only schedules an empty task.
	 */
	private void invalidates(boolean isrefresh) {
		if (adapter != null) {
			rv.post(new Runnable() {
				public void run() {
					datas = bean;
					adapter.notifyDataSetChanged();
				}
			});
			if (isrefresh) {
				rv.postDelayed(new Runnable() {
					public void run() {
					}
				}, 500);
			}
		}
	}

	public void getData() {
		String url = Values.frag0(getToken());
		System.out.println(url);
		HttpUtils.getInit(url).look_net(getActivity()).addloading(new Loading() {
			@Override
			public void addLoading() {
				// The overlay is added to the fragment's root view, cast to ViewGroup, and kept in
				// loading so removeLoading takes out the same instance.
				loading = View.inflate(getActivity(), R.layout.loading, null);
				((ViewGroup) view).addView(loading);
			}

			@Override
			public void removeLoading() {
				// The response may arrive after the fragment is detached; with no activity nothing
				// is posted.
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							((ViewGroup) view).removeView(loading);
						}
					});
			}
		}).newCall(new HttpUtils.MyCallBack() {

			@Override
			public void CallBackResponse(Response response) {
				try {
					String body = response.body().string();
					if (body.equals(Values.exception)) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Setting both token values to "-1" marks the session as signed
								// out, the same value FragLoad compares getToken against.
								Token.setToken(getActivity(), "-1", "-1");
								EventBus.getDefault().post(new MainActivity.MainEvent());
							}
						});
					} else {
						Gson gson = new Gson();
						// The parsed result replaces datas in full, on the UI thread. The adapter
						// reads only datas, never bean.
						bean = gson.fromJson(body, Frag0_Bean.class);
						invalidates(false);
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									bga.endRefreshing();
								}
							});
						}
					}

				} catch (Exception e) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bga.endRefreshing();
							}
						});
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failure(Request request) {
				// A failed request also ends refreshing and leaves the list as it was.
				if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						bga.endRefreshing();
					}
				});
			}
		}).start();
	}

	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		}
	}

	class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			MyHolder myHolder;
			// viewType -1 is the trailing image row, 1 a group title and anything else a course
			// row, matching the values getItemViewType returns.
			if (viewType == -1) {
				View itemview = View.inflate(getActivity(), R.layout.frag0_item_img, null);
				myHolder = new MyHolder(itemview);
			} else if (viewType == 1) {
				View itemview = View.inflate(getActivity(), R.layout.frag0_item_title, null);
				myHolder = new MyHolder(itemview);
			} else {
				View itemview = View.inflate(getActivity(), R.layout.frag0_item, null);
				myHolder = new MyHolder(itemview);
			}
			return myHolder;
		}

		@Override
		public int getItemViewType(int position) {
			// Positions are walked in the order getCount counts them. Example: groups with 2, 0
			// and 1 courses give getCount 5. Position 0 is the first title (1), 1 and 2 are its
			// courses (0), the empty group is skipped, 3 is the third group's title, 4 its course,
			// and 5 is the image row (-1) when an image exists.
			if (position == getCount()) {
				return -1;
			}
			int count = 0;
			int groupCount = datas.getArr().size();
			for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
				List<Frag0_Bean.Arr.Course> list = datas.getArr().get(groupIndex).getCourse();
				if (list != null && list.size() != 0) {
					if (position == count)
						return 1;
					count++;
					int courseCount = list.size();
					for (int courseIndex = 0; courseIndex < courseCount; courseIndex++) {
						if (position == count)
							return 0;
						count++;
					}
				}
			}
			// Reached only for a position outside the counted rows; the default type then selects
			// the course layout.
			return super.getItemViewType(position);
		}

		@Override
		public void onBindViewHolder(MyHolder holder, int position) {
			// The image row sits at index getCount(), one past the last course row, so it is bound
			// only when getItemCount added it.
			if (position == getCount()) {
				ImageUtils.displayImage(datas.getImg().getImg(), holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						intent.putExtra("url", datas.getImg().getUrl());
						intent.putExtra("img", datas.getImg().getImg());
						intent.putExtra("title", "精品推荐");
						startActivity(intent);
					}
				});
			} else {
				// Same walk as getItemViewType: every row is visited, but only the one whose
				// running index equals position binds the holder.
				int count = 0;
				int groupCount = datas.getArr().size();
				for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
					List<Frag0_Bean.Arr.Course> list = datas.getArr().get(groupIndex).getCourse();
					if (list != null && list.size() != 0) {
						if (position == count)
							bindTitleHolder(holder, groupIndex);
						count++;
						int courseCount = list.size();
						for (int courseIndex = 0; courseIndex < courseCount; courseIndex++) {
							if (position == count)
								bindHolder(holder, groupIndex, courseIndex);
							count++;
						}
					}
				}
			}
		}

		public void bindTitleHolder(MyHolder holder, int posi) {
			holder.title.setText(datas.getArr().get(posi).getTitle());
		}

		public void bindHolder(MyHolder holder, int groupPosi, int posi) {
			Frag0_Bean.Arr.Course course = datas.getArr().get(groupPosi).getCourse().get(posi);
			holder.title.setText(course.getName());
			holder.info.setText(course.getInfo());
			ImageUtils.displayImage(course.getImg(), holder.image,
					getActivity().getResources().getDrawable(R.mipmap.def));

			// The listener returns true for every event and so consumes them all. DOWN tints the
			// row; UP opens MediaPlayActivity with the course id, name and image as strings and
			// clears the tint; any other action, such as CANCEL, also clears it.
			holder.itemView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Intent intent = new Intent(getActivity(), MediaPlayActivity.class);
						intent.putExtra("id", "" + course.getId());
						intent.putExtra("name", "" + course.getName());
						intent.putExtra("img", "" + course.getImg());
						startActivity(intent);
						holder.itemView.setBackgroundColor(Color.parseColor("#00ffffff"));
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						holder.itemView.setBackgroundColor(Color.parseColor("#55bbbbbb"));
					} else {
						holder.itemView.setBackgroundColor(Color.parseColor("#00ffffff"));
					}
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			// One extra row is added for the image only when datas and its img are present; with
			// no data this returns 0.
			return getCount() + (datas == null || datas.getImg() == null ? 0 : 1);
		}

		public int getCount() {
			int count = 0;
			// Groups whose course list is null or empty add nothing, not even a title row.
			if (datas != null && datas.getArr() != null && datas.getArr().size() != 0) {
				int groupCount = datas.getArr().size();
				for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
					List<Frag0_Bean.Arr.Course> list = datas.getArr().get(groupIndex).getCourse();
					if (list != null && list.size() != 0) {
						// 先加上Group的数量
						count += 1;
						// 再加上Child的数量
						count += list.size();
					}
				}
			}
			return count;
		}

		class MyHolder extends RecyclerView.ViewHolder {

			private ImageView image;
			private TextView title;
			private TextView info;

			public MyHolder(View itemView) {
				super(itemView);
				// All three lookups run for every layout, and an id missing from a layout leaves
				// that field null; each binder touches only the fields its row type uses.
				image = (ImageView) itemView.findViewById(R.id.iv);
				title = (TextView) itemView.findViewById(R.id.title);
				info = (TextView) itemView.findViewById(R.id.info);
			}

		}

	}

}
