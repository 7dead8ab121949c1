/*
 * Handles sign-in: two text fields, each with a clear icon, a persisted toggle, and a login
 * request whose JSON reply decides whether to show the server message only or to go on to the main
 * screen. findView must assign the views before init attaches listeners to them. On success the
 * token is stored with the typed user name and also registered as a push tag. A 6002 result from
 * that registration is retried through mHandler every minute while a network is connected.
 */
package com.jalsanex.bank.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ToastUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {


    /**
     * Each field is paired with the icon that clears it: uname with uname_x, password with
     * password_x.
     */
    private EditText uname, password;
    private ImageView uname_x, password_x;
    /**
     * Only MSG_SET_TAGS is handled by mHandler; it carries the tag set to register again.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Mirrors the boolean stored under the name and key "zidongdenglu"; init reads it and
     * zidongdenglu flips it. In this class it only chooses the login_radio image.
     */
    boolean zidongdengluFlag;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setWinColor(R.color.my_write);
        // init has to follow findView, because initEdit adds listeners to the fields that findView
        // assigns.
        findView();
        init();
    }

    @Override protected void findView() {
        super.findView();
        uname = (EditText) findViewById(R.id.uname);
        uname_x = (ImageView) findViewById(R.id.uname_x);
        password = (EditText) findViewById(R.id.password);
        password_x = (ImageView) findViewById(R.id.password_x);
    }

    @Override protected void init() {
        super.init();
        initEdit(uname, uname_x);
        initEdit(password, password_x);
        zidongdengluFlag = getSharedPreferences("zidongdenglu", Context.MODE_PRIVATE).getBoolean("zidongdenglu", false);
        if (zidongdengluFlag) {
            ((ImageView) findViewById(R.id.login_radio)).setImageResource(R.mipmap.login);
        } else {
            ((ImageView) findViewById(R.id.login_radio)).setImageResource(R.mipmap.login_);
        }
    }

    /**
     * Click handler: flips the flag, saves it with a blocking commit, then redraws the same icon
     * that init picks.
     */
    public void zidongdenglu(View view) {
        zidongdengluFlag = !zidongdengluFlag;
        getSharedPreferences("zidongdenglu", Context.MODE_PRIVATE).edit().putBoolean("zidongdenglu", zidongdengluFlag).commit();

        if (zidongdengluFlag) {
            ((ImageView) findViewById(R.id.login_radio)).setImageResource(R.mipmap.login);
        } else {
            ((ImageView) findViewById(R.id.login_radio)).setImageResource(R.mipmap.login_);
        }

    }

    /**
     * Shows icon i only while field e has text, and makes a tap on i empty the field.
     */
    private void initEdit(final EditText e, final ImageView i) {

        e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the icon only when the field already has text; losing focus
                // always hides it, even if text remains.
                if (!e.getText().toString().isEmpty() && hasFocus)
                    i.setVisibility(View.VISIBLE);
                if (!hasFocus) {
                    i.setVisibility(View.GONE);
                }
            }
        });
        e.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing drives visibility on its own, so a non-empty change shows the icon
                // whatever the focus.
                if (s.toString().isEmpty()) {
                    i.setVisibility(View.GONE);
                } else i.setVisibility(View.VISIBLE);
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        i.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Emptying the field fires onTextChanged with empty text, and that hides the icon
                // again.
                e.setText("");
            }
        });
    }


    public void findpassword(View view) {
        Intent intent = new Intent(getActivity(), FindActivity.class);
        startActivity(intent);
    }

    public void toMain(View view) {
        this.finish();
    }


    /**
     * Text is not trimmed, so a field of spaces passes this check and is sent.
     */
    public void login(View view) {
        String name = String.valueOf(uname.getText());
        String pwd = String.valueOf(password.getText());
        if (name.isEmpty() || pwd.isEmpty()) {
            login_fail("账号或用户名不能为空");
        } else
            real_login(name, pwd);
    }

    /**
     * Sends the login request built from Values.login; the reply is read in CallBackResponse, and
     * failure() covers a request that got no response.
     */
    private void real_login(String name, String pwd) {
        String url = Values.login(name, pwd);
        HttpUtils.getInit(url)
                .addloading(this)
                .look_net(getContext())
                .newCall(

                        new HttpUtils.MyCallBack() {
                            @Override public void CallBackResponse(Response response) {
                                try {
                                    String body = response.body().string();
                                    JSONObject jsonObject = new JSONObject(body);
                                    // Any body containing the text "true" counts as success, and
                                    // it must then carry both "msg" and "token". A missing key or
                                    // invalid JSON throws and ends in the generic failure toast.
                                    if (body.contains("true")) {
                                        final String msg = jsonObject.getString("msg");
                                        String token = jsonObject.getString("token");
                                        // On success the server message is still shown as a toast,
                                        // and login_succ follows.
                                        login_fail(msg);
                                        login_succ(token);
                                    } else {
                                        final String msg = jsonObject.getString("msg");
                                        login_fail(msg);
                                    }
                                } catch (Exception e) {
                                    login_fail("登录失败");
                                    e.printStackTrace();
                                }

                            }

                            @Override public void failure(Request request) {
                                login_fail("登录失败");
                            }
                        }

                )

                .start();
    }


    /**
     * Used for every user message, not only for failures; posting through getHandler lets the HTTP
     * callback ask for a toast.
     */
    private void login_fail(final String msg) {
        getHandler().post(new Runnable() {
            @Override public void run() {
                ToastUtils.makeText(getContext(), msg);
            }
        });
    }

    /**
     * Finishes a successful login: tag registration, token storage and the start of MainActivity
     * run in the posted runnable. The two events and finish() are issued straight away in the
     * calling thread.
     */
    private void login_succ(final String token) {

        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("flag", "flag");
        getHandler().post(new Runnable() {
            @Override public void run() {
                Set<String> set = new HashSet<String>();
                set.add(token);
                // The token is registered as the only tag, with a null alias; the result arrives
                // in mTagsCallback.
                JPushInterface.setAliasAndTags(getApplicationContext(), null, set, mTagsCallback);
                // uname is read here, inside the runnable, so the stored name is whatever the
                // field holds when this runs.
                Token.setToken(getActivity(), token, uname.getText().toString());
                startActivity(intent);
            }
        });
        MainActivity.MainEvent event = new MainActivity.MainEvent();
        // SHOW = 1 goes out with the MainEvent; the PlayerEvent is posted first with no fields
        // set.
        event.SHOW = 1;
        EventBus.getDefault().post(new MediaPlayActivity.PlayerEvent());
        EventBus.getDefault().post(event);
        finish();
    }


    /**
     * Created with no Looper argument, so it uses the looper of the thread that builds the
     * activity. It only resends the tag set for MSG_SET_TAGS.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };


    /**
     * Reports each result code to stdout. Only 6002 leads to any action, and every other nonzero
     * code is dropped.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            System.out.println("-----注册------  " + code);
            switch (code) {
                case 0:
                    System.out.println("-----注册tag成功------");
                    break;
                case 6002:
                    // 设置超时，有网络时一分钟后重试
                    if (isConnected(getApplicationContext())) {
                        // Retries after 60 000 ms with the same tags through mHandler. A repeated
                        // 6002 schedules another retry each time, and being offline ends the
                        // chain.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;

                default:

                    break;
            }

        }
    };

    private void save_user(String name, String pwd) {

    }

    /**
     * Returns false when there is no active network at all (getActiveNetworkInfo gave null), as
     * well as when that network is not connected.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * Opens registration without finishing this screen, so leaving NewSignUpActivity comes back to
     * the login form.
     */
    public void signup(View v) {
        Intent intent = new Intent(this, NewSignUpActivity.class);
        startActivity(intent);

    }

}
