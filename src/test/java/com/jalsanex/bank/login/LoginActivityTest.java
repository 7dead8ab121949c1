package com.jalsanex.bank.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.jalsanex.bank.views.webview.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    private LoginActivity login(String tel, String pwd) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.uname)).setText(tel);
        ((EditText) activity.findViewById(R.id.password)).setText(pwd);
        activity.login(null);
        return activity;
    }

    @Test
    public void signInKeepsTheTokenAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = login("13800000002", "654321");
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("flag", main.getStringExtra("flag"));
        assertEquals(32, Token.getToken(activity).length());
        assertEquals("13800000002", Token.getTel(activity));
        waitFor(() -> activity.getSharedPreferences("jpush", 0).getStringSet("tags", null) != null);
        assertTrue(activity.getSharedPreferences("jpush", 0).getStringSet("tags", null).contains(Token.getToken(activity)));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        login("", "x");
        waitForToast("账号或用户名不能为空");
        LoginActivity activity = login("13800000001", "wrong");
        waitForToast("账号或密码错误");
        assertEquals("-1", Token.getToken(activity));
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void linksOpenFindPasswordAndRegister() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findpassword(null);
        Intent find = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), find.getComponent().getClassName());
        FindActivity page = Robolectric.buildActivity(FindActivity.class, find).setup().get();
        assertEquals(Values.html + "forget.html", ((X5WebView) page.findViewById(R.id.web)).getUrl());
        activity.signup(null);
        assertEquals(NewSignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAutoLoginSwitchIsRemembered() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.view.View) activity.findViewById(R.id.login_radio).getParent()).performClick();
        assertTrue(activity.getSharedPreferences("zidongdenglu", 0).getBoolean("zidongdenglu", false));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.zidongdenglu(null);
        assertEquals(false, again.getSharedPreferences("zidongdenglu", 0).getBoolean("zidongdenglu", true));
    }
}
