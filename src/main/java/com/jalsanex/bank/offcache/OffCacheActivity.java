/*
 * Reads the download database of Token.getTel's user through one SQLiteUtils, opened in onCreate
 * and closed in onDestroy. onResume rebuilds the course list each time the screen shows, so
 * lessons deleted in the details screen can drop a course on return. The adapter reads the courses
 * field directly and queries lesson counts at bind time.
 */
package com.jalsanex.bank.offcache;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.offcache.details.OffCacheDetailsActivity;
import com.jalsanex.bank.utils.DBResult;
import com.jalsanex.bank.utils.ImageUtils;
import com.jalsanex.bank.utils.SQLiteUtils;
import com.jalsanex.bank.value.Token;

import java.util.Iterator;
import java.util.List;

/**
 * The signed-in user's downloaded courses (the "first" rows that have lessons); a row opens its
 * lessons.
 */
public class OffCacheActivity extends BaseActivity {
    private SQLiteUtils sqLiteUtils;
    private List<DBResult> courses;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offcache);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sqLiteUtils = new SQLiteUtils(this, Token.getTel(this));
        // Set while courses is still null, which getItemCount treats as an empty list until
        // onResume loads it.
        recyclerView.setAdapter(new MyAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads rows of level first under parent -1, the top-level courses.
        courses = sqLiteUtils.findByParentId("-1", "first");
        // A course whose lessons were all deleted is not listed.
        for (Iterator<DBResult> i = courses.iterator(); i.hasNext(); ) {
            // Runs one query per course, on the main thread.
            if (sqLiteUtils.findByParentId(i.next().getMyid(), "second").isEmpty()) i.remove();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        sqLiteUtils.close();
        super.onDestroy();
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item's layout params come from the RecyclerView's
            // defaults.
            return new MyHolder(View.inflate(getActivity(), R.layout.activity_offcache_item, null));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // final, so the click listener uses this row's course, not whatever the holder shows
            // later.
            final DBResult course = courses.get(position);
            holder.name.setText(course.getName());
            // Counts the course's lessons afresh at every bind; e.g. 3 lesson rows show as 3节课.
            holder.less.setText(sqLiteUtils.findByParentId(course.getMyid(), "second").size() + "节课");
            ImageUtils.displayImage(course.getImageurl(), holder.image, getResources().getDrawable(R.mipmap.def));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen reads the course's id and name from these extras.
                    Intent intent = new Intent(getActivity(), OffCacheDetailsActivity.class);
                    intent.putExtra("parentid", course.getMyid());
                    intent.putExtra("parentname", course.getName());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until onResume has run.
            return courses == null ? 0 : courses.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name, less;

            MyHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.name);
                less = (TextView) itemView.findViewById(R.id.less);
            }
        }
    }
}
