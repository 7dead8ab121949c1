/*
 * Draws a vertical wheel of strings and turns drags and flings into a pixel offset, totalScrollY,
 * counted from the item at index position; one row is lineSpacing times itemHeight pixels.
 * onTouchEvent and the timer tasks change that offset, while onDraw and getSelectItem turn it back
 * into an item index. onScrollFinished snaps the offset to a whole row and posts message 3000 to
 * handler. Every new motion cancels the running timer first, so two timers never both keep
 * scrolling.
 */
package com.jalsanex.bank.views.roller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel of text items. It scrolls by totalScrollY (LoopTimerTask flings it, MyTimerTask moves it
 * to an item), settles on the nearest item and tells its LoopListener the item chosen.
 */
public class LoopView extends View {
    final Handler handler = new MessageHandler(this);
    List<String> arrayList = new ArrayList<>();
    /**
     * Pixels scrolled past position; dragging up adds to it, so positive values move towards later
     * items.
     */
    int totalScrollY;
    /**
     * When set, indexes wrap round the list instead of stopping at its ends.
     */
    boolean isLoop;
    int position;
    float lineSpacing = 2.0f;
    /**
     * Set from the text size: at density 2 the text is 32 px and this is (int) 44.8 = 44, so with
     * lineSpacing 2 one row is 88 px.
     */
    int itemHeight;
    int itemsVisible = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LoopListener loopListener;
    private Timer timer;
    private final GestureDetector gestureDetector;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setColor(Color.parseColor("#b3b3b3"));
        paint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.set(paint);
        selectedPaint.setColor(Color.parseColor("#222222"));
        itemHeight = (int) (paint.getTextSize() * 1.4f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling cancels any earlier animation and hands the fling's vertical speed to a
                // task run every 20 ms; returning true makes onTouchEvent skip its own settling
                // for that up event.
                cancelTimer();
                timer = new Timer();
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0, 20);
                return true;
            }
        });
    }

    public void setLoopListener(LoopListener loopListener) {
        this.loopListener = loopListener;
    }

    public void setArrayList(List<String> items) {
        // A null list becomes an empty one, and position and offset go back to 0 so an old scroll
        // can't point past the new items.
        arrayList = items == null ? new ArrayList<String>() : items;
        position = 0;
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public void setItemsVisible(int count) {
        // The measured height depends on this count, so layout runs again.
        itemsVisible = count;
        requestLayout();
    }

    /** The item at the centre. */
    public int getSelectedItem() {
        return getSelectItem(this);
    }

    /** Moves to the item, scrolling. */
    public void smoothScrollTo(int index) {
        // Stops a fling or an earlier scroll first, so two timers don't move the wheel together.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new MyTimerTask(this, index, timer), 0, 10);
    }

    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        // An empty list gives -1, which handleScrollMessage uses to skip the listener.
        if (size == 0) return -1;
        // Rounds the offset to whole rows: with position 0, 88 px rows and totalScrollY 130, 130 /
        // 88 = 1.48 rounds to item 1.
        int index = loopView.position + Math.round(loopView.totalScrollY / (loopView.lineSpacing * loopView.itemHeight));
        // Negative indexes wrap too: with 3 items, index -4 gives ((-4 % 3) + 3) % 3 = 2; without
        // looping the index is clamped to the ends.
        if (loopView.isLoop) return ((index % size) + size) % size;
        return Math.max(0, Math.min(size - 1, index));
    }

    /** Settles on the nearest item, then tells the listener through message 3000. */
    static void onScrollFinished(LoopView loopView) {
        float step = loopView.lineSpacing * loopView.itemHeight;
        if (loopView.isLoop) {
            // Snaps to the nearest whole row, so 130 px becomes 88.
            loopView.totalScrollY = (int) (Math.round(loopView.totalScrollY / step) * step);
        } else if (!loopView.arrayList.isEmpty()) {
            // Moves the offset to the clamped item's row, which also pulls back a scroll past
            // either end.
            loopView.totalScrollY = (int) ((getSelectItem(loopView) - loopView.position) * step);
        }
        loopView.invalidate();
        loopView.handler.sendEmptyMessage(3000);
    }

    void handleScrollMessage() {
        int selected = getSelectItem(this);
        if (loopListener != null && selected >= 0) loopListener.onItemSelect(selected);
    }

    private void cancelTimer() {
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five visible items with 88 px rows ask for 440 px; resolveSize then fits this to the
        // parent's limits.
        int height = (int) (lineSpacing * itemHeight * itemsVisible);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = arrayList.size();
        if (size == 0) return;
        float step = lineSpacing * itemHeight;
        float exact = position + totalScrollY / step;
        // Starts one row above the upper half of the visible rows, and the loop draws itemsVisible
        // + 3 rows, so partly shown rows at both edges appear: with 5 items and exact 1.5, rows -2
        // to 5.
        int first = (int) Math.floor(exact) - itemsVisible / 2 - 1;
        float centerY = getHeight() / 2f;
        int selected = getSelectItem(this);
        for (int i = first; i <= first + itemsVisible + 2; i++) {
            // With looping, rows outside the list map back into it, so a short list repeats;
            // without looping they are skipped.
            int index = isLoop ? ((i % size) + size) % size : i;
            if (index < 0 || index >= size) continue;
            // The row whose i equals exact sits on the centre line; subtracting half of descent
            // plus ascent centres the text on y instead of putting its baseline there.
            float y = centerY + (i - exact) * step - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(arrayList.get(index), getWidth() / 2f, y, index == selected ? selectedPaint : paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a fling's up event the detector returns onFling's true, so the switch below is
        // skipped.
        if (gestureDetector.onTouchEvent(event)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelTimer();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers rawY and so adds to the offset.
                totalScrollY += (int) (lastY - event.getRawY());
                lastY = event.getRawY();
                if (!isLoop) {
                    float step = lineSpacing * itemHeight;
                    // Keeps the offset between the first and last item: with position 2, 5 items
                    // and 88 px rows, between -176 and 176.
                    totalScrollY = (int) Math.max(-position * step, Math.min((arrayList.size() - 1 - position) * step, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action settle the wheel on an item.
                onScrollFinished(this);
                break;
        }
        // Returning true, even for down, keeps the later events of the gesture coming to this
        // view.
        return true;
    }
}
