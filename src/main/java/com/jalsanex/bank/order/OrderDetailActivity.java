/*
 * Shows one order from the extras MyOrderActivity passes and lets the user pay for it through the
 * Alipay SDK. te fetches the payment string from the server, pay runs PayTask on a new thread, and
 * mHandler receives the result on the main thread to update the screen. On status 9000 the state
 * label becomes 已支付, the pay button is hidden and MyOrderEvent tells the order list to reload.
 * sign produces a Base64 SHA1WithRSA signature of a string.
 */
package com.jalsanex.bank.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    private TextView tv0,tv1,tv2,tv3,tv4,tv5,tv6;
    private View bt;
    private String orderid,overbookingtime,paytime,payway,price,product,orderstate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        tv0= (TextView) findViewById(R.id.tv0);
        tv1= (TextView) findViewById(R.id.tv1);
        tv2= (TextView) findViewById(R.id.tv2);
        tv3= (TextView) findViewById(R.id.tv3);
        tv4= (TextView) findViewById(R.id.tv4);
        tv5= (TextView) findViewById(R.id.tv5);
        tv6= (TextView) findViewById(R.id.tv6);
        bt=findViewById(R.id.bt);
        // Every key must match what MyOrderActivity puts. orderstate in particular must be
        // present, because equals is called on it below.
        Intent intent=getIntent();
        orderid=intent.getExtras().getString("orderid");
        overbookingtime= intent.getExtras().getString("overbookingtime");
        paytime=intent.getExtras().getString("paytime");
        payway=intent.getExtras().getString("payway");
        price= intent.getExtras().getString("price");
        product= intent.getExtras().getString("product");
        orderstate=intent.getExtras().getString("orderstate");

        tv0.setText(orderid);
        tv1.setText(overbookingtime);
        tv2.setText(paytime);
        tv3.setText(payway);
        tv4.setText(price);
        // Here tv5 shows the order state, which mHandler rewrites after payment, and tv6 shows the
        // product. In the list row, tv5 holds the product instead.
        tv5.setText(orderstate);
        tv6.setText(product);
        // An order already in the 已支付 state starts with the pay button hidden. mHandler hides it
        // the same way after a successful payment.
        if(orderstate.equals("已支付")){
            bt.setVisibility(View.GONE);
        }


    }

    /*
     * 支付宝支付
     *
     * =============================================
     * te : 点击支付 pay : 支付调用 paytask
     * =============================================
     */



    private final int SDK_PAY_FLAG = 1;
    /**
     * Requests the payment string from the alipay endpoint with the current token and passes the
     * msg field of the JSON reply to pay. The reply is parsed whatever its status, so a body that
     * is not JSON or lacks msg ends in the catch and the failure toast.
     */
    public void te(View view){
        String url = Values.root+"alipay?token="+getToken();
        System.out.println(Values.root+"alipay");
        HttpUtils.getInit(url).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void failure(Request request) {
                myToast("支付失败");
            }

            @Override
            public void CallBackResponse(Response response) {
                try {
                    String body = response.body().string();
                    System.out.println(body);
                    JSONObject jsonObject=new JSONObject(body);
                    String payInfo = jsonObject.getString("msg");
                    pay(payInfo);



                }catch (Exception e){
                    e.printStackTrace();
                    myToast("支付失败");
                }
            }
        }).start();


    }
    public void pay(final String payInfo) {



        // PayTask.pay returns only with the final result string, so it runs on its own thread. The
        // result is handed back to mHandler as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo,true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    // resultStatus is compared as a string. 8000 changes nothing but a short
                    // toast. Any other value, for example 1234, gives a long toast reading
                    // 支付失败1234 and leaves the button visible.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        tv5.setText("已支付");
                        // Posting MyOrderEvent makes a live MyOrderActivity refetch, so the list
                        // shows the new state without a manual refresh.
                        EventBus.getDefault().post(new MyOrderActivity.MyOrderEvent());
                        Toast.makeText(getActivity(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                        bt.setVisibility(View.GONE);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(getActivity(), "支付失败"+resultStatus,
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Key algorithm, signature algorithm and charset that sign uses to build the key, sign the
     * input and encode it.
     */
    private final String ALGORITHM = "RSA";
    private final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private final String DEFAULT_CHARSET = "UTF-8";

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 签名字符串
     *
     * @param content
     *            需要签名的字符串
     * @param privateKey
     *            未使用
     * @return 签名结果
     */
    public String sign(String content, String privateKey) {
        String strMi = "PRIVATE_KEY_PLACEHOLDER";
        try {
            // The key string is Base64-decoded into a PKCS#8 spec and turned into an RSA private
            // key.
            PKCS8EncodedKeySpec priPKCS8    = new PKCS8EncodedKeySpec(Base64.decode(strMi));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            // content is signed as UTF-8 bytes, and the raw signature is returned Base64-encoded.
            signature.update(content.getBytes(DEFAULT_CHARSET));
            byte[] signed = signature.sign();
            return Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in decoding, key creation or signing is printed and yields null, so callers
        // must handle a null signature.
        return null;
    }
}
