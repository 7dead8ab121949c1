/*
 * Signs in and queues downloads from the download tab of the player that PlayerTest.open builds.
 * It then waits until the local database and the .pcm files under Values.getPath show them
 * finished. The tests read them back through the offline cache screens, delete them, retry failed
 * ones with start all, and play one full screen while checking the progress the server keeps. For
 * a single test the server's data is changed by copying it and restarting the server. Rows live in
 * the tables "first", "second" and "third", which the assertions on course 1 show to hold the
 * course, its lessons and their nodes.
 */
package com.jalsanex.bank.frag0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.ServerTest;
import com.jalsanex.bank.base.MyApplication;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.offcache.OffCacheActivity;
import com.jalsanex.bank.offcache.details.OffCacheDetailsActivity;
import com.jalsanex.bank.utils.DBResult;
import com.jalsanex.bank.utils.SQLiteUtils;
import com.jalsanex.bank.value.Values;
import com.jalsanex.bank.views.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Downloads, the offline cache and the full-screen player.
 */
public class DownloadTest extends ServerTest {
    private SQLiteUtils db;
    private AnimatedExpandableListView list;

    /** The device's player: every video source plays for 15 minutes, the length of lesson 12. */
    @Before
    public void player() {
        // 900000 ms is 900 s; the second argument, 0, is the preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(900000, 0));
    }

    private boolean done(String vid, String table) {
        DBResult row = db.findByVedioId(vid, table);
        // A download counts as done only when its row has "100" in isover and its file is
        // non-empty; either one alone is not enough.
        return row != null && "100".equals(row.getIsover()) && new File(Values.getPath(), vid + ".pcm").length() > 0;
    }

    /** Signs in and opens the player's download tab of a course once its lessons are shown. */
    private ExpandableListAdapter downloadTab(String course, int lessons) throws Exception {
        signIn("13800000001", "123456");
        // The database is opened for the same phone number that signed in.
        db = new SQLiteUtils(app, "13800000001");
        list = fragment(PlayerTest.open(course), FragLoad.class).getView().findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Lessons arrive from the server on another thread, so the count is awaited before any
        // rows are made.
        waitFor(() -> adapter.getGroupCount() == lessons);
        return adapter;
    }

    /** Queues node v111 (of lesson 11) and lesson v12 of course 1 from the player's download tab. */
    private ExpandableListAdapter queueTwo() throws Exception {
        ExpandableListAdapter adapter = downloadTab("1", 2);
        // Rows are made fresh with no view to reuse; child 0 of group 0 is node v111 and group 1
        // is lesson v12.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.load).performClick();
        adapter.getGroupView(1, false, null, list).findViewById(R.id.load).performClick();
        return adapter;
    }

    /** Downloads node v111 and lesson v12 of course 1. */
    private void download() throws Exception {
        ExpandableListAdapter adapter = queueTwo();
        waitFor(() -> done("v111", "third") && done("v12", "second"));
        assertEquals("银行业法律法规与综合能力", db.findByMyId("1", "first").getName());
        assertEquals("11", db.findByVedioId("v111", "third").getParentid());
        // The node's row now shows the downloaded hint text.
        assertEquals("已下载", ((TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.textHint)).getText().toString());
    }

    @Test
    public void downloadsFillTheOfflineCacheWhichPlaysAndDeletesThem() throws Exception {
        download();
        OffCacheActivity cache = Robolectric.buildActivity(OffCacheActivity.class).setup().get();
        RecyclerView courses = cache.findViewById(R.id.recyclerview);
        assertEquals(1, courses.getAdapter().getItemCount());
        RecyclerView.ViewHolder course = bind(courses, 0);
        // A single course row whose count text covers both downloads.
        assertEquals("2节课", ((TextView) course.itemView.findViewById(R.id.less)).getText().toString());
        course.itemView.performClick();
        Intent open = shadowOf(cache).getNextStartedActivity();
        // Tapping the course passes its id on to the details screen.
        assertEquals("1", open.getStringExtra("parentid"));

        OffCacheDetailsActivity details = Robolectric.buildActivity(OffCacheDetailsActivity.class, open).setup().get();
        RecyclerView lessons = details.findViewById(R.id.recyclerview);
        assertEquals(2, lessons.getAdapter().getItemCount());
        // Row 1 is lesson v12, so tapping it plays that lesson from table "second".
        bind(lessons, 1).itemView.performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals("v12", play.getStringExtra("vid"));
        assertEquals("second", play.getStringExtra("tablename"));

        bind(lessons, 0);
        // Both rows are bound before delete mode and check all; the delete button then counts 2.
        bind(lessons, 1);
        details.findViewById(R.id.delete).performClick();
        details.findViewById(R.id.tv_checkAll).performClick();
        TextView delete = details.findViewById(R.id.tv_real_delete);
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        assertEquals(0, lessons.getAdapter().getItemCount());
        assertNull(db.findByVedioId("v12", "second"));
        assertNull(db.findByVedioId("v111", "third"));
        assertFalse(new File(Values.getPath(), "v12.pcm").exists());
        assertFalse(new File(Values.getPath(), "v111.pcm").exists());
        // Deleting both downloads also removes the course from a freshly built cache screen, and a
        // new download brings it back.
        assertEquals(0, courses().getItemCount());
        download();
        assertEquals(1, courses().getItemCount());
    }

    private RecyclerView.Adapter courses() {
        // A new screen on each call, so the count reflects the database now and not an earlier
        // list.
        return Robolectric.buildActivity(OffCacheActivity.class).setup().get().<RecyclerView>findViewById(R.id.recyclerview).getAdapter();
    }

    @Test
    public void aLessonWithoutNodesIsALeafInBothListsAndARowReusedForALessonWithNodesExpands() throws Exception {
        File data = copyOfData();
        Path courses = new File(data, "courses.json").toPath();
        // Drops the empty "nodes" key from the 900-second lesson, so that lesson has no nodes
        // field at all.
        Files.write(courses, new String(Files.readAllBytes(courses), "UTF-8").replace("\"duration\": 900, \"img\": \"\", \"nodes\": []", "\"duration\": 900, \"img\": \"\"").getBytes("UTF-8"));
        restart(data);
        signIn("13800000001", "123456");
        db = new SQLiteUtils(app, "13800000001");
        MediaPlayActivity player = PlayerTest.open("1");
        AnimatedExpandableListView playList = fragment(player, FragList.class).getView().findViewById(R.id.listView);
        ExpandableListAdapter play = playList.getExpandableListAdapter();
        list = fragment(player, FragLoad.class).getView().findViewById(R.id.listView);
        ExpandableListAdapter load = list.getExpandableListAdapter();
        // Both lists are filled from the server's answer, so both must reach two groups.
        waitFor(() -> play.getGroupCount() == 2 && load.getGroupCount() == 2);
        assertEquals(0, play.getChildrenCount(1));
        assertEquals(0, load.getChildrenCount(1));
        View leaf = load.getGroupView(1, false, null, list);
        // Queueing a leaf lesson still stores the course row in "first".
        leaf.findViewById(R.id.load).performClick();
        assertEquals("银行业法律法规与综合能力", db.findByMyId("1", "first").getName());
        // The leaf's view is reused for group 0, which has nodes: the arrow must come back and the
        // hint must go away.
        View reused = load.getGroupView(0, false, leaf, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.arrow).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.textHint).getVisibility());
        // The same reuse on the play list; the reused group row must not itself be clickable.
        View played = play.getGroupView(0, false, play.getGroupView(1, false, null, playList), playList);
        assertEquals(View.VISIBLE, played.findViewById(R.id.arrow).getVisibility());
        assertFalse(played.isClickable());
    }

    @Test
    public void aNodeWithoutAVideoIsNotQueuedAndAPausedDownloadLeavesTheQueue() throws Exception {
        ExpandableListAdapter adapter = downloadTab("3", 1);
        // Child 1 of course 3 has no video, so tapping it stores no row 312.
        adapter.getChildView(0, 1, true, null, list).findViewById(R.id.load).performClick();
        assertNull(db.findByMyId("312", "third"));
        MyApplication application = (MyApplication) app;
        application.addDowningId("v311", "third");
        // Marks v311 as downloading and then paused, the state from which the next tap must still
        // finish it.
        application.onpause("v311", "third");
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.load).performClick();
        waitFor(() -> done("v311", "third"));
    }

    @Test
    public void startAllQueuesTheDownloadsThatFailed() throws Exception {
        File noVideo = copyOfData();
        // Without sample.mp4 on the server every download fails.
        new File(noVideo, "sample.mp4").delete();
        restart(noVideo);
        queueTwo();
        OffCacheDetailsActivity details = Robolectric.buildActivity(OffCacheDetailsActivity.class,
                new Intent().putExtra("parentid", "1").putExtra("parentname", "银行业法律法规与综合能力")).setup().get();
        TextView startAll = details.findViewById(R.id.startAll);
        // Waits for the button to show the start-all text; lesson v12's row stays at "0".
        waitFor(() -> "全部开始".equals(startAll.getText().toString()));
        assertEquals("0", db.findByVedioId("v12", "second").getIsover());
        // The original data is served again, so starting all can now finish both.
        restart(new File("stubs/server/data"));
        startAll.performClick();
        waitFor(() -> done("v111", "third") && done("v12", "second"));
        // The button hides once nothing is left to start.
        waitFor(() -> startAll.getVisibility() == android.view.View.GONE);
    }

    @Test
    public void theFullScreenPlayerPlaysTheDownloadAndSendsItsProgress() throws Exception {
        download();
        Intent intent = new Intent().putExtra("vid", "v12").putExtra("putid", "12").putExtra("tablename", "second");
        org.robolectric.android.controller.ActivityController<PlayerFullActivity> controller =
                Robolectric.buildActivity(PlayerFullActivity.class, intent).setup();
        PlayerFullActivity full = controller.get();
        // Waits for the toast shown when a local file plays.
        waitForToast("0流量本地视频");
        waitFor(() -> full.findViewById(R.id.iv_center_play).getVisibility() == android.view.View.GONE);
        assertEquals(android.view.View.GONE, full.findViewById(R.id.img).getVisibility());
        // Moves the clock 450 s, half of the 900 s set by the player stub, so the pause sends a
        // plan of 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(450));
        full.pause();
        waitFor(() -> course().contains("\"plan\":50"));
        // With the server gone, the progress sent after this can't arrive, so it is kept in
        // preferences named by the token plus POSTTIME.
        server.stop();
        controller.pause().stop().destroy();
        // Built now, because the token changes when the server restarts.
        String kept = com.jalsanex.bank.value.Token.getToken(app) + MyApplication.POSTTIME;
        waitFor(() -> app.getSharedPreferences(kept, 0).getString("12", null) != null);
        assertTrue(Double.parseDouble(app.getSharedPreferences(kept, 0).getString("12", null)) >= 450);

        // The server is back (a new one, so a new token): the next send that reaches it sends what
        // failed before, but an older value of the lesson just sent is dropped.
        restart(new File("stubs/server/data"));
        android.content.SharedPreferences later = app.getSharedPreferences(signIn("13800000001", "123456") + MyApplication.POSTTIME, 0);
        // Queues 150.0 for node 111 and a lower 90.0 for lesson 12 under the new token.
        later.edit().putString("111", "150.0").putString("12", "90.0").commit();
        PlayerFullActivity again = Robolectric.buildActivity(PlayerFullActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.iv_center_play).getVisibility() == android.view.View.GONE);
        // 600 of 900 s fits a plan of 66 with the fraction dropped, and the queue must end up
        // empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        again.pause();
        waitFor(() -> later.getAll().isEmpty() && course().contains("\"plan\":66"));
        // Node 111 lasts 300 s, so its queued 150.0 shows as a plan of 50.
        assertTrue(course().contains("\"duration\":300,\"img\":\"\",\"plan\":50"));
    }

    /** Course 1 with the signed-in user's progress, as the server answers it. */
    private String course() {
        // The token is read on each call, so it follows the new sign-in after a restart.
        return get(Values.playerActivity("1", com.jalsanex.bank.value.Token.getToken(app)));
    }
}
