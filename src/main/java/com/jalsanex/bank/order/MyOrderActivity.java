/*
 * Loads the orders for the current token from the server and lists them; tapping a row opens
 * OrderDetailActivity with that order's fields. getData parses the JSON array into Bean objects on
 * the callback thread. It then posts the list through getHandler(), where alData is replaced and
 * the adapter refreshed. While alive, the activity stays registered with EventBus, so a
 * MyOrderEvent (posted by OrderDetailActivity after a successful payment) reloads the list.
 */
package com.jalsanex.bank.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // Registered before the first load so that a MyOrderEvent arriving at any time while the
        // activity lives triggers onEvent. The unregister in onDestroy pairs with this.
        EventBus.getDefault().register(this);
        recyclerView= (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        getData();
    }

    /**
     * Null until the first successful load, and getItemCount maps that to an empty list. It is
     * only assigned inside the Runnable posted through getHandler(), together with the adapter
     * refresh.
     */
    private ArrayList<Bean> alData;
    public void getData(){
        HttpUtils.getInit(Values.my_order(getToken())).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void failure(Request request) {
                myToast("网络异常");
            }

            @Override
            public void CallBackResponse(Response response) {
                // Only status 200 is processed. Any other code is ignored without a toast, and the
                // list keeps its previous contents.
                if(response.code()==200){
                    try {
                        Gson gson = new Gson();
                        String body = response.body().string();
                        // A body equal to Values.exception is not parsed. Instead, the stored
                        // token is reset to -1/-1, MainActivity is notified through MainEvent and
                        // this screen finishes, all on the handler.
                        if(body.equals(Values.exception)){
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Token.setToken(getContext(),"-1","-1");
                                    EventBus.getDefault().post(new MainActivity.MainEvent());
                                    finish();
                                }
                            });
                        }else {
                            // For a List type token Gson builds an ArrayList, which is what lets
                            // the result be held as ArrayList<Bean>. Parsing stays on the callback
                            // thread, and only the assignment is posted.
                            final ArrayList<Bean> list=gson.fromJson(body, new TypeToken<List<Bean>>(){}.getType());
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    alData=list;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        myToast("网络异常");
                    }
                }

            }
        }).start();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder>{

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder=new MyHolder(View.inflate(getActivity(),R.layout.activity_my_order_item,null));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // alData is non-null whenever this runs, because getItemCount reports 0 while it is
            // null.
            final Bean bean = alData.get(position);
            holder.tv0.setText("订单号:"+bean.getOrderid());
            holder.tv1.setText("下单时间:"+bean.getOverbookingtime());
            holder.tv2.setText("支付时间:"+bean.getPaytime());
            holder.tv3.setText("支付方式:"+bean.getPayway());
            holder.tv4.setText("支付金额:"+bean.getPrice());
            holder.tv5.setText("报考级别:"+bean.getProduct());
            // The click captures this row's Bean and passes every field as an extra, under the
            // keys OrderDetailActivity reads. orderstate is passed even though the row does not
            // show it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),OrderDetailActivity.class);
                    intent.putExtra("orderid",bean.getOrderid());
                    intent.putExtra("overbookingtime",bean.getOverbookingtime());
                    intent.putExtra("paytime",bean.getPaytime());
                    intent.putExtra("payway",bean.getPayway());
                    intent.putExtra("price",bean.getPrice());
                    intent.putExtra("product",bean.getProduct());
                    intent.putExtra("orderstate",bean.getOrderstate());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alData==null?0:alData.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder{
            private TextView tv0,tv1,tv2,tv3,tv4,tv5;
            public MyHolder(View itemView) {
                super(itemView);
                tv0= (TextView) itemView.findViewById(R.id.tv0);
                tv1= (TextView) itemView.findViewById(R.id.tv1);
                tv2= (TextView) itemView.findViewById(R.id.tv2);
                tv3= (TextView) itemView.findViewById(R.id.tv3);
                tv4= (TextView) itemView.findViewById(R.id.tv4);
                tv5= (TextView) itemView.findViewById(R.id.tv5);
            }
        }
    }
    /**
     * Gson fills these fields by matching JSON keys to field names. Every value, price included,
     * stays a string and is shown unformatted.
     */
    public class Bean{
        String orderid,overbookingtime,paytime,payway,price,product,orderstate;

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getOrderstate() {
            return orderstate;
        }

        public void setOrderstate(String orderstate) {
            this.orderstate = orderstate;
        }

        public String getOverbookingtime() {
            return overbookingtime;
        }

        public void setOverbookingtime(String overbookingtime) {
            this.overbookingtime = overbookingtime;
        }

        public String getPaytime() {
            return paytime;
        }

        public void setPaytime(String paytime) {
            this.paytime = paytime;
        }

        public String getPayway() {
            return payway;
        }

        public void setPayway(String payway) {
            this.payway = payway;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

    }

    /**
     * Empty marker event; its type alone routes a post to onEvent below.
     */
    public static class MyOrderEvent{}
    
    /**
     * EventBus calls methods named onEvent on the posting thread. A post here just starts another
     * getData, whose result still reaches the list through the handler.
     */
    public void onEvent(MyOrderEvent myOrderEvent){
        getData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding, and calling into, a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
