/*
 * Turns the timer tasks' messages into LoopView calls on this handler's thread: 1000 redraws, 2000
 * ends the scroll through onScrollFinished, and 3000 calls handleScrollMessage.
 */
package com.jalsanex.bank.views.roller;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
    final LoopView loopView;

    MessageHandler(LoopView loopview)
    {
        loopView = loopview;
    }

    public final void handleMessage(Message msg)
    {
        if (msg.what == 1000)
        {
            loopView.invalidate();
        }

        if (msg.what == 2000){
            LoopView.onScrollFinished(loopView);
        }
        else if (msg.what == 3000){
            loopView.handleScrollMessage();
        }
        super.handleMessage(msg);
    }
}
