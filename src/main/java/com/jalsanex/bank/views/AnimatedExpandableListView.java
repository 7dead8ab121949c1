/*
 * Fades in a group's child rows when that group is opened through expandGroupWithAnimation. The
 * view marks the animating group in its adapter. The adapter's final getChildView wraps each row
 * from getRealChildView in a 300 ms alpha animation while that group is marked, then clears the
 * mark after the last child.
 */
package com.jalsanex.bank.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with their children fading in.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapters passed to the inherited setAdapter leave this field null, so the animated methods
     * then act as plain expand and collapse.
     */
    public void setAdapter(AnimatedExpandableListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        if (adapter != null) adapter.animatingGroup = groupPos;
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        // Clears any pending mark, so rows rebuilt while closing do not fade.
        if (adapter != null) adapter.animatingGroup = -1;
        return collapseGroup(groupPos);
    }

    /**
     * Subclasses give their child rows through getRealChildView and getRealChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * -1 means no group is animating, because group positions start at 0.
         */
        private int animatingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == animatingGroup) {
                AlphaAnimation fade = new AlphaAnimation(0f, 1f);
                fade.setDuration(300);
                view.startAnimation(fade);
                // Clearing at the last child limits the fade to one pass. If the last child is
                // never drawn, the mark stays until collapse or the next expand.
                if (isLastChild) animatingGroup = -1;
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
