/*
 * Scrolls LoopView to targetIndex under a Timer. The first run sets the pixel distance from the
 * selected item. Each run moves totalScrollY up to 10 pixels toward it and asks for a redraw. Once
 * less than a pixel remains, it cancels the timer and sends the finish message.
 */
package com.jalsanex.bank.views.roller;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask
{
    final LoopView loopView;
    final int targetIndex;
    final Timer timer;
    float remainingDistance;
    float scrollSpeed;

    MyTimerTask(LoopView loopview, int index, Timer timer)
    {
        loopView = loopview;
        targetIndex = index;
        this.timer = timer;
        remainingDistance = Integer.MAX_VALUE;
        scrollSpeed = 0.0F;
    }

    public final void run()
    {
        if (remainingDistance == Integer.MAX_VALUE)
        {
            remainingDistance = (targetIndex - LoopView.getSelectItem(loopView)) * loopView.lineSpacing * loopView.itemHeight;
            if (targetIndex > LoopView.getSelectItem(loopView))
                scrollSpeed = -1000F;
            else
                scrollSpeed = 1000F;
        }
        if (Math.abs(remainingDistance) < 1.0F)
        {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        }
        else
        {
            int i = (int)(10.0F * scrollSpeed / 1000F);
            // The last step is clipped: from 25 pixels away it moves 10, then 10, then 5.
            if (Math.abs(remainingDistance) < Math.abs(i))
                i = (int)-remainingDistance;
            loopView.totalScrollY -= i;
            remainingDistance += i;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
