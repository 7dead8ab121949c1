/*
 * Shows one paged list in a RecyclerView with pull-to-refresh and load-more. onViewCreated wires
 * up the list and the refresh layout, then fetches the current page. Refresh sets page to 1 and
 * load-more raises it; both then call getData. The HTTP callback parses the body, merges it into
 * bean0, pushes bean0 to the adapter on the UI thread and ends the refresh layout's busy states.
 * page is shared with the parent, which may reset it and call getData directly.
 */
package com.jalsanex.bank.frag1;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseFragment;
import com.jalsanex.bank.base.RefreshHelp;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Paged list filled over HTTP. Page 1 becomes bean0, and every later page appends its items to
 * bean0.
 */
public class Frag1_0 extends BaseFragment {
    private View view;
    private BGARefreshLayout bga;
    private RecyclerView recyclerView;
    /**
     * Latest merged response; it stays null until the first body parses, and load-more makes no
     * request while it is null.
     */
    private Bean bean0;
    private Frag1_Adapter myAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag1_frag, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        findView();
        init();
        getData();
    }


    @Override
    protected void findView() {
        super.findView();
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        // On first creation bean0 is still null, so the adapter starts with no rows and receives
        // its data through notifyData.
        myAdapter = new Frag1_Adapter(getActivity(), bean0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(myAdapter);


        bga = view.findViewById(R.id.bga);
        new RefreshHelp(bga, getActivity()).initRefreshLayout(true).callBack(new RefreshHelp.MyCall() {
            @Override
            public void refresh() {
                page = 1;
                getData();
            }

            @Override
            public void loadMore() {
                // No request is made when nothing has loaded yet or the current page has reached
                // maxPage. With maxPage 3, page 2 moves on to page 3, and page 3 stops here.
                if (bean0 == null || bean0.getData() == null || page >= bean0.getData().getMaxPage()) {
                    // The toast is shown only once more than one page has been loaded.
                    if (page > 1)
                        ToastUtils.makeText(getActivity(), "没有更多数据了");

                    // No response will end load-more on this path, so it is ended here after 500
                    // ms.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bga.endLoadingMore();
                        }
                    }, 500);
                } else {
                    // page is raised before the request; failure and parse errors lower it again.
                    page++;
                    getData();
                }
            }
        });
    }


    @Override
    protected void init() {
        super.init();


    }

    /**
     * 1-based page used to build the URL and to choose between replace and append; package-private
     * so Frag1 can reset it.
     */
    int page = 1;

    public void getData() {
        Gson gson = new Gson();
        // The URL is built from the current page; start sends the request, and any UI work from
        // its callbacks goes through runOnUiThread.
        HttpUtils.getInit(Values.frag1_0(page)).look_net(getActivity()).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void CallBackResponse(Response response) {

                if (response.code() == 200) {
                    try {
                        String body = response.body().string();
                        // Page 1 replaces bean0; a later page comes after bean0's items in a new
                        // bean, as the adapter still shows bean0's list until notifyAdapter.
                        if (bean0 == null || page == 1) {
                            bean0 = gson.fromJson(body, Bean.class);
                        } else {
                            Bean bean = gson.fromJson(body, Bean.class);
                            // Example: bean0 holds 10 items and page 2 returns 10; addAll at index
                            // 0 gives 20 with the old ten first, and bean0 then carries page 2's
                            // other fields, such as maxPage.
                            bean.getData().getData().addAll(0, bean0.getData().getData());
                            bean0 = bean;
                        }
                        notifyAdapter();
                    } catch (Exception e) {
                        // A bad body leaves bean0 unchanged and steps page back from the one that
                        // failed.
                        e.printStackTrace();
                        if (page > 1) page--;
                    }

                    // getActivity is null when the fragment has left its activity before the
                    // response arrives; the layout states are then left alone.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bga.endRefreshing();
                                bga.endLoadingMore();
                            }
                        });
                } else {
                    failure(response.request());
                }

            }

            @Override
            public void failure(Request request) {
                // A page that did not arrive is asked for again by the next load-more.
                if (page > 1) page--;
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bga.endRefreshing();
                            bga.endLoadingMore();
                        }
                    });
            }
        }).start();
    }

    /**
     * Hands bean0 to the adapter on the UI thread; the adapter swaps its reference and redraws
     * every row.
     */
    public void notifyAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyData(bean0);
            }
        });
    }

}
