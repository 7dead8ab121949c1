/*
 * Tests the profile tab of MainActivity, which profile() opens with the showFrag2 extra. The first
 * test waits for the signed-in user's details and clicks each profile row, checking the screen it
 * starts. It also checks the version row with and without a network, then signs out, which
 * finishes the screen, resets the saved token to "-1" and opens the sign-in screen. The others
 * check that a signed-out token sends the profile tab to sign-in, and that a token the stub server
 * rejects is cleared to "-1" when the profile loads.
 */
package com.jalsanex.bank.frag2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.login.SettingActivity;
import com.jalsanex.bank.offcache.OffCacheActivity;
import com.jalsanex.bank.order.MyOrderActivity;
import com.jalsanex.bank.value.Token;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ServerTest {

    private MainActivity profile() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("flag", "flag").putExtra("showFrag2", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheSignedInUserAndOpensItsRows() throws Exception {
        String token = signIn("13800000001", "123456");
        MainActivity main = profile();
        TextView name = main.findViewById(R.id.name);
        waitFor(() -> "张三".equals(name.getText().toString()));
        // The id field shows the token that signIn returned.
        assertEquals(token, ((TextView) main.findViewById(R.id.id)).getText().toString());
        assertEquals("2026春季一班", ((TextView) main.findViewById(R.id.classgrade)).getText().toString());
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so both
        // must keep the same length and order.
        int[] rows = {R.id.tuijian, R.id.myOrder, R.id.cacheList, R.id.signup, R.id.baoming, R.id.personal, R.id.setting};
        Class<?>[] screens = {TuiJianActivity.class, MyOrderActivity.class, OffCacheActivity.class, MyMsgActivity.class,
                BaoMingActivity.class, TestActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the version row toasts at once, so the toast is read directly
        // rather than awaited.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.version).performClick();
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        // The saved NetworkInfo is restored so the second check reaches the server and its answer
        // toasts later.
        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.version).performClick();
        waitForToast("已是最新版本");
        main.findViewById(R.id.exit).performClick();
        // Sign-out finishes the screen asynchronously, so isFinishing is polled before the token
        // and started intent are checked.
        waitFor(main::isFinishing);
        assertEquals("-1", Token.getToken(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theProfileTabAsksASignedOutUserToSignIn() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = profile();
        // The token is replaced after the profile has loaded, so only the tab switch sees the
        // signed-out value.
        Token.setToken(app, "-1", "-1");
        main.frag2(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, main.isFinishing());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsSignsOut() throws Exception {
        // The stored token is one the stub server does not recognise, so loading the profile must
        // end with the token reset.
        Token.setToken(app, "expired", "13800000001");
        profile();
        waitFor(() -> "-1".equals(Token.getToken(app)));
    }
}
