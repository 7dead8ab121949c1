/*
 * Reads the order's name, price and chosen way from the intent. pay() sends one request whose
 * answer decides the outcome: for cards, the JSON msg and a true in the body; for Alipay, a
 * PayTask run on msg. Results are shown through myToast, which may be called off the main thread.
 * Only paid() posts the events and closes the screen.
 */
package com.jalsanex.bank.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Confirms and pays the order that OrderPayWayActivity chose: by card through the server
 * ("cardOrZhiFuBao" "0") or by Alipay ("1"). A payment made closes the pay screens.
 */
public class OrderPayActivity extends BaseActivity {
    private boolean card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        card = "0".equals(getIntent().getStringExtra("cardOrZhiFuBao"));
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.price)).setText(getIntent().getStringExtra("price"));
        ((TextView) findViewById(R.id.way)).setText(card ? "学员卡支付" : "支付宝支付");
    }

    public void pay(View view) {
        // The card request carries the token, card and cpwd extras; the Alipay request uses the
        // stored token instead.
        String url = card
                ? Values.card_pay(getIntent().getStringExtra("token"), getIntent().getStringExtra("card"), getIntent().getStringExtra("cpwd"))
                : Values.root + "alipay?token=" + getToken();
        HttpUtils.getInit(url).addloading(this).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void CallBackResponse(Response response) {
                try {
                    String body = response.body().string();
                    // A body without msg throws into the catch and is shown as a payment failure.
                    final String msg = new JSONObject(body).getString("msg");
                    if (!card) {
                        // msg is handed to PayTask as the order to pay, and its raw result is
                        // parsed by PayResult.
                        PayResult payResult = new PayResult(new PayTask(getActivity()).pay(msg, true));
                        // Only status 9000 counts as paid; any other status is shown after the
                        // failure text.
                        if ("9000".equals(payResult.getResultStatus())) {
                            paid("支付成功");
                        } else {
                            myToast("支付失败" + payResult.getResultStatus());
                        }
                    } else if (body.contains("true")) {
                        paid(msg);
                    } else {
                        myToast(msg);
                    }
                } catch (Exception e) {
                    myToast("支付失败");
                }
            }

            @Override
            public void failure(Request request) {
                myToast("支付失败");
            }
        }).start();
    }

    private void paid(String msg) {
        myToast(msg);
        EventBus.getDefault().post(new OrderPayWayActivity.OrderPayWayEvent());
        EventBus.getDefault().post(new MyOrderActivity.MyOrderEvent());
        // finish() goes through the main-thread handler because this can run inside the response
        // callback.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
