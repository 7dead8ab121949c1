/*
 * Shows lessons and their nodes in an animated expandable list with a download button for each
 * playable item, and records downloads through SQLiteUtils. Each row looks up its id in the table
 * for its level, "second" for a lesson without nodes and "third" for a node. With no record it
 * shows the load button; with a record it shows a status text, the downloaded text when isover is
 * "100" and the queued text otherwise. Tapping load queues the item's code with the application
 * when it has no record yet, then writes records bottom-up so the item, its lesson and the root
 * course given to setData all exist, the root under parent "-1". writeDB inserts a record only
 * when none with that id is in the table.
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
import com.jalsanex.bank.utils.DBResult;
import com.jalsanex.bank.utils.SQLiteUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class AnimatedExpandableListView_FragLoadHelper {

    private Context context;
    private AnimatedExpandableListView listView;
    private ExampleAdapter adapter;
    /**
     * Created with the phone number Token.getTel returns for this context; every lookup and save
     * in this helper goes through it.
     */
    private SQLiteUtils sqLiteUtils;
    private MediaPlayActivity playerActivity;
    private ResultListener resultListener;
    /**
     * Root course values from setData; click handlers use rootId as the parent of "second" records
     * and write all three into the "first" record. They stay null until setData runs.
     */
    private String rootId, rootName, rootImg;

    /**
     * The context must be a MediaPlayActivity, or the cast throws ClassCastException; the
     * activity's application receives the queued download codes.
     */
    public AnimatedExpandableListView_FragLoadHelper(AnimatedExpandableListView listView, Context context) {
        this.listView = listView;
        this.context = context;
        playerActivity = (MediaPlayActivity) context;
        adapter = new ExampleAdapter(context);
        sqLiteUtils = new SQLiteUtils(context, Token.getTel(context));
        System.out.println("AnimatedExpandableListView_FragLoadHelper-------" + Token.getTel(context));
        this.listView.setAdapter(adapter);
        this.listView.setGroupIndicator(null);
        this.listView.setDivider(null);
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click so only the animated expand or collapse runs.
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
     * Stores the root values before handing over the list, so any handler on the new rows writes
     * records with the current root.
     */
    public void setData(ArrayList<FragList_Bean.Lessons> datas, String rootId, String rootName, String rootImg) {
        this.rootId = rootId;
        this.rootName = rootName;
        this.rootImg = rootImg;
        adapter.setData(datas);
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
         * The expanded flag lives on the lesson object so getGroupView picks the right arrow image
         * for a recycled row.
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
            if (convertView == null) {
                holder = new ChildHolder();
                // View holder pattern with the load_item layout; a recycled row reuses the cached
                // views, so visibility and text are set again on every bind.
                convertView = inflater.inflate(R.layout.load_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.hint = (TextView) convertView.findViewById(R.id.textHint);
                holder.load = (ImageView) convertView.findViewById(R.id.load);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            holder.title.setText(item.getName());
            // Node ids are stored as strings in the "third" table; no record means not yet
            // requested, so the load button shows in place of the status text.
            DBResult dbResult = sqLiteUtils.findByMyId("" + item.getId(), "third");
            if (dbResult == null) {
                holder.hint.setVisibility(View.GONE);
                holder.load.setVisibility(View.VISIBLE);
            } else {
                holder.hint.setVisibility(View.VISIBLE);
                holder.load.setVisibility(View.GONE);
                // New records start at "0" in writeDB; "100" shows the downloaded text and every
                // other value shows the queued text.
                if (dbResult.getIsover().equals("100")) {
                    holder.hint.setText("已下载");
                } else {
                    holder.hint.setText("下载列队中");
                }
            }
            holder.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row switches to the queued text at once, before any database work.
                    holder.load.setVisibility(View.GONE);
                    holder.hint.setVisibility(View.VISIBLE);
                    holder.hint.setText("下载列队中");
                    if (!item.getCode().isEmpty()) {
                        // Checked before writeDB creates the record, so the code is queued with
                        // the application only on the first tap for this node; a later tap re-runs
                        // writeDB, which leaves an existing record alone.
                        if (sqLiteUtils.findByMyId("" + item.getId(), "third") == null) {
                            playerActivity.getMyApplication().addDowningId(item.getCode().trim(), "third");
                        }
                        // The node record's parent is its lesson id and its video id is the node's
                        // trimmed code.
                        writeDB("third", "" + items.get(groupPosition).getId(), "" + item.getId(), item.getCode().trim(), item.getName(), item.getImg(), "");
                        // The lesson record is written when it is missing or has no name; its
                        // video id is this node's code and maxcount is the lesson's node count,
                        // for example "4" for four nodes.
                        if (!findByParentID("second", "" + items.get(groupPosition).getId())) {
                            writeDB("second", "" + rootId, "" + items.get(groupPosition).getId(), item.getCode().trim(), items.get(groupPosition).getName(), items.get(groupPosition).getImg(), "" + (items.get(groupPosition).getNodes() == null ? 0 : items.get(groupPosition).getNodes().size()));
                        }
                        // The root record has parent "-1" and an empty video id, making it the top
                        // of the first, second and third chain.
                        if (!findByParentID("first", rootId)) {
                            writeDB("first", "-1", "" + rootId, "", rootName, rootImg, "" + items.get(groupPosition).getNodes().size());
                        }
                    }
                }
            });
            return convertView;
        }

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
                convertView = inflater.inflate(R.layout.load_group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.load = (ImageView) convertView.findViewById(R.id.load);
                holder.hint = (TextView) convertView.findViewById(R.id.textHint);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.parseColor("#00ffffff"));
            // The load button starts hidden on every bind and is shown only by the node-less
            // branch below.
            holder.load.setVisibility(View.GONE);
            // Only lessons without nodes have a download state of their own. Their arrow is
            // hidden; a lesson with nodes shows its arrow and no hint.
            if (items.get(groupPosition).getNodes() == null || items.get(groupPosition).getNodes().size() == 0) {
                if (item.getAud() == 0) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.load.setVisibility(View.GONE);
                } else if (item.getAud() == 1) {
                    holder.load.setVisibility(View.VISIBLE);
                }
                holder.arrow.setVisibility(View.GONE);
                // A lesson without nodes is downloaded as a whole, so its state is read from the
                // "second" table keyed by the lesson id.
                DBResult dbResult = sqLiteUtils.findByMyId("" + item.getId(), "second");
                if (dbResult == null) {
                    holder.hint.setVisibility(View.GONE);
                    holder.load.setVisibility(View.VISIBLE);
                } else {
                    holder.hint.setVisibility(View.VISIBLE);
                    holder.load.setVisibility(View.GONE);
                    if (dbResult.getIsover().equals("100")) {
                        holder.hint.setText("已下载");
                    } else {
                        holder.hint.setText("下载列队中");
                    }
                }
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.hint.setVisibility(View.GONE);
            }
            // The listener is set on every group row, but the button is visible only on node-less
            // lessons, and a GONE view receives no taps.
            holder.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.load.setVisibility(View.GONE);
                    holder.hint.setVisibility(View.VISIBLE);
                    holder.hint.setText("下载列队中");
                    if (!item.getCode().isEmpty()) {
                        // Same first-tap rule as for nodes, at level "second"; the lesson's own
                        // code is queued and stored as the record's video id.
                        if (sqLiteUtils.findByMyId("" + item.getId(), "second") == null) {
                            playerActivity.getMyApplication().addDowningId(item.getCode().trim(), "second");
                        }
                        writeDB("second", "" + rootId, "" + items.get(groupPosition).getId(), item.getCode().trim(), items.get(groupPosition).getName(), items.get(groupPosition).getImg(), "" + (items.get(groupPosition).getNodes() == null ? 0 : items.get(groupPosition).getNodes().size()));
                        // For this path maxcount is the tapped lesson's node count, 0 when its
                        // node list is null.
                        if (!findByParentID("first", rootId)) {
                            writeDB("first", "-1", "" + rootId, "", rootName, rootImg, "" + (items.get(groupPosition).getNodes() == null ? 0 : items.get(groupPosition).getNodes().size()));
                        }
                    }
                }
            });

            holder.title.setText(item.getName().trim());
            if (item.isExpanded()) {
                holder.arrow.setImageResource(R.mipmap.arrow_bottom);
            } else {
                holder.arrow.setImageResource(R.mipmap.arrow_top);
            }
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

    /**
     * Builds a new record with isover "0" and empty pro and size, and saves it only when the table
     * has no record with this myid; an existing record is never updated, so repeated taps leave
     * its progress as it is.
     */
    private void writeDB(String tablename, String parentid, String myid, String vedioid, String name, String imageurl, String maxcount) {
        if (sqLiteUtils.findByMyId(myid, tablename) == null) {
            DBResult result = new DBResult();
            result.setIsover("0");
            result.setMyid(myid);
            result.setPro("");
            result.setImageurl(imageurl);
            result.setParentid(parentid);
            result.setMaxcount(maxcount);
            result.setName(name);
            result.setVedioid(vedioid);
            result.setSize("");
            System.out.println(result.getVedioid() + "---------writeDB----------" + tablename + "---myid---" + myid + "---parentid---" + parentid + "----" + name);
            if (sqLiteUtils.findByMyId(myid, tablename) == null) {
                sqLiteUtils.save(result, tablename);
            }
        }
    }

    /**
     * Looks the given id up as myid in the table and returns true only for a record with a
     * non-empty name, so a record without a name counts as missing; writeDB still will not
     * overwrite it.
     */
    private boolean findByParentID(String tablename, String parentid) {
        DBResult result = sqLiteUtils.findByMyId(parentid, tablename);
        if (result != null && result.getName() != null && !result.getName().isEmpty()) {
            return true;
        }
        return false;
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
     * Child row views cached in the row's tag, including the load button.
     */
    private static class ChildHolder {
        TextView title;
        TextView hint;
        ImageView load;
    }

    /**
     * Group row views cached in the row's tag; arrow and load are shown or hidden per lesson.
     */
    private static class GroupHolder {
        TextView title;
        TextView hint;
        ImageView arrow;
        ImageView load;
    }
}
