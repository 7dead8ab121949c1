/*
 * Lists the current user's messages in a RecyclerView with pull-to-refresh. init attaches the
 * adapter, routes RefreshHelp's refresh to getData, and calls getData once for the first load.
 * getData requests Values.msg for the stored token and parses the reply into Bean on the callback.
 * It then posts to the handler to swap the bean field, notify the adapter and stop the refresh
 * indicator. The adapter reads bean directly for both the count and each row, and tapping a row
 * opens DetailActivity with that row's url.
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
import com.jalsanex.bank.frag1.DetailActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class MsgActivity extends BaseActivity {
    private RecyclerView rv;
    /**
     * Stays null until the first successful parse, and the adapter reports zero rows until then.
     */
    private Bean bean;
    private MyAdapter adapter;
    private BGARefreshLayout bga;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        findView();
        init();
    }

    @Override
    protected void findView() {
        super.findView();
        rv = (RecyclerView)findViewById(R.id.rv);
        bga = (BGARefreshLayout)findViewById(R.id.bga);
    }

    @Override
    protected void init() {
        super.init();
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyAdapter();
        rv.setAdapter(adapter);
        // loadMore is left empty, so the list has no paging and only a pull refresh reloads it.
        new RefreshHelp(bga,this).initRefreshLayout(false).callBack(new RefreshHelp.MyCall() {
            @Override
            public void refresh() {
                getData();
            }

            @Override
            public void loadMore() {
            }
        });
        // The first load runs directly, without waiting for a pull gesture.
        getData();
    }

    public void getData(){
        String url = Values.msg(Token.getToken(this));
        System.out.println(url);
        // A 200 reply redraws and then stops the pull indicator. Parse errors, other replies and
        // request failures still call endRefreshing so the indicator stops.
        HttpUtils.getInit(url).addloading(this).look_net(getActivity()).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void CallBackResponse(Response response) {
                if(response.code()==200){
                    try {
                        String body = response.body().string();
                        Gson gson = new Gson();
                        // Parsing happens inside the callback; handing the reply to the adapter,
                        // notifyDataSetChanged and endRefreshing are posted to the handler.
                        final Bean reply = gson.fromJson(body,Bean.class);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Replacing bean and calling notifyDataSetChanged in the same
                                // posted run keeps the adapter's count and its bound rows reading
                                // the same list.
                                bean = reply;
                                adapter.notifyDataSetChanged();
                                bga.endRefreshing();
                            }
                        });
                    }catch (Exception e){
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                bga.endRefreshing();
                            }
                        });
                        e.printStackTrace();
                    }
                }else {
                    // Any status other than 200 goes through the same failure path, so the
                    // indicator still stops.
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
     * Gson shape of the reply: bl, msg and a data list. Only data is read by the adapter.
     */
    class Bean{

        private boolean bl;
        private String msg;
        private List<Data> data;

        public void setBl(boolean bl) {
            this.bl = bl;
        }

        public boolean getBl() {
            return bl;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }

        public List<Data> getData() {
            return data;
        }

        public class Data {

            /**
             * The field names start with capitals because Gson matches JSON keys to field names
             * exactly, so the reply keys must be Id, Title, Url and Time.
             */
            private int Id;
            private String Title;
            private String Url;
            private String Time;

            public void setId(int Id) {
                this.Id = Id;
            }

            public int getId() {
                return Id;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public String getTitle() {
                return Title;
            }

            public void setUrl(String Url) {
                this.Url = Url;
            }

            public String getUrl() {
                return Url;
            }

            public void setTime(String Time) {
                this.Time = Time;
            }

            public String getTime() {
                return Time;
            }
        }
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(View.inflate(getActivity(), R.layout.activity_msg_item, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // The position is always below the list size, because getItemCount reports that same
            // list's size.
            final Bean.Data data = bean.getData().get(position);
            holder.time.setText(data.getTime());
            holder.content.setText(data.getTitle());
            // The listener is set again on every bind, so a recycled holder opens its current
            // row's url. The detail title is always the fixed "精品推荐" text.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("url",data.getUrl());
                    intent.putExtra("title","精品推荐");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null bean or a null data list yields 0 rows, so onBindViewHolder never runs before
            // a reply with data arrives.
            return bean != null && bean.getData() != null ? bean.getData().size() : 0;
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView content,time;
            public MyHolder(View itemView) {
                super(itemView);
                content = (TextView)itemView.findViewById(R.id.content);
                time = (TextView)itemView.findViewById(R.id.time);
            }
        }
    }
}
