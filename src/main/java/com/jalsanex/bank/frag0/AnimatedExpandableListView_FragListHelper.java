/*
 * Fills an animated expandable list with lessons as groups and their nodes as children, and
 * forwards taps to the hosting MediaPlayActivity so it can switch what is playing. setData hands
 * the lesson list to the inner adapter and records in vidtemp the code of the item to highlight.
 * The adapter compares each playable row's trimmed code with vidtemp to choose a grey or
 * transparent background. A tap on a child, or on a lesson without nodes, stores that code in
 * vidtemp, redraws the list and calls change with the level "third" or "second". Group clicks are
 * taken over so lessons expand and collapse with animation, and the expanded flag kept on each
 * lesson picks the arrow image.
 */
package com.jalsanex.bank.frag0;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.frag0.player.MediaPlayActivity;
import com.jalsanex.bank.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView_FragListHelper {

    private Context context;
    private AnimatedExpandableListView listView;
    private ExampleAdapter adapter;
    /**
     * The same object as context, cast once; row tap handlers send their change calls to it.
     */
    private MediaPlayActivity playerActivity;
    /**
     * Trimmed code of the highlighted item, written by setData and by row taps and read by both
     * row builders on every bind.
     */
    String vidtemp;
    private ResultListener resultListener;

    /**
     * The context must be a MediaPlayActivity, or the cast below throws ClassCastException. The
     * built-in group indicator and dividers are turned off, and group rows set their own arrow
     * image.
     */
    public AnimatedExpandableListView_FragListHelper(AnimatedExpandableListView listView, Context context) {
        this.listView = listView;
        this.context = context;
        playerActivity = (MediaPlayActivity) context;
        adapter = new ExampleAdapter(context);
        this.listView.setAdapter(adapter);
        this.listView.setGroupIndicator(null);
        this.listView.setDivider(null);
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click, so the list's default expand or collapse does not
            // run and only the animated call chosen here does.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
    }

    /**
     * The adapter keeps the given list itself, not a copy, so later changes to it show after the
     * next notifyDataSetChanged. An empty vidtemp highlights no row.
     */
    public void setData(ArrayList<FragList_Bean.Lessons> datas, String vidtemp) {
        adapter.setData(datas);
        this.vidtemp = vidtemp;
        adapter.notifyDataSetChanged();
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        private ArrayList<FragList_Bean.Lessons> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<FragList_Bean.Lessons> items) {
            this.items = items;
        }

        /**
         * The expanded flag is stored on the lesson object rather than on the recycled view, so
         * getGroupView can choose the down or up arrow for whichever row shows this lesson.
         */
        @Override
        public void onGroupCollapsed(int groupPosition) {
            getGroup(groupPosition).setExpanded(false);
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            getGroup(groupPosition).setExpanded(true);
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public FragList_Bean.Nodes getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).getNodes().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final FragList_Bean.Nodes item = getChild(groupPosition, childPosition);
            final ChildHolder holder;
            // View holder pattern: a new row inflates list_item and caches its views in the tag,
            // and a recycled row reuses them, so each property shown below must be set again on
            // every bind.
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.hint = (TextView) convertView.findViewById(R.id.textHint);
                holder.aud = (TextView) convertView.findViewById(R.id.aud);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            System.out.println(item.getName() + "--------------   " + item.getAud());
            if (item.getAud() == 0) {
                holder.hint.setVisibility(View.VISIBLE);
                holder.aud.setVisibility(View.GONE);
            } else if (item.getAud() == 1) {
                holder.hint.setVisibility(View.GONE);
                holder.aud.setVisibility(View.VISIBLE);
            }
            // A null code becomes an empty string and surrounding spaces are dropped, so a code of
            // " A1 " matches a vidtemp of "A1" in the check below.
            final String code = item.getCode() == null ? "" : item.getCode().trim();
            // The tap marks this node as current, redraws all rows so the highlight leaves the
            // previous item, then asks the activity to play it at level "third" with the node id
            // as a string.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vidtemp = code;
                    notifyDataSetChanged();
                    playerActivity.change(code, "third", "" + item.getId());
                }
            });
            // Both branches set a colour because a recycled row may still carry another item's
            // highlight; #55bbbbbb is a translucent grey and #00ffffff is fully transparent.
            if (!(vidtemp.isEmpty()) && vidtemp.trim().equals(code)) {
                convertView.setBackgroundColor(Color.parseColor("#55bbbbbb"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#00ffffff"));
            }
            holder.title.setText(item.getName());
            if (!item.getIsaudition() && item.getPlan() == 0) {
                holder.hint.setVisibility(View.GONE);
            } else {
                holder.hint.setVisibility(View.VISIBLE);
                holder.hint.setText(item.getPlan() + "%");
            }
            holder.hint.setVisibility(View.VISIBLE);
            holder.hint.setText(item.getPlan() + "%");
            holder.aud.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * A lesson whose nodes are null has no children.
         */
        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).getNodes() == null ? 0 : items.get(groupPosition).getNodes().size();
        }

        @Override
        public FragList_Bean.Lessons getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final FragList_Bean.Lessons item = getGroup(groupPosition);
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.list_group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.hint = (TextView) convertView.findViewById(R.id.textHint);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.aud = (TextView) convertView.findViewById(R.id.aud);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The hint starts hidden on every bind; only lessons without nodes show their
            // progress, for example plan 40 shows "40%".
            holder.hint.setVisibility(View.GONE);
            if (items.get(groupPosition).getNodes() == null || items.get(groupPosition).getNodes().size() == 0) {
                System.out.println(item.getName() + "   ----------------");
                System.out.println(item.getPlan() + "   ----------------");
                holder.hint.setVisibility(View.VISIBLE);
                holder.hint.setText(item.getPlan() + "%");
            }
            // Transparent by default; only a node-less lesson whose code matches vidtemp is
            // switched to the grey highlight below.
            convertView.setBackgroundColor(Color.parseColor("#00ffffff"));
            if (items.get(groupPosition).getNodes() == null || items.get(groupPosition).getNodes().size() == 0) {
                if (item.getAud() == 0) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.aud.setVisibility(View.GONE);
                } else if (item.getAud() == 1) {
                    holder.arrow.setVisibility(View.GONE);
                    holder.aud.setVisibility(View.VISIBLE);
                }
                holder.arrow.setVisibility(View.GONE);
                // A lesson without nodes is itself playable, so it is highlighted and handles taps
                // like a child, with the level "second" and the lesson id.
                final String code = items.get(groupPosition).getCode() == null ? "" : items.get(groupPosition).getCode().trim();
                if (!(vidtemp.isEmpty()) && vidtemp.trim().equals(code)) {
                    convertView.setBackgroundColor(Color.parseColor("#55bbbbbb"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#00ffffff"));
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vidtemp = code;
                        notifyDataSetChanged();
                        playerActivity.change(code, "second", "" + items.get(groupPosition).getId());
                    }
                });
            } else {
                // A recycled row may come from a lesson without nodes: show the arrow and let
                // the list expand the group again.
                holder.arrow.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }
            holder.title.setText(item.getName().trim());
            // The flag comes from onGroupExpanded and onGroupCollapsed, so the arrow follows the
            // lesson's state and not the recycled view's previous use.
            if (item.isExpanded()) {
                holder.arrow.setImageResource(R.mipmap.arrow_bottom);
            } else {
                holder.arrow.setImageResource(R.mipmap.arrow_top);
            }
            holder.aud.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    interface ResultListener {
        void resultListener();
    }

    private static class GroupItem {
        String title;
        boolean isExpanded = false;
        List<ChildItem> items = new ArrayList<>();
    }

    private static class ChildItem {
        String title;
        String hint;
    }

    /**
     * Child row views cached in the row's tag by getRealChildView.
     */
    private static class ChildHolder {
        TextView title;
        TextView hint;
        TextView aud;
    }

    /**
     * Group row views cached in the row's tag by getGroupView.
     */
    private static class GroupHolder {
        TextView title;
        TextView hint;
        ImageView arrow;
        TextView aud;
    }
}
