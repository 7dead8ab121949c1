/*
 * Registers a new account from a phone number and a text code. The code view asks for a code only
 * after checking that the number has 11 characters, and it starts its countdown only when the
 * server reply lacks "false". Signing up checks both fields, sends them to Values.regist, shows
 * the server message, and on success closes the screen three seconds later.
 */
package com.jalsanex.bank.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Values;
import com.jalsanex.bank.views.GetCodeTextView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSignUpActivity extends BaseActivity {

    private GetCodeTextView getCodeTextView;
    /**
     * editText holds the phone number and code holds the received code, despite their layout ids.
     */
    private EditText editText, code;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_up);
        getCodeTextView = (GetCodeTextView) findViewById(R.id.password_x);
        editText = (EditText) findViewById(R.id.uname);
        code = (EditText) findViewById(R.id.password);
        getCodeTextView.setOnClick(new GetCodeTextView.OnClick() {
            // Returns false after the warning toast when the number is not 11 characters;
            // otherwise it starts the request and returns true.
            @Override public boolean onClick() {
                String num = editText.getText().toString();
                if (num == null || num.length() != 11) {
                    ToastUtils.makeText(getActivity(), "请输入正确手机号");
                    return false;
                } else {
                    start();
                    return true;
                }
            }

            @Override public void start() {
                String url = Values.getCode(editText.getText().toString());
                System.out.println(url);
                HttpUtils.getInit(url).newCall(new HttpUtils.MyCallBack() {
                    @Override public void CallBackResponse(Response response) {
                        System.out.println("-------------- 发送验证码成功");
                        // If reading the body throws, s stays empty and the response is ignored:
                        // no toast and no countdown.
                        String s = "";
                        try {
                            s = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!s.isEmpty()) {
                            try {
                                // A reply containing "false" shows its msg. Any other reply starts
                                // the view's countdown through startThread, and a JSON error there
                                // is only printed.
                                if (s.contains("false")) {
                                    String msg = new JSONObject(s).getString("msg");
                                    mainToast(msg);
                                } else {
                                    getCodeTextView.startThread();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override public void failure(Request request) {
                        mainToast("网络异常");
                    }
                }).start();

            }
        });
    }

    public void lijidenglu(View view) {
        finish();
    }

    /**
     * getTel and getCode read the fields again on each call, so the checks and the URL all use the
     * current text.
     */
    public void signup(View view) {
         if (getTel() == null || getTel().length() != 11) {
            ToastUtils.makeText(this, "请输入正确手机号");
        } else if (getCode() == null || getCode().length() == 0) {
            ToastUtils.makeText(this, "请输入验证码");
        } else {
            String url = Values.regist(getTel(), getCode());
            System.out.println(url);
            HttpUtils.getInit(url).newCall(new HttpUtils.MyCallBack() {
                @Override public void CallBackResponse(Response response) {
                    try {
                        String body = response.body().string();
                        // msg is read before success is decided, so a reply without "msg" or with
                        // invalid JSON goes to the catch block and shows the network error.
                        final String msg = new JSONObject(body).getString("msg");
                        System.out.println(msg);
                        System.out.println(body);
                        if (body.contains("true")) {
                            getHandler().post(new Runnable() {
                                @Override public void run() {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                }
                            });
                            // finish() is delayed by 3000 ms so the long toast shows while the
                            // screen is still open.
                            getHandler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    finish();
                                }
                            }, 3000);
                        } else {
                            mainToast(msg);
                        }
                    } catch (Exception e) {
                         e.printStackTrace();
                         mainToast("网络异常");
                    }
                }

                @Override public void failure(Request request) {
                    mainToast("网络异常");
                }
            }).start();


        }

    }

    private String getTel() {
        return editText.getText().toString();
    }

    private String getCode() {
        return code.getText().toString();
    }
}
