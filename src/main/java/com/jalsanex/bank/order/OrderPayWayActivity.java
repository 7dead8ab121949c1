/*
 * Shows a product name and price loaded from Values.order_pay, lets the user choose between card
 * payment (stu_card) and the ali_card option, and on submit opens OrderPayActivity with the choice
 * as extras. Picking an option animates the card-number and password rows out of or back into
 * view. onCreate must run findView before init, because init attaches listeners to the views. It
 * must also run findView before getData, because the response writes into name and price. The
 * activity is registered on the default EventBus from onCreate to onDestroy, and any
 * OrderPayWayEvent posted in that time closes it.
 */
package com.jalsanex.bank.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Values;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

public class OrderPayWayActivity extends BaseActivity {
    private Bean bean;
    private String phone;

    private TextView stu_card, ali_card;
    private TextView name, price;

    private EditText card, cpwd;

    private View id_root;
    private View pwd_root;
    private View anim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay_way);
        // phone is never used here except as the "token" extra in submit.
        phone = getIntent().getStringExtra("phone");
        EventBus.getDefault().register(this);
        // A missing phone only shows a toast; the screen still loads and submit still sends a null
        // token.
        if (phone == null) {
            toastMsg("忘记传phone了");
        }
        findView();
        init();
        getData();
    }

    @Override
    protected void findView() {
        super.findView();
        stu_card = (TextView) findViewById(R.id.stu_card);
        ali_card = (TextView) findViewById(R.id.ali_card);
        name = (TextView) findViewById(R.id.name);
        price = (TextView) findViewById(R.id.price);
        card = (EditText) findViewById(R.id.card);
        cpwd = (EditText) findViewById(R.id.cpwd);
        id_root = findViewById(R.id.id_root);
        pwd_root = findViewById(R.id.pwd_root);
        anim = findViewById(R.id.anim);
    }

    @Override
    protected void init() {
        super.init();
        // A null tag on stu_card means the card payment is selected
        stu_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching back from ali_card, so tapping the selected card option
                // again does nothing.
                if (stu_card.getTag() != null) {
                    stu_card.setTag(null);
                    stu_card.setBackgroundResource(R.drawable.shape_pay_way);
                    ali_card.setBackgroundResource(R.drawable.shape_pay_way_gray);

                    // The rows are shown before the reverse animation so they can be seen fading
                    // back in.
                    id_root.setVisibility(View.VISIBLE);
                    pwd_root.setVisibility(View.VISIBLE);
                    // Type 1 runs from 1 to 0: alpha rises to 1 and anim slides back to
                    // translationY 0. No end callback is needed.
                    anim(1, null);
                }
            }
        });
        ali_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-null tag marks ali_card as selected. The empty string is only a marker.
                stu_card.setTag("");
                stu_card.setBackgroundResource(R.drawable.shape_pay_way_gray);
                ali_card.setBackgroundResource(R.drawable.shape_pay_way);
                // The rows are hidden only after the animation ends, so the fade-out is seen
                // before the layout collapses, and only while ali_card is still selected.
                anim(0, new AnimListener() {
                    @Override
                    public void animEnd() {
                        if (stu_card.getTag() != null) {
                            id_root.setVisibility(View.GONE);
                            pwd_root.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    /**
     * Gson fills name and price from JSON keys with the same names. Keys that are absent leave the
     * field null.
     */
    public class Bean {
        private String name;
        private String price;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * The response is parsed on the HTTP callback thread. If parsing fails, the stack trace is
     * printed and bean keeps its old value. On network failure a toast says so, and name and
     * price stay as laid out.
     */
    public void getData() {
        HttpUtils.getInit(Values.order_pay).newCall(new HttpUtils.MyCallBack() {
            @Override
            public void CallBackResponse(Response response) {
                try {
                    // string() reads the whole body. The try catches any failure here or in the
                    // JSON parse.
                    String body = response.body().string();
                    Gson gson = new Gson();
                    // An empty body makes fromJson return null, which setData then skips.
                    bean = gson.fromJson(body, Bean.class);
                    setData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(Request request) {
                myToast("网络异常");
            }
        }).start();
    }

    private void setData() {
        // The view update is posted through the handler from getHandler, so it does not run on the
        // HTTP callback thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bean != null) {
                    name.setText(bean.getName());
                    price.setText(bean.getPrice());
                }
            }
        });
    }

    /**
     * Card payment sends "cardOrZhiFuBao" "0" plus the card number and password. ali_card sends
     * "1" and no card fields.
     */
    public void submit(View view) {
        Intent intent = new Intent(this, OrderPayActivity.class);

        if (stu_card.getTag() == null) {
            if (!checkOut()) {
                return;
            }
            intent.putExtra("cardOrZhiFuBao", "0");
            intent.putExtra("card", card.getText().toString());
            intent.putExtra("cpwd", cpwd.getText().toString());
        } else {
            intent.putExtra("cardOrZhiFuBao", "1");
        }

        // If the data never loaded, bean is null and nothing starts, with no message to the user.
        if (bean != null) {
            intent.putExtra("name", bean.getName());
            intent.putExtra("price", bean.getPrice());
            intent.putExtra("token", phone);
            startActivity(intent);
        }

    }

    /**
     * Checks the fields in order and only the first empty one is reported. A value of spaces
     * counts as filled.
     */
    private boolean checkOut() {
        boolean b = false;
        if (card.getText() == null || card.getText().toString().isEmpty()) {
            toastMsg("请输入卡号");
        } else {
            if (cpwd.getText() == null || cpwd.getText().toString().isEmpty()) {
                toastMsg("请输入密码");
            } else {
                b = true;
            }
        }
        return b;
    }

    private void toastMsg(String msg) {
        ToastUtils.makeText(getActivity(), msg);

    }

    /**
     * Called once from onAnimationEnd of the animator started by anim.
     */
    interface AnimListener {
        void animEnd();
    }

    /**
     * Type 0 fades both rows out and slides anim up by their combined height. Any other type runs
     * the reverse. With heights 120 and 100, rowsHeight is 220. At value 0.5 both alphas are 0.5
     * and translationY is -110.
     */
    public void anim(int type, final AnimListener animListener) {
        // Heights are read when anim is called, so they reflect the last layout pass.
        final int id_height = id_root.getHeight();
        final int pwd_height = pwd_root.getHeight();
        final int rowsHeight = id_height + pwd_height;
        final ObjectAnimator anims;
        if (type == 0) {
            // The "zhy" values only drive the update listener below, which does the real changes,
            // over 800 ms.
            anims = ObjectAnimator.ofFloat(anim, "zhy", 0, 1).setDuration(800);
        } else {
            anims = ObjectAnimator.ofFloat(anim, "zhy", 1, 0).setDuration(800);
        }

        anims.start();
        anims.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                System.out.println(cVal+"-------");
                id_root.setAlpha(1 - cVal);
                pwd_root.setAlpha(1 - cVal);
                // The factor -1 moves anim upward, by the full rowsHeight at value 1.
                anim.setTranslationY(rowsHeight * (cVal) * -1);
            }
        });
        anims.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener may be null, as it is for type 1 from the card click.
                if (animListener != null) {
                    animListener.animEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus holds no reference after the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus matches this method by name and parameter type. Every posted OrderPayWayEvent calls
     * finish.
     */
    public void onEvent(OrderPayWayEvent orderPayWayEvent) {
        finish();
    }


    /**
     * Carries no data. Posting an instance is the whole signal.
     */
    public static class OrderPayWayEvent {

    }
}
