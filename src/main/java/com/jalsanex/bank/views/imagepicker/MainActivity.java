/*
 * Opens the photo wall with its own class name as from, then receives the picked paths through
 * onNewIntent. It lists the paths in a text view and loads the first one into the image view.
 */
package com.jalsanex.bank.views.imagepicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsanex.bank.R;
import com.jalsanex.bank.base.BaseActivity;
import com.jalsanex.bank.views.imagepicker.copy.PhotoWallActivity;
import com.jalsanex.bank.views.imagepicker.copy.SDCardImageLoader;
import com.jalsanex.bank.views.imagepicker.copy.ScreenUtils;

import java.util.ArrayList;

/**
 * The image picker's start screen: opens the photo wall and shows what was picked.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_main);
    }

    public void pick(View view) {
        Intent intent = new Intent(this, PhotoWallActivity.class);
        // The wall returns its result to the class named here using clear-top and single-top
        // flags, so this existing instance gets onNewIntent instead of a new one starting.
        intent.putExtra("from", MainActivity.class.getName());
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without code 100 are ignored.
        if (intent.getIntExtra("code", -1) != 100) return;
        ArrayList<String> paths = intent.getStringArrayListExtra("paths");
        ((TextView) findViewById(R.id.paths)).setText(paths.size() + "张: " + paths);
        if (paths.isEmpty()) return;
        ImageView image = (ImageView) findViewById(R.id.image);
        // The tag equals the path, so the loader's tag check lets this bitmap through.
        image.setTag(paths.get(0));
        ScreenUtils.initScreen(this);
        // Sample rate 1 with screen-size bounds means the image is halved only until it fits the
        // screen.
        new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH()).loadImage(1, paths.get(0), image);
    }
}
