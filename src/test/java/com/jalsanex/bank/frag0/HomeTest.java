/*
 * Drives the home tab of the main screen against the stub server. It waits for the course list to
 * fill, checks group and course titles, then taps a course row and the image row and checks which
 * activity each starts and the extras it carries. The second half edits a copy of the course data
 * so two groups share one title and restarts the server on that copy. It then signs in again and
 * asks the tab to reload, expecting the old count to stand until the main thread applies the
 * answer.
 */
package com.jalsanex.bank.frag0;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalsanex.bank.MainActivity;
import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.frag1.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

public class HomeTest extends ServerTest {

    @Test
    public void courseGroupsOpenThePlayerAndTheImageRowOpensItsPage() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "flag")).setup().get();
        RecyclerView rv = fragment(main, Frag0.class).getView().findViewById(R.id.rv);
        // Loading is asynchronous, so the count is polled; of the six rows, rows 0 and 3 hold
        // group titles, row 4 a course and row 5 the image row.
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        assertEquals("公共基础", ((TextView) bind(rv, 0).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("专业实务", ((TextView) bind(rv, 3).itemView.findViewById(R.id.title)).getText().toString());
        RecyclerView.ViewHolder course = bind(rv, 4);
        assertEquals("风险管理", ((TextView) course.itemView.findViewById(R.id.title)).getText().toString());
        long now = SystemClock.uptimeMillis();
        // The course row gets a lone ACTION_UP touch at (1, 1) rather than performClick, and the
        // intent it starts is then taken from the activity shadow's queue of started intents.
        course.itemView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("3", player.getStringExtra("id"));
        assertEquals("风险管理", player.getStringExtra("name"));
        bind(rv, 5).itemView.findViewById(R.id.iv).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18088/html/qualification.html", page.getStringExtra("url"));
        assertEquals("精品推荐", page.getStringExtra("title"));

        // A reload's answer reaches the list only on the main thread.
        File data = copyOfData();
        Path courses = new File(data, "courses.json").toPath();
        // Giving the second group the first group's title makes the expected count drop from six
        // to five once the reload is applied.
        Files.write(courses, new String(Files.readAllBytes(courses), "UTF-8").replace("专业实务", "公共基础").getBytes("UTF-8"));
        restart(data);
        signIn("13800000001", "123456");
        fragment(main, Frag0.class).getData();
        // The count is checked before any waitFor, so a list changed straight from the background
        // answer would already show five rows and fail here.
        Thread.sleep(1000);
        assertEquals(6, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }
}
