/*
 * Starts MainActivity against the stub server and checks where it sends the user. With no token or
 * a signed-out one it goes to LoginActivity, a flagged launch after sign-in shows the guide, and a
 * launch with the stored preference set stays on the main screen. Tabs are switched both by a
 * direct call and by MainEvent posts on the default EventBus.
 */
package com.jalsanex.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.value.Token;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

    /**
     * Adds the "flag" extra, which the tests that start signed in pass at launch.
     */
    private Intent flagged() {
        return new Intent(app, MainActivity.class).putExtra("flag", "flag");
    }

    @Test
    public void newUserIsSentToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This fresh application has no stored token, so the launch goes to login and the screen
        // finishes.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedOutTokenIsSentToLoginEvenWithTheFlag() {
        // A stored token of "-1" must still count as signed out.
        Token.setToken(app, "-1", "-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, flagged()).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheGuideOnceAndAutoLoginSkipsLogin() throws Exception {
        signIn("13800000001", "123456");
        MainActivity first = Robolectric.buildActivity(MainActivity.class, flagged()).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.leadroot).getVisibility());
        // With this preference set, a later plain launch skips both the guide and login.
        app.getSharedPreferences("zidongdenglu", 0).edit().putBoolean("zidongdenglu", true).commit();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.leadroot).getVisibility());
        assertEquals(false, later.isFinishing());
    }

    @Test
    public void tabsAndTheProfileEvent() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, flagged()).setup().get();
        TextView tab1 = main.findViewById(R.id.tv_frag1), tab2 = main.findViewById(R.id.tv_frag2);
        main.frag1(null);
        assertEquals(Color.parseColor("#f85454"), tab1.getCurrentTextColor());
        // A MainEvent with SHOW set to 2 selects the second tab, and one left at its defaults
        // closes the screen; waitFor runs the looper until each change shows.
        MainActivity.MainEvent event = new MainActivity.MainEvent();
        event.SHOW = 2;
        EventBus.getDefault().post(event);
        waitFor(() -> tab2.getCurrentTextColor() == Color.parseColor("#f85454"));
        EventBus.getDefault().post(new MainActivity.MainEvent());
        waitFor(main::isFinishing);
    }
}
