/*
 * Text button for requesting a code, with a 60-second countdown. Taps reach the OnClick callback
 * only while flag is true. startThread clears flag and runs a background thread that posts the
 * seconds left to the view's handler each second, then posts a final label and sets flag back to
 * true.
 */
package com.jalsanex.bank.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class GetCodeTextView extends TextView {

    /**
     * Shared by two threads: the UI thread reads it in onTouchEvent, and the countdown thread
     * resets it when done.
     */
    private boolean flag = true;
    MyThread t;
    private OnClick onClick;

    public GetCodeTextView(Context context) {
        super(context);
        init();
    }

    public GetCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GetCodeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText("获取验证码");
    }

    /**
     * Every touch event is consumed; a tap (its ACTION_UP) calls the callback once, and only while
     * no countdown runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (flag && event.getAction() == MotionEvent.ACTION_UP && onClick != null) {
            onClick.onClick();
        }
        return true;
    }


    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public interface OnClick {
        public boolean onClick();

        public void start();
    }

    class MyThread extends Thread {
        @Override
        public void run() {

            for (int i = 60; i > 0; i--) {
                final int finalI = i;
                try {
                    // setText has to run on the UI thread, so each label is posted to the view's
                    // handler rather than set from this thread.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setText(finalI + "s...");
                        }
                    });
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // getHandler returns null while the view is detached, and in that case the final label
            // is skipped.
            if (getHandler() != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setText("重新获取");
                    }
                });

            }
            flag = true;
        }
    }

    public void startThread() {
        flag = false;
        t = new MyThread();
        t.start();
    }

    public void stop() {
        if (!flag) {
            flag = true;
        }
    }
}
