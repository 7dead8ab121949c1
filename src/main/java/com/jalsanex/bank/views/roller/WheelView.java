/*
 * Adapts LoopView to a picker that takes a number of rows on each side of the chosen one and
 * reports both the index and its string.
 */
package com.jalsanex.bank.views.roller;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * A wheel of text items that shows offset items above and below the chosen one.
 */
public class WheelView extends LoopView {
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int offset) {
        // An offset of 2 shows 2 * 2 + 1 = 5 rows.
        setItemsVisible(offset * 2 + 1);
    }

    public void setItems(List<String> items) {
        setArrayList(items);
    }

    public void setOnWheelViewListener(final OnWheelViewListener listener) {
        setLoopListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                // The string is read from the current list at the index the wheel reports.
                listener.onSelected(index, arrayList.get(index));
            }
        });
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
