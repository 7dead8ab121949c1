/*
 * Exercises the course video player. A media info provider makes every source last 60 seconds,
 * open() starts the player for a course id, and the test waits for the lesson list and description
 * fragments to fill from the stub server. It checks that pressing play before choosing a lesson
 * only toasts, and that choosing the second lesson of the first group hides the cover and loading
 * views, highlights that row and shows a one-minute total. Pause, the controller toggle, full
 * screen and back are then driven in order, and back from landscape must return to portrait
 * without finishing.
 */
package com.jalsanex.bank.frag0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.views.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends ServerTest {

    /** The device's player: every video source plays for a minute. */
    @Before
    public void player() {
        // MediaInfo(60000, 0) gives each source a 60000 ms duration and no preparation delay,
        // which is why the time label ends in /01:00.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * open builds the activity through setup() to the resumed state, so callers can query its
     * views straight away.
     */
    static MediaPlayActivity open(String id) {
        Intent intent = new Intent().putExtra("id", id).putExtra("name", "银行业法律法规与综合能力").putExtra("img", "");
        return Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
    }

    @Test
    public void tappingANodePlaysItAndTheControlsWork() throws Exception {
        signIn("13800000001", "123456");
        MediaPlayActivity player = open("1");
        assertEquals(View.GONE, player.findViewById(R.id.veidoLoad).getVisibility());
        AnimatedExpandableListView lessons = fragment(player, FragList.class).getView().findViewById(R.id.listView);
        ExpandableListAdapter adapter = lessons.getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 2);
        TextView info = fragment(player, FragDetail.class).getView().findViewById(R.id.info);
        assertEquals("银行业从业人员资格考试公共科目,共两章。", info.getText().toString());

        // No lesson has been chosen yet, so the center play button is expected only to toast.
        player.findViewById(R.id.iv_center_play).performClick();
        waitForToast("还没准备好");

        lessons.expandGroupWithAnimation(0);
        assertEquals(2, adapter.getChildrenCount(0));
        // A fresh view for child 1 of group 0 is made through the adapter and clicked, which
        // chooses that lesson without laying out the list rows.
        adapter.getChildView(0, 1, true, null, lessons).performClick();
        View center = player.findViewById(R.id.iv_center_play);
        waitFor(() -> center.getVisibility() == View.GONE && player.findViewById(R.id.veidoLoad).getVisibility() == View.GONE);
        assertEquals(View.GONE, player.findViewById(R.id.img).getVisibility());
        // Asking the adapter for the same child again returns its current look; the translucent
        // grey background marks the lesson now playing.
        View lit = adapter.getChildView(0, 1, true, null, lessons);
        assertEquals(Color.parseColor("#55bbbbbb"), ((ColorDrawable) lit.getBackground()).getColor());
        TextView time = player.findViewById(R.id.time);
        waitFor(() -> time.getText().toString().endsWith("/01:00"));

        player.findViewById(R.id.startOrPause).performClick();
        assertEquals(View.VISIBLE, center.getVisibility());
        player.findViewById(R.id.controller_root).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.controller).getVisibility());
        // The controller shows on a tap of its root and hides itself later, so its GONE state is
        // polled rather than asserted at once.
        waitFor(() -> player.findViewById(R.id.controller).getVisibility() == View.GONE);

        // onConfigurationChanged is called by hand before and after the full-screen click, so the
        // layout change is driven by the test rather than by a real rotation.
        player.onConfigurationChanged(player.getResources().getConfiguration());
        player.findViewById(R.id.full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.onConfigurationChanged(player.getResources().getConfiguration());
        assertEquals(View.GONE, player.findViewById(R.id.full_goneView).getVisibility());
        // Back while in full screen only leaves full screen: orientation returns to portrait and
        // the activity stays open.
        player.back(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertTrue(!player.isFinishing());
    }
}
