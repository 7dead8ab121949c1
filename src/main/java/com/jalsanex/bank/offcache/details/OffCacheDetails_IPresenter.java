/*
 * Drives a list screen of cached downloads under one parent record `id`: each second-level row is
 * either a single downloadable item or a group whose third-level children are the downloadable
 * items. `getAdapter` loads the rows and builds the adapter, and it must run before the
 * delete-mode, check-all and delete methods, which use the lists it creates. The download
 * callbacks registered by `setDownListener` fill the shared `ids` queue, whose first entry is the
 * active download. On each bind, the adapter compares every item's video id with `ids` to choose
 * its state and captures the active item's progress views in `pb`, `Size` and `V` for later
 * progress updates. Selections live in `alDelete` (row positions) and `alDeletethird_vid` (child
 * video ids), and `realDelete` consumes them to remove database rows and `.pcm` files.
 */
package com.jalsanex.bank.offcache.details;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BasePresenter;
import com.jalsanex.bank.base.MyApplication;
import com.jalsanex.bank.frag0.PlayerFullActivity;
import com.jalsanex.bank.utils.ArrUtils;
import com.jalsanex.bank.utils.DBResult;
import com.jalsanex.bank.utils.FastBlur;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.SQLiteUtils;
import com.jalsanex.bank.value.Token;
import com.jalsanex.bank.value.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class OffCacheDetails_IPresenter extends BasePresenter implements OffCacheDetails_Presenter {

    /**
     * Supplies the context, activity, application, handler and label callbacks that every method
     * here reports to.
     */
    private OffCacheDetailsListener offCacheDetailsListener;
    /**
     * Database helper opened in the constructor and released only by `closeDB`; every row and
     * child lookup goes through it.
     */
    private SQLiteUtils sqLiteUtils;
    /**
     * Second-level rows shown by the adapter; index in this list equals adapter position, which is
     * what `alDelete` stores.
     */
    private ArrayList<DBResult> alData;
    /**
     * Adapter positions of rows selected for deletion; `realDelete` removes the second-level
     * records at these positions.
     */
    private ArrayList<Integer> alDelete;

    /**
     * Video ids of selected rows, added and removed alongside `alDelete` by the checkbox handlers.
     */
    private ArrayList<String> alDelete_vid;
    /**
     * Video ids of selected third-level children; `realDelete` deletes these by video id rather
     * than by position.
     */
    private ArrayList<String> alDeletethird_vid;
    private MyAdapter adapter;
    /**
     * True while the screen is in delete mode, which makes the bind show the row and child
     * checkboxes.
     */
    private boolean showdelete = false;
    /**
     * Checkbox images decoded once in `getAdapter` and shared by every row and child checkbox.
     */
    private Bitmap unChecked;
    private Bitmap checked;


    /**
     * Keeps the listener for all later callbacks and opens the database with the value
     * `Token.getTel` returns for the current context.
     */
    public OffCacheDetails_IPresenter(OffCacheDetailsListener offCacheDetailsListener) {
        super(offCacheDetailsListener);
        this.offCacheDetailsListener = offCacheDetailsListener;
        sqLiteUtils = new SQLiteUtils(offCacheDetailsListener.getContext(), Token.getTel(offCacheDetailsListener.getContext()));
    }

    /**
     * Parent record of the displayed rows; used to reload `alData` and to fetch the first-level
     * record whose name and image are passed to the player.
     */
    String id;

    /**
     * Builds the adapter, selection lists and bitmaps only on the first call. A later call
     * replaces `id` but returns the same adapter without reloading `alData` here; the refresh
     * posted from `getNowRank` is what reloads rows for the current `id`.
     */
    @Override
    public RecyclerView.Adapter getAdapter(String id) {
        this.id = id;
        if (adapter == null) {
            adapter = new MyAdapter();
            alDelete = new ArrayList<>();
            alDelete_vid = new ArrayList<>();
            alDeletethird_vid = new ArrayList<>();
            unChecked = BitmapFactory.decodeResource(offCacheDetailsListener.getContext().getResources(), R.mipmap.red_unchecked);
            checked = BitmapFactory.decodeResource(offCacheDetailsListener.getContext().getResources(), R.mipmap.red_checked);
            // alData holds the second-level records whose parent is id, in the order
            // findByParentId returns them.
            alData = (ArrayList<DBResult>) sqLiteUtils.findByParentId(id, "second");
        }
        return adapter;
    }

    /**
     * Adapter whose rows are second-level records, with their third-level children appended as
     * extra child views inside the same item view.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        FastBlur fastBlur = new FastBlur(offCacheDetailsListener.getActivity());

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without a parent, so the layout's root size attributes are not applied by
            // the inflater.
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_offcachededails_item, null);
            MyHolder holder = new MyHolder(item);
            return holder;
        }


        /**
         * Binds one row in a fixed order: reset the state views, show progress and size, set the
         * state for a childless row, override it when finished, rebuild the child views, then
         * apply delete mode. Click listeners capture `position`, so they stay valid only until the
         * row is rebound.
         */
        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            // The top divider is hidden for the first row only.
            if (position == 0) {
                holder.line.setVisibility(View.INVISIBLE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            // Clears the state icon, its tag and its text. The child loop below uses this tag to
            // rank child states, so each bind must start from null.
            holder.iv_state.setTag(null);
            holder.iv_state.setImageBitmap(null);
            holder.tv_state.setText("");
            holder.progressBar.setMax(100);
            // `isover` holds a percentage as text; an empty value counts as 0.
            holder.progressBar.setProgress(Integer.valueOf(alData.get(position).getIsover().isEmpty() ? "0" : alData.get(position).getIsover()));

            // Size is stored in MB. For example, size "12.5" with isover "40" gives 12.5 / 100 *
            // 40 = 5.0, and the text becomes "(5.0 MB / 12.5 MB)".
            final float allsize = Float.valueOf(alData.get(position).getSize() == null || alData.get(position).getSize().isEmpty() ? "0" : alData.get(position).getSize());
            float size_ = allsize / 100 * Integer.valueOf(alData.get(position).getIsover().isEmpty() ? "0" : alData.get(position).getIsover());
            String allsi = getsize(allsize);
            // Truncates rather than rounds to two decimals: 3.14159 becomes 314, then 3.14.
            int tempi = (int) (size_ * 100);
            float f = tempi / 100f;
            String si = "" + f + " MB";
            holder.size.setText("(" + si + " / " + allsi + ")");

            ImageUtils.displayImage(alData.get(position).getImageurl(), holder.image, offCacheDetailsListener.getContext().getResources().getDrawable(R.mipmap.def));

            holder.name.setText(alData.get(position).getName());
            // This row's own id is the parent id of its third-level children; a row with no
            // children is itself the downloadable item.
            final String parentid = alData.get(position).getMyid();

            final ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(parentid, "third");
            // A stored lesson count of "0" is shown as 1.
            holder.less.setText((alData.get(position).getMaxcount().equals("0") ? 1 : alData.get(position).getMaxcount()) + "节课");

            // Only a childless row reacts to a tap. A finished one (isover "100") opens the
            // player; otherwise the tap pauses the item if it is queued in `ids` and queues it if
            // not. Rows with children leave taps to their child views.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thirds.size() == 0) {

                        if (alData.get(position).getIsover().equals("100")) {
                            // Name and image extras come from the first-level record `id`, not
                            // from this row.
                            DBResult result = sqLiteUtils.findByMyId(id, "first");
                            Intent intent = new Intent(offCacheDetailsListener.getContext(), PlayerFullActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("putid", alData.get(position).getMyid());
                            intent.putExtra("name", result.getName());
                            intent.putExtra("img", result.getImageurl());
                            intent.putExtra("vid", alData.get(position).getVedioid());
                            intent.putExtra("tablename", "second");
                            offCacheDetailsListener.getActivity().startActivity(intent);
                        } else {

                            if (ids.contains(alData.get(position).getVedioid())) {
                                offCacheDetailsListener.getMyApplication().onpause(alData.get(position).getVedioid(), "second");
                            } else {
                                offCacheDetailsListener.getMyApplication().addDowningId(alData.get(position).getVedioid(), "second");
                            }
                        }
                        return;
                    }
                }
            });

            // State of a childless row is read from the queue. The head of `ids` is downloading,
            // so its progress bar, size and speed views are captured for the progress callbacks.
            // Any other queued id is waiting, and an id not in the queue is paused.
            if (ids.contains(alData.get(position).getVedioid()) && thirds.size() == 0) {
                if (ids.get(0).equals(alData.get(position).getVedioid())) {
                    holder.iv_state.setImageResource(R.mipmap.state_01);
                    holder.tv_state.setText("下载中");
                    pb = holder.progressBar;
                    Size = holder.size;
                    V = holder.v;
                } else {
                    holder.iv_state.setImageResource(R.mipmap.state_02);
                    holder.tv_state.setText("等待中");
                }
            } else {
                if (!ids.contains(alData.get(position).getVedioid()) && thirds.size() == 0) {
                    holder.iv_state.setImageResource(R.mipmap.state_03);
                    holder.tv_state.setText("已暂停");
                    holder.v.setText("");
                }
            }

            // A finished childless row drops its state and shows a full bar. Its size comes from
            // the file on disk rather than the stored size.
            if ("100".equals(alData.get(position).getIsover()) && thirds.size() == 0) {
                holder.iv_state.setImageBitmap(null);
                holder.tv_state.setText("");
                holder.v.setText("");
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(100);
                File file = new File(Values.getPath(), alData.get(position).getVedioid() + ".pcm");
                // Integer division truncates to whole MB before `getsize` formats it, so 5,500,000
                // bytes shows as "(5.0 MB)". A missing file has length 0 and shows "0.0 MB".
                holder.size.setText("(" + getsize(file.length() / 1024 / 1024) + ")");
            }

            // Nothing here sets the item view's tag, so this block runs on every bind.
            if (holder.itemView.getTag() == null) {
                // The first two children of the item view are treated as the row's own layout.
                // Everything after them was appended by an earlier bind and is removed first, so
                // rebinding does not stack duplicate child rows.
                int t = ((ViewGroup) holder.itemView).getChildCount() - 2;
                for (int i = 0; i < t; i++) {
                    ((ViewGroup) holder.itemView).removeViewAt(2);
                }
                // One child view per third-level record, appended in `thirds` order. The checkbox
                // handlers later map child view index x back to `thirds.get(x - 2)`.
                for (int i = 0; i < thirds.size(); i++) {
                    View itemChild = View.inflate(offCacheDetailsListener.getContext(), R.layout.activity_offcachededails_item_child, null);
                    TextView name1 = (TextView) itemChild.findViewById(R.id.name);
                    TextView size = (TextView) itemChild.findViewById(R.id.size);
                    TextView v = (TextView) itemChild.findViewById(R.id.v);
                    ProgressBar progressBar1 = (ProgressBar) itemChild.findViewById(R.id.progressBar);
                    TextView states = (TextView) itemChild.findViewById(R.id.states);


                    progressBar1.setMax(100);
                    progressBar1.setProgress(Integer.valueOf(thirds.get(i).getIsover().isEmpty() ? "0" : thirds.get(i).getIsover()));
                    // Same MB arithmetic and two-decimal truncation as the row's own size.
                    float allsize_ = Float.valueOf(thirds.get(i).getSize() == null || thirds.get(i).getSize().isEmpty() ? "0" : thirds.get(i).getSize());
                    float size__ = allsize_ / 100 * Integer.valueOf(thirds.get(i).getIsover().isEmpty() ? "0" : thirds.get(i).getIsover());
                    int it = (int) (size__ * 100);
                    size__ = it / 100f;
                    size.setText("(" + size__ + " MB / " + getsize(allsize_) + ")");

                    // Sets each child's own state and folds it into the parent row's icon using
                    // the tag: "01" (downloading) outranks "02" (waiting), which outranks "03"
                    // (paused). For children that are waiting, downloading and paused in that
                    // order, the tag goes 02, then 01, then stays 01.
                    if (ids.contains(thirds.get(i).getVedioid())) {
                        if (ids.get(0).equals(thirds.get(i).getVedioid())) {
                            states.setText("下载中");
                            // The downloading child's views become the targets of the progress and
                            // speed callbacks.
                            pb = progressBar1;
                            Size = size;
                            V = v;

                            holder.iv_state.setImageResource(R.mipmap.state_01);
                            holder.tv_state.setText("下载中");
                            holder.iv_state.setTag("01");
                        } else {
                            states.setText("等待中");
                            if (!"01".equals(holder.iv_state.getTag())) {
                                holder.iv_state.setImageResource(R.mipmap.state_02);
                                holder.tv_state.setText("等待中");
                                holder.iv_state.setTag("02");
                            }
                        }
                    } else {
                        states.setText("已暂停");
                        v.setText("0kb/秒");
                        if (!"01".equals(holder.iv_state.getTag()) && !"02".equals(holder.iv_state.getTag())) {
                            holder.iv_state.setImageResource(R.mipmap.state_03);
                            holder.tv_state.setText("已暂停");
                            holder.iv_state.setTag("03");
                        }
                    }
                    // A finished child overrides whatever state was set above and uses a 1-of-1
                    // bar. It also clears the parent's icon and tag, so a later child in the loop
                    // can set them again.
                    if (thirds.get(i).getIsover().equals("100")) {
                        states.setText("已完成");
                        v.setText("");
                        progressBar1.setMax(1);
                        progressBar1.setProgress(1);
                        holder.iv_state.setImageBitmap(null);
                        holder.tv_state.setText("");
                        holder.iv_state.setTag(null);

                        ImageUtils.displayImage(alData.get(position).getImageurl(), holder.image);
                        // Shown size is the real file length in whole MB, as for a finished
                        // childless row.
                        File file = new File(Values.getPath(), thirds.get(i).getVedioid() + ".pcm");
                        size.setText("(" + getsize(file.length() / 1024 / 1024) + ")");
                    }

                    name1.setText(thirds.get(i).getName());
                    ((ViewGroup) holder.itemView).addView(itemChild);
                    // Copy of the loop index for the listeners below, since they run after the
                    // loop has moved on.
                    final int finalI = i;


                    // The child checkbox reflects whether this child's video id is already
                    // selected.
                    ImageView ivDeleteChild = (ImageView) itemChild.findViewById(R.id.iv_delete);
                    if (alDeletethird_vid.contains(thirds.get(finalI).getVedioid())) {
                        ivDeleteChild.setImageBitmap(checked);
                    } else {
                        ivDeleteChild.setImageBitmap(unChecked);
                    }

                    // Toggles one child's selection. Unchecking also drops the parent position
                    // from `alDelete`. When every child of the row ends up selected, the parent
                    // position and video id are added and the parent box is checked.
                    ivDeleteChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (alDeletethird_vid.contains(thirds.get(finalI).getVedioid())) {
                                alDeletethird_vid.remove(thirds.get(finalI).getVedioid());
                                alDelete.remove(Integer.valueOf(position));
                                ((ImageView) v).setImageBitmap(unChecked);
                            } else {
                                alDeletethird_vid.add(thirds.get(finalI).getVedioid());
                                System.out.println("alDeletethird_vid.add----- " + " " + thirds.get(finalI).getVedioid());
                                ((ImageView) v).setImageBitmap(checked);
                            }
                            boolean flag = true;
                            for (int j = 0; j < thirds.size(); j++) {
                                if (!alDeletethird_vid.contains(thirds.get(j).getVedioid())) {
                                    System.out.println("alDeletethird_vid.contains----- " + " " + thirds.get(j).getVedioid());
                                    flag = false;
                                }
                            }
                            if (flag) {
                                alDelete.add(Integer.valueOf(position));
                                alDelete_vid.add(alData.get(position).getVedioid());
                                holder.iv_delete.setImageBitmap(checked);
                            }
                            notifyDataSetChanged();

                            // Selected count is the number of selected child ids plus one for each
                            // selected row without children. For example, two childless rows in
                            // `alDelete` and three selected child ids give 5.
                            int temp = 0;
                            for (int i = 0; i < alDelete.size(); i++) {
                                ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(alData.get(alDelete.get(i)).getMyid(), "third");
                                if (thirds.size() == 0) {
                                    temp++;
                                }
                            }

                            offCacheDetailsListener.changeText(alDeletethird_vid.size() + temp);
                        }
                    });
                    // Inside the loop, so the row's own bar and size are hidden only when the row
                    // has at least one child; the children show their own.
                    holder.progressBar.setVisibility(View.GONE);
                    holder.size.setVisibility(View.GONE);

                    itemChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Same open, pause or queue logic as a childless row, but keyed on the
                            // child and the "third" table.
                            if (thirds.get(finalI).getIsover().equals("100")) {
                                DBResult result = sqLiteUtils.findByMyId(id, "first");
                                Intent intent = new Intent(offCacheDetailsListener.getContext(), PlayerFullActivity.class);
                                intent.putExtra("id", id);
                                intent.putExtra("putid", "" + thirds.get(finalI).getMyid());
                                intent.putExtra("name", result.getName());
                                intent.putExtra("img", result.getImageurl());
                                intent.putExtra("vid", thirds.get(finalI).getVedioid());
                                intent.putExtra("tablename", "third");
                                offCacheDetailsListener.getActivity().startActivity(intent);
                            } else {

                                if (ids.contains(thirds.get(finalI).getVedioid())) {
                                    offCacheDetailsListener.getMyApplication().onpause(thirds.get(finalI).getVedioid(), "third");
                                } else {
                                    offCacheDetailsListener.getMyApplication().addDowningId(thirds.get(finalI).getVedioid(), "third");

                                }
                            }
                        }
                    });
                }
            }
            // In delete mode a selected row checks every child box. An unselected row only makes
            // its child boxes visible and keeps the images set when the children were built.
            if (showdelete) {
                holder.iv_delete.setVisibility(View.VISIBLE);
                if (alDelete.contains(position)) {
                    holder.iv_delete.setImageBitmap(checked);
                    //全部选中
                    final int i1 = ((ViewGroup) holder.itemView).getChildCount();
                    for (int x = 2; x < i1; x++) {
                        ImageView iv = (ImageView) ((ViewGroup) holder.itemView).getChildAt(x).findViewById(R.id.iv_delete);
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageBitmap(checked);
                    }
                } else {
                    holder.iv_delete.setImageBitmap(unChecked);
                    final int i1 = ((ViewGroup) holder.itemView).getChildCount();
                    for (int x = 2; x < i1; x++) {
                        ImageView iv = (ImageView) ((ViewGroup) holder.itemView).getChildAt(x).findViewById(R.id.iv_delete);
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Outside delete mode the row and child checkboxes are hidden; selections are kept
                // until `hidedelete` or another method clears them.
                holder.iv_delete.setVisibility(View.GONE);
                final int i1 = ((ViewGroup) holder.itemView).getChildCount();
                for (int x = 2; x < i1; x++) {
                    ((ViewGroup) holder.itemView).getChildAt(x).findViewById(R.id.iv_delete).setVisibility(View.GONE);
                }
            }

            // Toggles a whole row. Unchecking removes the row and every child id; checking adds
            // the row and every child id not already present. The counter is then recomputed the
            // same way as for a child tap.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alDelete.contains(position)) {
                        alDelete.remove(Integer.valueOf(position));
                        alDelete_vid.remove(alData.get(position).getVedioid());
                        holder.iv_delete.setImageBitmap(unChecked);
                        final int i = ((ViewGroup) holder.itemView).getChildCount();
                        for (int x = 2; x < i; x++) {
                            ImageView iv = (ImageView) ((ViewGroup) holder.itemView).getChildAt(x).findViewById(R.id.iv_delete);
                            iv.setImageBitmap(unChecked);
                            // Child view x corresponds to `thirds.get(x - 2)` because the children
                            // were appended after the two fixed views in `thirds` order.
                            alDeletethird_vid.remove(thirds.get(x - 2).getVedioid());
                        }
                    } else {

                        alDelete.add(Integer.valueOf(position));
                        alDelete_vid.add(alData.get(position).getVedioid());
                        holder.iv_delete.setImageBitmap(checked);
                        final int i = ((ViewGroup) holder.itemView).getChildCount();
                        for (int x = 2; x < i; x++) {
                            ImageView iv = (ImageView) ((ViewGroup) holder.itemView).getChildAt(x).findViewById(R.id.iv_delete);
                            iv.setImageBitmap(checked);

                            if (!alDeletethird_vid.contains(thirds.get(x - 2).getVedioid())) {
                                alDeletethird_vid.add(thirds.get(x - 2).getVedioid());
                            }
                        }
                    }
                    int temp = 0;
                    for (int i = 0; i < alDelete.size(); i++) {
                        ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(alData.get(alDelete.get(i)).getMyid(), "third");
                        if (thirds.size() == 0) {
                            temp++;
                        }
                    }
                    offCacheDetailsListener.changeText(alDeletethird_vid.size() + temp);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Formats a value already in MB, truncated to two decimals without padding: 12.5 gives
         * "12.5 MB" and 3.14159 gives "3.14 MB".
         */
        public String getsize(float mb) {
            int i = (int) (mb * 100);
            float f = i / 100f;
            return f + " MB";
        }

        @Override
        public int getItemCount() {
            return alData.size();
        }

        /**
         * Giving each position its own view type means a holder is only reused for the same
         * position, because RecyclerView pools holders per view type.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Caches the row's views once per inflated item so that binding does not repeat
         * `findViewById`.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            ImageView iv_delete;
            ImageView iv_state;
            ImageView line;
            ImageView image;
            TextView v;
            TextView tv_state;
            TextView name;
            TextView size;
            TextView less;
            ProgressBar progressBar;

            public MyHolder(final View itemView) {

                super(itemView);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
                line = (ImageView) itemView.findViewById(R.id.line);
                image = (ImageView) itemView.findViewById(R.id.image);
                v = (TextView) itemView.findViewById(R.id.v);
                tv_state = (TextView) itemView.findViewById(R.id.tv_state);
                name = (TextView) itemView.findViewById(R.id.name);
                size = (TextView) itemView.findViewById(R.id.size);
                less = (TextView) itemView.findViewById(R.id.less);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }
    }


    /**
     * Registers the callbacks through which the application reports download events. Each view
     * update is posted to the target view, so callbacks from other threads touch views only on the
     * UI thread.
     */
    @Override
    public void setDownListener() {
        offCacheDetailsListener.getMyApplication().setMyListener(new MyApplication.MyDownListener() {
            // When one download finishes, the speed text is cleared and the captured views are
            // dropped. The refresh that follows rebinds the list, and that bind captures the views
            // of the new queue head.
            @Override
            public void ondownone(String vid, String tablename) {
                if (V != null)
                    V.post(new Runnable() {

                        @Override
                        public void run() {
                            V.setText("");
                            V = null;
                            pb = null;
                            Size = null;
                            adapter.notifyDataSetChanged();
                        }
                    });
            }

            // `date` and `lastUpdate` belong to this listener object, so the throttle is shared by
            // all downloads, not tracked per item.
            Date date = null;

            // Moves the captured bar to the byte counts `pro` of `max` and shows both as MB
            // through `getsize_`.
            @Override
            public void downprogress(final String vid, String tablename, final long pro, final long max) {
                if (pb != null)
                    pb.post(new Runnable() {


                        @Override
                        public void run() {
                            // Zero values are ignored, and the bar and size text are refreshed at
                            // most every 1.3 seconds. Because lastUpdate starts at 0, the first
                            // update always goes through.
                            if (pro != 0 && max != 0) {
                                try {
                                    date = new Date();
                                    // refresh at most every 1.3 seconds
                                    if ((date.getTime() - lastUpdate) > 1300) {
                                        pb.setMax((int) max);
                                        pb.setProgress((int) pro);

                                        Size.setText("(" + getsize_(pro) + " / " + getsize_(max) + ")");
                                        lastUpdate = date.getTime();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            }

            long lastUpdate = 0;

            // Writes the speed text reported for the active download into the captured speed view.
            @Override
            public void getV(final String v) {
                if (V != null)
                    V.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                V.setText(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }

            @Override
            public void start(String vid, String tablename) {
            }

            @Override
            public void finish() {

            }

            @Override
            public void stop(String vid, String tablename) {

            }

            // Receives the current download queue and its table names. Every unfinished item
            // visited overwrites the start-all label and `isStopAll`, so the last unfinished item
            // in row-then-child order decides. If it is queued, the label reads "全部暂停" and
            // `isStopAll` is true; otherwise "全部开始" and false. With nothing unfinished, both stay
            // as they were.
            @Override
            public void getNowRank(ArrayList<String> idss, ArrayList<String> tablenamess) {
                if (alData != null && alData.size() != 0) {

                    for (int i = 0; i < alData.size(); i++) {
                        String secVid = alData.get(i).getVedioid();
                        String parentid = alData.get(i).getMyid();
                        String isOver = alData.get(i).getIsover();
                        ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(parentid, "third");
                        // Only a childless row with a usable video id (not null, not the text
                        // "null", not empty) that is not finished counts as its own item.
                        if (secVid != null && !secVid.equals("null")
                                && !secVid.isEmpty() && !isOver.equals("100")
                                && thirds.size() == 0) {//没有子课程
                            if (idss.contains(secVid)) {
                                offCacheDetailsListener.setStartAllText("全部暂停");
                                isStopAll = true;
                            } else {
                                offCacheDetailsListener.setStartAllText("全部开始");
                                isStopAll = false;

                            }
                        }

                        for (int j = 0; j < thirds.size(); j++) {
                            String thirdVid = thirds.get(j).getVedioid();
                            String isOver_ = thirds.get(j).getIsover();
                            if (thirdVid != null && !thirdVid.equals("null")
                                    && !thirdVid.isEmpty() && !isOver_.equals("100")) {
                                if (idss.contains(thirdVid)) {
                                    offCacheDetailsListener.setStartAllText("全部暂停");
                                    isStopAll = true;

                                } else {
                                    offCacheDetailsListener.setStartAllText("全部开始");
                                    isStopAll = false;
                                }
                            }
                        }
                    }
                }
                // Stores the queue that later binds compare video ids against; its first entry is
                // the item treated as downloading.
                ids = idss;
                tablenames = tablenamess;

                // Posted to the screen's handler so the list refresh and label change run on its
                // thread.
                offCacheDetailsListener.getHandler().post(new Runnable() {
                    // allFinished starts true for each posted run. Any unfinished second-level row
                    // without children, or any unfinished child, sets it false. Only when
                    // everything is finished does the label switch to "隐藏".
                    private boolean allFinished = true;

                    @Override
                    public void run() {

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // Rows are reloaded for the current `id` right after the refresh is
                            // requested. The rebind runs after this runnable returns, so it sees
                            // the reloaded list.
                            alData = (ArrayList<DBResult>) sqLiteUtils.findByParentId(id, "second");
                            if (alData != null && alData.size() != 0) {

                                for (int i = 0; i < alData.size(); i++) {
                                    String parentid = alData.get(i).getMyid();
                                    String isOver = alData.get(i).getIsover();
                                    ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(parentid, "third");
                                    if (!isOver.equals("100") && thirds.size() == 0) {
                                        allFinished = false;
                                    }
                                    for (int j = 0; j < thirds.size(); j++) {
                                        if (!thirds.get(j).getIsover().equals("100")) {
                                            allFinished = false;
                                        }
                                    }
                                }
                            }

                            if (allFinished) {
                                offCacheDetailsListener.setStartAllText("隐藏");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Download queue from the last `getNowRank` call, with `tablenames` parallel to it.
     */
    ArrayList<String> ids;
    ArrayList<String> tablenames;
    /**
     * Speed and size views of the item bound as downloading, captured during binding and cleared
     * when that download finishes.
     */
    TextView V, Size;

    /**
     * Progress bar of the item bound as downloading; the progress callback does nothing while it
     * is null.
     */
    ProgressBar pb;

    /**
     * Converts bytes to MB truncated to two decimals, then pads one decimal to two. For example,
     * 1,572,864 bytes gives 150, then 1.5, whose split has a one-digit fraction, so the result is
     * "1.50 MB".
     */
    public String getsize_(long bytes) {
        String si;
        int i = (int) (bytes / 1024f / 1024f * 100);
        float f = i / 100f;
        String[] temps = ("" + f).split("\\.");
        if (temps.length == 2) {
            if (temps[1].length() < 2) {
                si = f + "0 MB";
            } else {
                si = f + " MB";
            }
        } else {
            si = f + " MB";
        }
        return si;
    }

    /**
     * Releases the database helper; call it only after the screen stops using the presenter, since
     * every lookup here depends on it.
     */
    @Override
    public void closeDB() {
        sqLiteUtils.close();
    }

    /**
     * Chosen by the latest `getNowRank`; until that first call, the start-all button stops
     * everything.
     */
    boolean isStopAll = true;

    /**
     * Acts as a toggle. When `isStopAll` is true, every download is stopped. Otherwise every
     * unfinished item with a usable video id is queued in one call: childless rows tagged "second"
     * and children tagged "third", in list order with the two lists kept parallel.
     */
    @Override
    public void startAll() {
        if (isStopAll) {
            offCacheDetailsListener.getMyApplication().stopall();
        } else {
            if (alData != null && alData.size() != 0) {
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> tablenames = new ArrayList<>();
                for (int i = 0; i < alData.size(); i++) {
                    String secVid = alData.get(i).getVedioid();
                    String parentid = alData.get(i).getMyid();
                    String isOver = alData.get(i).getIsover();
                    ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(parentid, "third");
                    if (secVid != null && !secVid.equals("null")
                            && !secVid.isEmpty() && !isOver.equals("100")
                            && thirds.size() == 0) {//没有子课程
                        ids.add(secVid);
                        tablenames.add("second");
                    }

                    for (int j = 0; j < thirds.size(); j++) {
                        String thirdVid = thirds.get(j).getVedioid();
                        String isOver_ = thirds.get(j).getIsover();
                        if (thirdVid != null && !thirdVid.equals("null")
                                && !thirdVid.isEmpty() && !isOver_.equals("100")) {
                            ids.add(thirdVid);
                            tablenames.add("third");
                        }
                    }
                }
                offCacheDetailsListener.getMyApplication().addDowningIds(ids, tablenames);
            }
        }
    }

    /**
     * Enters delete mode and rebinds so the checkboxes appear; needs the adapter from
     * `getAdapter`.
     */
    @Override
    public void showdelete() {
        showdelete = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves delete mode and discards every selection before the rebind, so reopening delete mode
     * starts with nothing checked.
     */
    @Override
    public void hidedelete() {
        alDelete.clear();
        alDelete_vid.clear();
        alDeletethird_vid.clear();
        showdelete = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects every row position and every child video id. The count adds one per childless row
     * plus one per child: a childless row and a row with three children give 4.
     */
    @Override
    public void checkAll() {
        alDelete.clear();
        alDelete_vid.clear();
        alDeletethird_vid.clear();
        int temp = 0;
        for (int i = 0; i < alData.size(); i++) {
            alDelete.add(i);
            ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(alData.get(i).getMyid(), "third");
            if (thirds.size() == 0) {//没有子课程
                temp++;
            }

            for (int j = 0; j < thirds.size(); j++) {
                alDeletethird_vid.add(thirds.get(j).getVedioid());
                temp++;
            }
        }
        adapter.notifyDataSetChanged();
        offCacheDetailsListener.changeText(temp);
    }

    /**
     * Clears all selections; the reported count is therefore 0.
     */
    @Override
    public void unCheckAll() {
        alDelete.clear();
        alDelete_vid.clear();
        alDeletethird_vid.clear();
        adapter.notifyDataSetChanged();
        offCacheDetailsListener.changeText(alDelete.size());
    }

    /**
     * Deletes selected rows by position, then selected children by video id, then clears the
     * selection and reports 0.
     */
    @Override
    public void realDelete() {

        int[] arrs = new int[alDelete.size()];
        for (int i = 0; i < alDelete.size(); i++) {
            arrs[i] = alDelete.get(i);
        }
        // Rows are processed in the order `ArrUtils.sort` returns.
        arrs = ArrUtils.sort(arrs);
        for (int i = 0; i < arrs.length; i++) {
            int position = arrs[i];
            // Childless rows are the downloadable items, so only they have their download paused
            // and their `.pcm` file deleted here. Rows with children have their files removed
            // through the child loop below.
            sqLiteUtils.delete("second", alData.get(position).getMyid());
            ArrayList<DBResult> thirds = (ArrayList<DBResult>) sqLiteUtils.findByParentId(alData.get(position).getMyid(), "third");
            String vid = alData.get(position).getVedioid();
            if (vid != null && !vid.isEmpty()) {
                if (thirds.size() == 0) {
                    offCacheDetailsListener.getMyApplication().onpause(vid, "second");
                    File file = new File(Values.getPath() + "/" + vid + ".pcm");
                    file.delete();
                }
            }

            alData.remove(position);
            // Removing a row shifts every later position, and click listeners captured positions
            // at bind time. Rebinding all remaining rows gives them current positions.
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(0, alData.size());
        }
        // Each selected child is removed from the "third" table by video id, its download is
        // paused, and its `.pcm` file, at the same path the bind reads, is deleted.
        for (int i = 0; i < alDeletethird_vid.size(); i++) {

            sqLiteUtils.deletebyvid("third", alDeletethird_vid.get(i));
            String vid = alDeletethird_vid.get(i);
            if (vid != null && !vid.isEmpty()) {
                offCacheDetailsListener.getMyApplication().onpause(vid, "third");
                File file = new File(Values.getPath() + "/" + vid + ".pcm");
                file.delete();
            }

        }
        alDelete.clear();
        alDeletethird_vid.clear();
        offCacheDetailsListener.changeText(alDelete.size());
    }
}
