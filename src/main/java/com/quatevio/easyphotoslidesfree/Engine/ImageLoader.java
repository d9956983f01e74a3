package com.quatevio.easyphotoslidesfree.Engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photo bitmaps off the UI thread and keeps the most recent ones in a cache keyed by the
 * photo's mTempPath, so a re-rendered photo (new temp path) is loaded again.
 */
public class ImageLoader {

    /**
     * Rough size of one cached bitmap in KB: a 100 px thumbnail, or a full image of up to 1024 px
     */
    static final int THUMBNAIL_KB = 40;

    static final int FULL_KB = 3 * 1024;

    /**
     * Worker threads shared by all loaders
     */
    static final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    /**
     * Loaded bitmaps by path, sized in KB
     */
    LruCache<String, Bitmap> mCache;

    /**
     * Load full images instead of thumbnails
     */
    boolean mFull;

    /**
     * @param size how many images the cache is meant to hold; the cache is further limited to an
     *            eighth of the heap
     * @param full load full images instead of thumbnails
     */
    public ImageLoader(Context context, int size, boolean full) {
        mFull = full;
        long wantedKb = (long) size * (full ? FULL_KB : THUMBNAIL_KB);
        long heapKb = Runtime.getRuntime().maxMemory() / 1024 / 8;
        mCache = new LruCache<String, Bitmap>((int) Math.max(1, Math.min(wantedKb, heapKb))) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * Shows the item's image in view: at once when cached, otherwise after a background load. The
     * loaded image is shown only if the view's tag still equals item.mId, since adapters reuse
     * views for other items meanwhile.
     */
    public void DisplayImage(final PhotoItem item, final Activity activity, final ImageView view) {
        final String path = item.mTempPath;
        final Long id = item.mId;
        if (path == null) {
            view.setImageResource(R.drawable.default_photo);
            return;
        }

        Bitmap cached = mCache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }

        // A placeholder replaces what a reused view still shows from its previous item.
        view.setImageResource(R.drawable.default_photo);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp;
                try {
                    bmp = mFull ? GalleryPhotoProvider.loadBitmap(item) : GalleryPhotoProvider.loadThumbnailImage(item);
                } catch (OutOfMemoryError e) {
                    bmp = null;
                }
                if (bmp == null) {
                    return;
                }
                mCache.put(path, bmp);

                final ImageDisplayer displayer = new ImageDisplayer(view, bmp);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id.equals(view.getTag())) {
                            displayer.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every cached image, so the next DisplayImage calls load again.
     */
    public void clearCache() {
        mCache.evictAll();
    }
}
