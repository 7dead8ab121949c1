package com.jalsanex.bank.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Register, find password and settings.
 */
public class AccountTest extends ServerTest {

    private static void set(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap: the finger goes down, then up. */
    private static void tap(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void registerWithTheOneCodeATapAsksFor() throws Exception {
        NewSignUpActivity activity = Robolectric.buildActivity(NewSignUpActivity.class).setup().get();
        set(activity, R.id.uname, "1390000");
        tap(activity.findViewById(R.id.password_x));
        waitForToast("请输入正确手机号");
        set(activity, R.id.uname, "13900000009");
        tap(activity.findViewById(R.id.password_x));
        waitFor(() -> server.codeFor("13900000009") != null);
        String code = server.codeFor("13900000009");
        TextView button = activity.findViewById(R.id.password_x);
        waitFor(() -> button.getText().toString().endsWith("s..."));
        tap(button);
        activity.signup(null);
        waitForToast("请输入验证码");
        set(activity, R.id.password, "000000".equals(server.codeFor("13900000009")) ? "111111" : "000000");
        activity.signup(null);
        waitForToast("验证码错误");
        set(activity, R.id.password, code);
        activity.signup(null);
        waitFor(activity::isFinishing);
        assertEquals(32, signIn("13900000009", code).length());
    }

    @Test
    public void findPasswordChecksTheCodeThenSetsTheNewPassword() throws Exception {
        FindPassWord activity = Robolectric.buildActivity(FindPassWord.class).setup().get();
        Button bt = activity.findViewById(R.id.bt);
        set(activity, R.id.phone, "13800000002");
        activity.findViewById(R.id.getcode).performClick();
        waitForToast("验证码已发送");
        set(activity, R.id.code, "wrong");
        bt.performClick();
        waitForToast("验证码错误");
        set(activity, R.id.code, server.codeFor("13800000002"));
        bt.performClick();
        waitFor(() -> "完成".equals(bt.getText().toString()));
        set(activity, R.id.phone, "abc123");
        set(activity, R.id.code, "abc124");
        bt.performClick();
        waitForToast("2次密码不一致");
        set(activity, R.id.code, "abc123");
        bt.performClick();
        waitFor(activity::isFinishing);
        assertEquals(32, signIn("13800000002", "abc123").length());
    }

    @Test
    public void settingsCleanTheCacheAndExit() throws Exception {
        String token = signIn("13800000001", "123456");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.cleancache).performClick();
        assertEquals("0.0B", ((TextView) activity.findViewById(R.id.tv_cache)).getText().toString());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.exit).performClick();
        waitForToast("退出失败,请检查网络重试");
        assertTrue(Token.getToken(app).length() > 2);
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.exit).performClick();
        waitFor(activity::isFinishing);
        assertEquals("-1", Token.getToken(app));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> Values.exception.equals(get(Values.personal_center(token))));
    }
}
