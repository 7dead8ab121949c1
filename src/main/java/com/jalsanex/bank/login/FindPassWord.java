/*
 * Runs a two-step password reset by phone inside one form. The get-code button asks for a
 * verification code and starts a 60-second countdown that blocks further requests. The main
 * button's text selects the step. While it reads "下一步", the phone and code are checked by the
 * server; on success the same two fields are cleared and relabelled for the new password and its
 * confirmation. After that the button sends the new password for the stored phone and closes the
 * screen. Network replies arrive off the UI thread and are posted to the handler before they touch
 * views.
 */
package com.jalsanex.bank.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public class FindPassWord extends BaseActivity {

    private TextView getcode;
    private TextView tv1;
    private TextView tv2;
    /**
     * Phone that passed the first step; the second step sends the password for this number because
     * by then the phone field holds the new password.
     */
    private String verifiedTel;
    private EditText phone, code;
    private Button bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass_word);

        findView();
        init();

    }

    @Override
    protected void findView() {
        super.findView();
        getcode = (TextView) findViewById(R.id.getcode);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        bt = (Button) findViewById(R.id.bt);
    }

    @Override
    protected void init() {
        super.init();
        getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tel = phone.getText().toString();
                // An empty field is caught first, then any text shorter than 11 characters; longer
                // input is not rejected, so 12 digits would be sent as typed.
                if (tel.isEmpty()) {
                    ToastUtils.makeText(getActivity(), "请输入手机号");
                } else if (phone.length() < 11) {
                    ToastUtils.makeText(getActivity(), "请输入正确手机号");
                } else {
                    showTime(tel);
                }
            }
        });
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the step state: it changes to "完成" only after the first step
                // succeeds, so any other text means the password step.
                if (bt.getText().toString().equals("下一步")) {
                    String tel = phone.getText().toString();
                    String verifyCode = code.getText().toString();
                    if (tel.isEmpty()) {
                        ToastUtils.makeText(getActivity(), "请输入手机号");
                    } else if (verifyCode.isEmpty()) {
                        ToastUtils.makeText(getActivity(), "请输入验证码");
                    } else {
                        // Stored before the reply is known; a failed check leaves the button on
                        // the first step, so the next attempt stores the number again before it
                        // can be used.
                        verifiedTel = tel;
                        HttpUtils.getInit(Values.findpwd_1(tel, verifyCode))
                                .newCall(new HttpUtils.MyCallBack() {
                                    @Override
                                    public void CallBackResponse(Response response) {
                                        try {
                                            String string = response.body().string();
                                            JSONObject object = new JSONObject(string);
                                            final String msg = object.getString("msg");
                                            getHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    myToast(msg);
                                                }
                                            });

                                            // Success is judged by the word true appearing
                                            // anywhere in the raw reply text, not by a parsed
                                            // field.
                                            if (string.contains("true")) {
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        tv1.setText("新密码");
                                                        tv2.setText("确认密码");
                                                        bt.setText("完成");
                                                        // Fields are reused: phone now takes the new
                                                        // password and code the confirmation, and the
                                                        // get-code button is hidden because no new code is
                                                        // needed.
                                                        phone.setText("");
                                                        phone.setHint("新密码");
                                                        code.setText("");
                                                        code.setHint("确认密码");
                                                        getcode.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            myToast("网络异常");
                                        }
                                    }

                                    @Override
                                    public void failure(Request request) {
                                        myToast("网络异常");
                                    }
                                }).start();

                    }
                } else {
                    String pwd = phone.getText().toString();
                    String pwdAgain = code.getText().toString();
                    // Both fields must be non-empty and equal; for example abc and abd stop at the
                    // mismatch toast and send no request.
                    if (pwd.isEmpty() || pwdAgain.isEmpty()) {
                        myToast("请输入密码");
                    } else {

                        if (!pwd.equals(pwdAgain)) {
                            myToast("2次密码不一致");
                        } else {
                            HttpUtils.getInit(Values.findpwd_2(verifiedTel, pwd))
                                    .newCall(new HttpUtils.MyCallBack() {
                                        @Override
                                        public void CallBackResponse(Response response) {
                                            try {
                                                String string = response.body().string();
                                                JSONObject object = new JSONObject(string);
                                                final String msg = object.getString("msg");
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        myToast(msg);
                                                    }
                                                });

                                                if (string.contains("true")) {
                                                    // Closing is delayed by 2000 ms so the toast posted
                                                    // above appears before the screen closes.
                                                    getHandler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            finish();
                                                        }
                                                    }, 2000);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                myToast("网络异常");
                                            }
                                        }

                                        @Override
                                        public void failure(Request request) {
                                            myToast("网络异常");
                                        }
                                    }).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * True while a countdown runs, and showTime sends nothing then; it is set only after a code
     * was sent and is cleared when the countdown reaches zero.
     */
    boolean flag = false;

    public void showTime(String phone) {
        if (!flag) {
            HttpUtils.getInit(Values.getCode(phone))
                    .newCall(new HttpUtils.MyCallBack() {
                        @Override
                        public void CallBackResponse(Response response) {
                            try {
                                final String json = response.body().string();
                                JSONObject object = new JSONObject(json);
                                final String s = object.getString("msg");
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply containing false shows the server message and
                                        // leaves flag unset, so the user can ask again at once.
                                        if (json.contains("false")) {
                                            myToast(s);
                                        } else {
                                            getcodesucc();
                                            myToast("验证码已发送");
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure(Request request) {
                            myToast("发送失败");
                        }
                    }).start();
        }
    }

    Thread thread;

    /**
     * Locks code requests and counts down on a worker thread that posts one update per second to
     * the get-code button.
     */
    private void getcodesucc() {
        flag = true;
        thread = new Thread(new Runnable() {
            private int second;
            int x = 60;

            @Override
            public void run() {
                // 循环计时
                for (second = 60; second != 0; second--) {
                    getcode.post(new Runnable() {
                        @Override
                        public void run() {
                            // x is decremented inside each posted runnable, so the 60 posts show
                            // 59 down to 1. The 60th post, reaching 0, shows "重新获取" and clears
                            // flag about a minute after the code was sent.
                            if (--x != 0) {
                                getcode.setText(x + "秒重置");
                            }
                            if (x == 0) {
                                getcode.setText("重新获取");
                                flag = false;
                            }
                        }
                    });
                    // 使线程休眠1秒
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt from onDestroy ends the loop, so no further updates are
                        // posted once the screen is gone.
                        return;
                    }
                }
            }
        });
        // 启动线程
        thread.start();
    }

    @Override
    protected void onDestroy() {
        // thread is null when no code was ever sent, so there is nothing to stop.
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }
}
