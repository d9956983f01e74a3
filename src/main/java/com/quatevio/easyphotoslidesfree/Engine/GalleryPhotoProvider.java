package com.quatevio.easyphotoslidesfree.Engine;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Lists photos from the external MediaStore and decodes photo files into bitmaps of bounded size.
 */
public class GalleryPhotoProvider {

    /**
     * Longest side, in pixels, that loadBitmap aims for
     */
    static final int MAX_IMAGE_SIZE = 1024;

    /**
     * Longest side, in pixels, of a thumbnail
     */
    static final int THUMBNAIL_SIZE = 100;

    /**
     * Activity used for the query
     */
    Activity mContext;

    /**
     * Store all external photos
     */
    ArrayList<PhotoItem> mItems;

    public GalleryPhotoProvider(Activity context) {
        mContext = context;
    }

    /**
     * Get all external photos from phone
     * 
     * @return all external photos, empty when the query gives no cursor
     */
    public ArrayList<PhotoItem> getPhotoList() {

        // Each call builds a new list.
        mItems = new ArrayList<PhotoItem>();

        // Column indexes below follow this order: 0 _ID, 1 DISPLAY_NAME, 2 DATA.
        String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA };

        Cursor cursor = mContext.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);

                String displayname = cursor.getString(1);

                String data = cursor.getString(2);

                // The file itself serves as its thumbnail source; loadThumbnailImage scales it.
                mItems.add(new PhotoItem(id, displayname, data, data));
            }
        }

        return mItems;
    }

    /**
     * Decodes the file at path, halving its size until neither side exceeds MAX_IMAGE_SIZE.
     * 
     * @return the bitmap, or null when the file is missing or cannot be decoded
     */
    public static Bitmap loadBitmap(String path) {
        int longest = longestSide(path);
        if (longest == 0) {
            return null;
        }

        int sample = 1;
        while (longest / sample > MAX_IMAGE_SIZE) {
            sample *= 2;
        }

        return decode(path, sample);
    }

    /**
     * Loads the current (possibly filtered) image of the item.
     */
    public static Bitmap loadBitmap(PhotoItem item) {
        return loadBitmap(item.mTempPath);
    }

    /**
     * Loads the current image of the item scaled so its longest side is THUMBNAIL_SIZE pixels.
     * 
     * @return the thumbnail, or null when the file cannot be decoded
     */
    public static Bitmap loadThumbnailImage(PhotoItem item) {
        String path = item.mTempPath;
        int longest = longestSide(path);
        if (longest == 0) {
            return null;
        }

        // The largest power of two that still leaves the longest side at least THUMBNAIL_SIZE,
        // so the final scaling only shrinks.
        int sample = 1;
        while (longest / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }

        Bitmap b = decode(path, sample);
        if (b == null) {
            return null;
        }

        int w = b.getWidth();
        int h = b.getHeight();
        if (Math.max(w, h) <= THUMBNAIL_SIZE) {
            return b;
        }

        float scale = (float) THUMBNAIL_SIZE / Math.max(w, h);
        Bitmap thumb = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
        if (thumb != b) {
            b.recycle();
        }
        return thumb;
    }

    /**
     * Reads only the image dimensions.
     * 
     * @return the longer side in pixels, or 0 when there is no path or the file cannot be read
     */
    private static int longestSide(String path) {
        if (path == null) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        return Math.max(options.outWidth, options.outHeight);
    }

    private static Bitmap decode(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
