package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush Android client, which no registry here serves; the push service itself is
 * not rebuilt. It keeps the alias and tags on the device and answers 0, or 6002 (time-out) when the
 * device has no active network, later on the main thread as the real client answers later.
 */
public class JPushInterface {

    public static void setAliasAndTags(final Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final int code = cm.getActiveNetworkInfo() == null ? 6002 : 0;
        if (code == 0) {
            context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias)
                    .putStringSet("tags", tags == null ? new HashSet<String>() : tags).commit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.gotResult(code, alias, tags);
            }
        });
    }
}
