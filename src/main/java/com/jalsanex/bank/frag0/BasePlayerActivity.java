/*
 * Extends BaseActivity with empty protected playback hooks that subclasses may override.
 */
package com.jalsanex.bank.frag0;

import com.jalsanex.bank.base.BaseActivity;

public class BasePlayerActivity extends BaseActivity {

    protected void setPlayerId() {

    }

    protected void setPlayerIdAndStart() {
    }

    protected void start() {
    }

    protected void stop() {
    }

    protected void seekTo() {
    }
}
