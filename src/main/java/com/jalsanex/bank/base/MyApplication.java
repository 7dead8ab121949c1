/*
 * Keeps the download queue as two parallel lists, ids and tablenames, which always change
 * together, so index i names one video and its table. The queue methods lock the application,
 * change the lists and call next(). next() reports the queue and starts a single worker for the
 * head when none is running. downloading links them: pause or stopall clears it, the worker sees
 * that between reads and stops, and the worker's end runs next() again. Listener callbacks come
 * from the worker thread as well as from callers.
 */
package com.jalsanex.bank.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.jalsanex.bank.utils.HttpUtils;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.SQLiteUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * The application. It runs the download queue: one video at a time, fetched from the video service
 * into Values.getPath()/<video id>.pcm, with its percent (isover) and size in MB written to its row
 * in the signed-in user's database.
 */
public class MyApplication extends Application {
    /** Added to a token, the preferences name under which unsent playback progress is kept. */
    public static final String POSTTIME = "POSTTIME";

    private final ArrayList<String> ids = new ArrayList<>();
    private final ArrayList<String> tablenames = new ArrayList<>();
    private MyDownListener myListener;
    private Thread worker;
    /** The video the worker fetches; null once it is paused. */
    private String downloading;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageUtils.init(this);
    }

    /**
     * Sends again the progress kept under this token, now that a send of sentId has reached the
     * server (its own kept value is older, so it is dropped); an answered entry is removed, one that
     * fails again stays kept.
     */
    public void sendKeptTimes(final String token, String sentId) {
        // getAll values are cast to String, so every kept value must be a String or the cast
        // throws.
        final SharedPreferences kept = getSharedPreferences(token + POSTTIME, MODE_PRIVATE);
        // Removed before getAll, so sentId is not sent again; commit writes at once.
        kept.edit().remove(sentId).commit();
        for (final Map.Entry<String, ?> entry : kept.getAll().entrySet()) {
            HttpUtils.getInit(Values.putTime(token, entry.getKey(), (String) entry.getValue())).newCall(new HttpUtils.MyCallBack() {
                @Override
                public void CallBackResponse(Response response) {
                    kept.edit().remove(entry.getKey()).commit();
                }

                @Override
                public void failure(Request request) {
                }
            }).start();
        }
    }

    public void setMyListener(MyDownListener myListener) {
        this.myListener = myListener;
        // A new listener is told the current queue right away.
        rank();
    }

    public synchronized void addDowningId(String vid, String tablename) {
        // A duplicate vid is ignored even with another tablename, but next() still runs.
        if (!ids.contains(vid)) {
            ids.add(vid);
            tablenames.add(tablename);
        }
        next();
    }

    public synchronized void addDowningIds(ArrayList<String> vids, ArrayList<String> names) {
        for (int i = 0; i < vids.size(); i++) {
            if (!ids.contains(vids.get(i))) {
                ids.add(vids.get(i));
                tablenames.add(names.get(i));
            }
        }
        next();
    }

    /** A paused video leaves the queue; the one downloading stops. */
    public synchronized void onpause(String vid, String tablename) {
        int i = ids.indexOf(vid);
        // A vid that is not queued is ignored, with no stop callback.
        if (i < 0) return;
        ids.remove(i);
        tablenames.remove(i);
        // Pausing a waiting video only removes it; pausing the current one also makes its worker
        // return false at its next read.
        if (vid.equals(downloading)) downloading = null;
        if (myListener != null) myListener.stop(vid, tablename);
        next();
    }

    public synchronized void stopall() {
        ids.clear();
        tablenames.clear();
        downloading = null;
        // With a worker still running, next() returns early; finish() comes once that worker
        // notices and exits.
        next();
    }

    private synchronized void rank() {
        if (myListener != null) myListener.getNowRank(new ArrayList<>(ids), new ArrayList<>(tablenames));
    }

    private synchronized void next() {
        rank();
        // At most one worker runs; while it does, new items only wait in the lists.
        if (worker != null) return;
        if (ids.isEmpty()) {
            if (myListener != null) myListener.finish();
            return;
        }
        final String vid = ids.get(0);
        final String tablename = tablenames.get(0);
        // Set under the lock before the thread starts, so isQueued is true from the first read.
        downloading = vid;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs outside the lock, so pause and add calls are served during the transfer.
                boolean done = download(vid, tablename);
                synchronized (MyApplication.this) {
                    worker = null;
                    // This is still equal only when nothing paused or stopped the video. The vid
                    // is then still at index 0, since adds append and pauses remove other indexes.
                    // A failed download leaves the queue too, without ondownone.
                    if (vid.equals(downloading)) {
                        downloading = null;
                        ids.remove(0);
                        tablenames.remove(0);
                        if (done && myListener != null) myListener.ondownone(vid, tablename);
                    }
                    next();
                }
            }
        });
        worker.start();
    }

    private synchronized boolean isQueued(String vid) {
        return vid.equals(downloading);
    }

    private boolean download(String vid, String tablename) {
        // Each download opens and closes its own database for Token.getTel's user.
        SQLiteUtils db = new SQLiteUtils(this, Token.getTel(this));
        if (myListener != null) myListener.start(vid, tablename);
        try {
            Request request = new Request.Builder().url(DWMediaPlayer.videoUrl(vid, Values.USERID, Values.API_KEY)).build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) return false;
            long max = response.body().contentLength();
            // Size in MB as a float string; e.g. 10485760 bytes gives 10.0.
            String size = String.valueOf(max / 1024f / 1024f);
            File file = new File(Values.getPath(), vid + ".pcm");
            InputStream in = response.body().byteStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // percent starts at -1 so the first chunk always writes a row.
            long pro = 0, start = System.currentTimeMillis(), percent = -1;
            int n;
            try {
                while ((n = in.read(buf)) != -1) {
                    if (!isQueued(vid)) return false;
                    out.write(buf, 0, n);
                    pro += n;
                    // At least 1 ms, so a fast first chunk cannot divide by zero.
                    long ms = Math.max(1, System.currentTimeMillis() - start);
                    if (myListener != null) {
                        myListener.downprogress(vid, tablename, pro, max);
                        // Bytes per ms times 1000, divided by 1024: e.g. 2048000 bytes after 1000
                        // ms shows 2000kb/秒.
                        myListener.getV(pro * 1000 / 1024 / ms + "kb/秒");
                    }
                    // A length that is not positive keeps the percent at 0.
                    long now = max > 0 ? pro * 100 / max : 0;
                    // A row is written only when the whole percent changes, so a known length
                    // gives at most 101 writes.
                    if (now != percent) {
                        percent = now;
                        db.updateProgress(tablename, vid, String.valueOf(now), size);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Reached only when the stream ended while the video was still queued; it marks 100
            // even for an unknown length.
            db.updateProgress(tablename, vid, "100", size);
            return true;
        } catch (Exception e) {
            // Network, file and database errors all end as false here, and the finally still
            // closes the database.
            System.out.println("download " + vid + " failed: " + e);
            return false;
        } finally {
            db.close();
        }
    }

    public interface MyDownListener {
        void start(String vid, String tablename);

        void downprogress(String vid, String tablename, long pro, long max);

        void getV(String v);

        void ondownone(String vid, String tablename);

        void stop(String vid, String tablename);

        void finish();

        void getNowRank(ArrayList<String> ids, ArrayList<String> tablenames);
    }
}
