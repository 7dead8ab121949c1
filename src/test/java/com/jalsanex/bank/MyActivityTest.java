/*
 * Drives MyActivity, a screen of buttons that each start another screen, and also the image picker
 * with its photo wall. The picker test goes from pick to the wall and chooses two photos. It then
 * hands the wall's result back to the same picker through newIntent.
 */
package com.jalsanex.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.frag2.SignUpActivityCopy;
import com.jalsanex.bank.frag2.SignUpTest;
import com.jalsanex.bank.login.FindPassWord;
import com.jalsanex.bank.login.FindPassWord1Activity;
import com.jalsanex.bank.login.LoginActivity;
import com.jalsanex.bank.order.OrderDetailActivity;
import com.jalsanex.bank.order.OrderPayActivity;
import com.jalsanex.bank.order.OrderPayWayActivity;
import com.jalsanex.bank.views.imagepicker.copy.PhotoWallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MyActivityTest extends ServerTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Listed in the order of the buttons after the first child of their parent; the last three
        // all open MainActivity.
        Class<?>[] screens = {com.jalsanex.bank.views.imagepicker.MainActivity.class, FindPassWord.class, LoginActivity.class,
                MediaPlayActivity.class, SignUpActivityCopy.class, OrderDetailActivity.class, OrderPayActivity.class,
                OrderPayWayActivity.class, FindPassWord1Activity.class, MainActivity.class, MainActivity.class, MainActivity.class};
        ViewGroup buttons = (ViewGroup) my.findViewById(R.id.tv).getParent();
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i + 1).performClick();
            // getNextStartedActivity takes the intent off the queue, so each check sees only the
            // click just made.
            assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
        // The tv button starts nothing and only shows this toast.
        my.findViewById(R.id.tv).performClick();
        assertEquals("-------被点击了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePickerShowsThePhotosChosenOnTheWall() throws Exception {
        SignUpTest.photos();
        ActivityController<com.jalsanex.bank.views.imagepicker.MainActivity> controller =
                Robolectric.buildActivity(com.jalsanex.bank.views.imagepicker.MainActivity.class).setup();
        controller.get().pick(null);
        // The wall is built from the intent the picker started, so it gets the same extras.
        PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        GridView grid = wall.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // ok starts the picker again with the chosen paths.
        wall.ok(null);
        Intent chosen = shadowOf(wall).getNextStartedActivity();
        assertEquals(com.jalsanex.bank.views.imagepicker.MainActivity.class.getName(), chosen.getComponent().getClassName());
        // Delivers the wall's intent to the running picker instead of building a new one.
        controller.newIntent(chosen);
        String shown = ((TextView) controller.get().findViewById(R.id.paths)).getText().toString();
        // The shown text is the failure message; it must begin with the expected prefix and name
        // both a.png and b.png.
        assertTrue(shown, shown.startsWith("2张: ") && shown.contains("a.png") && shown.contains("b.png"));
    }
}
