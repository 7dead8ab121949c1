/*
 * Subclass of PlayerActivity whose one method hands the code and table name to setViewPlayInfo,
 * together with true and null.
 */
package com.jalsanex.bank.frag0.player;

import com.jalsanex.bank.frag0.PlayerActivity;

/**
 * The course player that the lists start: PlayerActivity, with change() for a tapped lesson
 * ("second") or node ("third").
 */
public class MediaPlayActivity extends PlayerActivity {

    /**
     * Plays that video: its download when the named table says it is done, else the stream.
     */
    public void change(String code, String tablename, String id) {
        setViewPlayInfo(code, true, null, tablename);
    }
}
