/*
 * Fling step for LoopView, run repeatedly by a Timer. Each run moves loopView.totalScrollY by an
 * amount taken from the current velocity and asks the view's handler to redraw. The first run caps
 * the starting velocity at 2000 in either direction. Each later run reduces its size by 20 until
 * it is 20 or less; then the timer is cancelled and the finish message is sent.
 */
package com.jalsanex.bank.views.roller;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask
{
    final LoopView loopView;
    final float initialVelocity;
    final Timer timer;
    float currentVelocity;

    LoopTimerTask(LoopView loopview, float velocity, Timer timer)
    {
        this.loopView = loopview;
        this.initialVelocity = velocity;
        this.timer = timer;
        // Integer.MAX_VALUE marks that the first run has not yet set the velocity.
        this.currentVelocity = Integer.MAX_VALUE;
    }

    public final void run()
    {
        if (this.currentVelocity == Integer.MAX_VALUE)
        {
            // For example, -3500 becomes -2000, while 1500 is kept.
            if (Math.abs(this.initialVelocity) > 2000.0F)
                if (this.initialVelocity > 0.0F)
                {
                    this.currentVelocity = 2000.0F;
                }
                else{
                    this.currentVelocity = -2000.0F;

                }
            else
                this.currentVelocity = this.initialVelocity;
        }
        if ((Math.abs(this.currentVelocity) >= 0.0F) && (Math.abs(this.currentVelocity) <= 20.0F))
        {
            this.timer.cancel();
            this.loopView.handler.sendEmptyMessage(2000);
        }
        else
        {
            // The step is a hundredth of the velocity, truncated: 2000 gives 20 and 150 gives 1. A
            // positive velocity lowers totalScrollY.
            int i = (int)(10.0F * this.currentVelocity / 1000.0F);
            this.loopView.totalScrollY -= i;

                if (!loopView.isLoop) {
                    // Without looping, scrolling is held between item 0 and the last item relative
                    // to position. With 10 items, position 3 and a step of 40, the range is -120 to
                    // 240. The velocity set here drops to 20 on the next run, so the scroll ends
                    // there.
                    if (this.loopView.totalScrollY <= (int) (-this.loopView.position * (this.loopView.lineSpacing * this.loopView.itemHeight))) {
                        this.currentVelocity = 40.0F;
                        this.loopView.totalScrollY = (int) (-this.loopView.position * (this.loopView.lineSpacing * this.loopView.itemHeight));
                    } else if (this.loopView.totalScrollY >= (int) ((this.loopView.arrayList.size() - 1 - this.loopView.position) * (this.loopView.lineSpacing * this.loopView.itemHeight))) {
                        this.loopView.totalScrollY = (int) ((this.loopView.arrayList.size() - 1 - this.loopView.position) * (this.loopView.lineSpacing * this.loopView.itemHeight));
                        this.currentVelocity = -40.0F;
                    }
                }
            // Starting from 2000, it takes 99 runs to reach 20, and the run after that stops the
            // timer.
            if (this.currentVelocity < 0.0F)
                this.currentVelocity += 20.0F;
            else
                this.currentVelocity -= 20.0F;
            this.loopView.handler.sendEmptyMessage(1000);
        }
    }
}
