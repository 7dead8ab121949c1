package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for the CC video SDK's player. A video id plays from the video service's stand-in on
 * this machine (the setting bokecc.server, else the stand-in server's loopback address); a local
 * file plays as it is.
 */
public class DWMediaPlayer extends MediaPlayer {
    public static final String SERVER = System.getProperty("bokecc.server", "http://127.0.0.1:8088/");
    private int drmServerPort;

    public void setDRMServerPort(int port) {
        drmServerPort = port;
    }

    public static String videoUrl(String videoId, String userId, String apiKey) {
        return SERVER + "video?vid=" + Uri.encode(videoId) + "&userid=" + Uri.encode(userId) + "&key=" + Uri.encode(apiKey);
    }

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        try {
            setDataSource(context, Uri.parse(videoUrl(videoId, userId, apiKey)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setDRMVideoPath(String path, Context context) throws IOException {
        setDataSource(path);
    }
}
