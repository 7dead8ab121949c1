/*
 * Gives each test a stub BankServer on the port of Values.root, so the app's requests reach it,
 * and afterwards stops it and clears the default EventBus. Subclasses choose the server's data by
 * overriding data and can swap it mid-test with restart. Helpers wait on the main looper, find
 * fragments, bind list rows and sign in over HTTP the way the app does.
 */
package com.jalsanex.bank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.BankServer;

/**
 * Base of the tests that run the app against a fresh stand-in server on the port of Values.root.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected BankServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // data() is called here, before any test body runs, so an override can't rely on state a
        // test sets.
        server = new BankServer(URI.create(Values.root).getPort(), data());
        server.start();
    }

    /** The server's data folder. */
    protected File data() throws Exception {
        // Resolved against the working directory the tests run in.
        return new File("stubs/server/data");
    }

    /** A copy of the server's data folder, to change for one test. */
    protected static File copyOfData() throws Exception {
        File dir = Files.createTempDirectory("data").toFile();
        // Only top-level files come over with content, because Files.copy of a subfolder makes an
        // empty folder; a missing data folder makes listFiles return null and this loop throw.
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        return dir;
    }

    /** Starts a new server, with this data folder, in place of the running one. */
    protected void restart(File data) throws Exception {
        // The old server stops first so the new one can bind the same port.
        server.stop();
        server = new BankServer(URI.create(Values.root).getPort(), data);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Screens of an earlier test stay registered on the default bus: start each test with a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static field null, the next EventBus.getDefault call builds a new bus.
        bus.set(null, null);
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds: the app's requests
     * answer on other threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs the main-looper tasks due in the next 50 ms of its clock, then
            // sleeps 10 ms so other threads can answer; a condition already true returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity's fragment of that class, or a fragment's child of that class. */
    protected static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Looks only one level down and returns the first match in manager order.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return type.cast(child);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** A row of the list, made and bound by the list's own adapter. */
    protected static RecyclerView.ViewHolder bind(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Made outside any layout, so a row can be read even when the list has laid none out;
        // every call makes a new holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The server's answer to a GET, or "" when it can't be reached. */
    protected static String get(String url) {
        try {
            // A blocking call on the test thread; any failure, including an unreachable server,
            // gives "".
            return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        } catch (Exception e) {
            return "";
        }
    }

    /** Signs in on the server and keeps the token, as LoginActivity does. */
    protected String signIn(String tel, String pwd) throws Exception {
        String body = get(Values.login(tel, pwd));
        // When the server can't be reached, the empty body makes JSONObject throw, so a failed
        // sign-in fails the test here.
        String token = new JSONObject(body).getString("token");
        Token.setToken(app, token, tel);
        return token;
    }
}
