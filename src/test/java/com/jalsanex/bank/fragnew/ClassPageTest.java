package com.jalsanex.bank.fragnew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.views.webview.X5WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClassPageTest extends ServerTest {

    @Test
    public void checkInSendsTheLocationAndTheBridgePlaysACourse() throws Exception {
        String token = signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "flag")).setup().get();
        main.fragnew(null);
        X5WebView web = fragment(main, FragNew.class).getView().findViewById(R.id.web);
        assertEquals("http://127.0.0.1:18088/html/my-class.html?token=" + token, web.getUrl());
        FragNew.DemoJavaScriptInterface bridge = (FragNew.DemoJavaScriptInterface) shadowOf((WebView) web.getView()).getJavascriptInterface("myAndroid");
        assertEquals(token, bridge.getToken());

        bridge.address("in", token);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:18088/html/my-class.html?token=" + token, web.getUrl());

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.1292);
        here.setLongitude(113.2645);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        bridge.address("in", token);
        waitFor(() -> "javascript:addressResult(true)".equals(web.getUrl()));

        here.setLatitude(23.2);
        shadowOf(manager).simulateLocation(here);
        bridge.address("in", token);
        waitFor(() -> "javascript:addressResult(false)".equals(web.getUrl()));

        bridge.play("2", "个人理财", "");
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("2", player.getStringExtra("id"));
    }
}
