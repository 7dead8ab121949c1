/*
 * Shows a pull-to-refresh list of exams loaded from the server and opens SimExam for a tapped
 * entry. onCreate sets the layout and calls init, which wires the RecyclerView, its MyAdapter and
 * the refresh layout, then runs getData once. getData fetches JSON in a network callback and
 * parses it with Gson into Bean. It then hands the result to the handler, where it replaces the
 * shared bean field and refreshes the list. Every outcome, whether success, parse error or failed
 * request, ends the refresh spinner.
 */
package com.jalsanex.bank.frag2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.gson.Gson;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.base.RefreshHelp;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class TestActivity extends BaseActivity {

    private RecyclerView rv;
    private MyAdapter adapter;
    /**
     * Latest parsed reply, null until the first successful load; the adapter reads its data list
     * directly, so getItemCount must guard it.
     */
    private Bean bean;
    private String examType;
    private TextView title;
    private BGARefreshLayout bga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setWinColor(R.color.my_black);
        title = (TextView) findViewById(R.id.title);
        examType = getIntent().getStringExtra("eaxmType");
        init();
    }

    @Override
    protected void init() {
        super.init();
        rv = (RecyclerView) findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyAdapter();
        rv.setAdapter(adapter);

        bga = (BGARefreshLayout) findViewById(R.id.bga);

        // Pulling down reloads the whole list through getData; loadMore is left empty, so the list
        // is never paged.
        new RefreshHelp(bga, this)
                .initRefreshLayout(false)
                .callBack(new RefreshHelp.MyCall() {
                    @Override
                    public void refresh() {
                        getData();
                    }

                    @Override
                    public void loadMore() {

                    }
                });
        // Initial load, so the list fills without the user having to pull to refresh.
        getData();
    }

    public void getData() {
        // The URL is built from the stored token on every call, so a refresh always uses the
        // current session.
        String url = Values.exam(Token.getToken(this));
        HttpUtils.getInit(url)
                .addloading(this)
                .newCall(new HttpUtils.MyCallBack() {
                    @Override
                    public void CallBackResponse(Response response) {
                        // Only status 200 is parsed; any other code is routed to failure so the
                        // spinner still stops.
                        if (response.code() == 200) {
                            try {
                                String json = response.body().string();
                                Gson gson = new Gson();
                                final Bean reply = gson.fromJson(json, Bean.class);
                                // The callback runs off the UI thread, so bean is replaced and
                                // notifyDataSetChanged is called on the handler's thread; the
                                // adapter therefore never sees the field change mid-layout.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bean = reply;
                                        // The whole list is redrawn because the reply replaces
                                        // every entry rather than adding to them.
                                        adapter.notifyDataSetChanged();
                                        bga.endRefreshing();
                                    }
                                });
                            } catch (Exception e) {
                                // A body that cannot be read or parsed leaves the old bean and
                                // rows in place and only stops the refresh.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bga.endRefreshing();
                                    }
                                });
                                e.printStackTrace();
                            }
                        } else {
                            failure(response.request());
                        }
                    }

                    @Override
                    public void failure(Request request) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                bga.endRefreshing();
                            }
                        });
                    }
                }).start();
    }


    /**
     * Binds one row per entry of bean.getData(); the row count comes from getItemCount, which
     * guards against a missing reply.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(View.inflate(getActivity(), R.layout.activity_test_item, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {


            // Positions are always below getItemCount, which is bounded by this same list, so the
            // get cannot run past its end.
            final Bean.Data data = bean.getData().get(position);
            holder.time.setText(data.getTime());
            holder.content.setText(data.getName());
            // Both badges are hidden first because holders are recycled; otherwise a row could
            // keep the badge of the entry it showed before.
            holder.weizuo.setVisibility(View.GONE);
            holder.yizuo.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SimExam.class);
                    // Both extras are sent as strings, so an id of 7 becomes "7", and the status
                    // text is passed as it came.
                    intent.putExtra("id", data.getId() + "");
                    intent.putExtra("flag", data.getStatus() + "");
                    startActivity(intent);
                }
            });

            // The weizuo badge appears only for status "未做" and yizuo only for "已做"; any other
            // status shows neither.
            if (data.getStatus().equals("未做")) {
                holder.weizuo.setVisibility(View.VISIBLE);
            }
            if (data.getStatus().equals("已做")) {
                holder.yizuo.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first load, or when the reply has no data list, so the list
            // stays empty instead of failing.
            if (bean != null && bean.getData() != null) {
                return bean.getData().size();
            }
            return 0;
        }

        class MyHolder extends RecyclerView.ViewHolder {

            private TextView time, content;
            private TextView yizuo, weizuo;

            public MyHolder(View itemView) {
                super(itemView);
                yizuo = (TextView) itemView.findViewById(R.id.yizuo);
                weizuo = (TextView) itemView.findViewById(R.id.weizuo);
                content = (TextView) itemView.findViewById(R.id.content);
                time = (TextView) itemView.findViewById(R.id.time);
            }
        }
    }

    /**
     * Gson fills these fields by their names, so the JSON keys must be msg, bl and data, and for
     * each entry name, Time (with the capital T), status and id.
     */
    class Bean {

        private String msg;
        private boolean bl;
        private List<Data> data;

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setBl(boolean bl) {
            this.bl = bl;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        public String getMsg() {
            return msg;
        }

        public boolean getBl() {
            return bl;
        }

        public List<Data> getData() {
            return data;
        }

        public class Data {

            private String name;
            private String Time;
            private String status;
            private int id;

            public void setName(String Name) {
                name = Name;
            }

            public void setTime(String Time) {
                this.Time = Time;
            }

            public void setStatus(String Status) {
                status = Status;
            }

            public void setId(int Id) {
                id = Id;
            }

            public String getName() {
                return name;
            }

            public String getTime() {
                return Time;
            }

            public String getStatus() {
                return status;
            }

            public int getId() {
                return id;
            }
        }
    }
}
