/*
 * Each request is queued on one background thread, so images decode one at a time in request
 * order.
 */
package com.jalsanex.bank.views.imagepicker.copy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows local images in ImageViews, scaled down to fit the screen, decoded off the main thread. A
 * view whose tag no longer names the path is left alone.
 */
public class SDCardImageLoader {
    private final int screenW;
    private final int screenH;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SDCardImageLoader(int screenW, int screenH) {
        this.screenW = screenW;
        this.screenH = screenH;
    }

    /**
     * smallRate is the least the image is scaled down by.
     */
    public void loadImage(final int smallRate, final String filePath, final ImageView imageView) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image's size, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int sample = Math.max(1, smallRate);
                // Doubles the sample until both scaled sides fit. For example, 4000x3000 into
                // 1080x1920 goes 1, 2, 4 and stops at 1000x750. A zero bound skips the loop.
                while (screenW > 0 && screenH > 0 && (options.outWidth / sample > screenW || options.outHeight / sample > screenH)) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                final Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                // Views may only be changed on the UI thread, so the bitmap is handed over through
                // post.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null tag accepts any bitmap. A failed decode gives null and leaves the
                        // view as it was.
                        if (bitmap != null && (imageView.getTag() == null || filePath.equals(imageView.getTag()))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
