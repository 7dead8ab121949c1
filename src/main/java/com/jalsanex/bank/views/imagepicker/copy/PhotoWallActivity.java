/*
 * Collects image files under two public folders and shows them in a grid. Each tap toggles a path
 * in chosen and redraws the grid to show the selection. ok sends chosen onward with code 100 and
 * closes this screen.
 */
package com.jalsanex.bank.views.imagepicker.copy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.frag2.SignUpActivityCopy;

import java.io.File;
import java.util.ArrayList;

/**
 * A grid of the device's images (its camera and pictures folders). The ones chosen go back, as
 * the code 100 "paths" intent, to the screen named by the "from" extra, else to the sign-up form.
 */
public class PhotoWallActivity extends BaseActivity {
    /**
     * Absolute paths in folder-walk order. Grid positions index straight into this list.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Holds selected paths in the order they were tapped, never holding a path twice.
     */
    private final ArrayList<String> chosen = new ArrayList<>();
    private SDCardImageLoader loader;
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wall);
        ScreenUtils.initScreen(this);
        // Each cell is a third of the screen wide, so decoding stops halving once an image fits
        // that square.
        loader = new SDCardImageLoader(ScreenUtils.getScreenW() / 3, ScreenUtils.getScreenW() / 3);
        // Images under DCIM come before those under Pictures.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // remove returns false when the path was not selected, so one call either
                // unselects or falls through to select.
                if (!chosen.remove(path)) chosen.add(path);
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which ends that branch
        // quietly.
        if (files == null) return;
        for (File file : files) {
            // Lower-casing first makes the extension check case-insensitive, so IMG.JPG matches.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) collect(file);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) images.add(file.getAbsolutePath());
        }
    }

    public void ok(View view) {
        String from = getIntent().getStringExtra("from");
        Intent intent = new Intent();
        intent.setClassName(this, from != null ? from : SignUpActivityCopy.class.getName());
        // Clear-top with single-top brings an existing target forward through onNewIntent instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("code", 100);
        intent.putStringArrayListExtra("paths", chosen);
        startActivity(intent);
        finish();
    }

    class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are always ImageViews made below, so the cast holds.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(PhotoWallActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.getScreenW() / 3, ScreenUtils.getScreenW() / 3));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setPadding(6, 6, 6, 6);
            }
            String path = images.get(position);
            // Selected cells show a colored background around the padded image; others are
            // transparent.
            view.setBackgroundColor(chosen.contains(path) ? Color.parseColor("#f85454") : Color.TRANSPARENT);
            // The tag is set before loading, so a recycled cell throws away a bitmap that finishes
            // for its previous path.
            view.setTag(path);
            loader.loadImage(1, path, view);
            return view;
        }
    }
}
