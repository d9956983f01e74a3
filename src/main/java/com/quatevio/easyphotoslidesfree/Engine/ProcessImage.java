package com.quatevio.easyphotoslidesfree.Engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Renders a photo's filter and text into a new JPEG and points mTempPath at it.
 */
public class ProcessImage {

    public static void process(PhotoItem mItem, String mDir) {

        System.gc();

        // Removes the previous render. The original at mPath is kept, because only a differing
        // temp path is deleted, and mTempPath points back at it until the new render is written.
        if (!mItem.mPath.equals(mItem.mTempPath)) {
            File f = new File(mItem.mTempPath);
            f.delete();
            mItem.mTempPath = mItem.mPath;
        }

        try {

            Bitmap b = GalleryPhotoProvider.loadBitmap(mItem.mPath);

            if (b != null) {

                Bitmap bsave = b;

                if (mItem.mFilter != null) {

                    // The filter runs on a mutable RGB_565 copy, and the loaded bitmap is recycled
                    // afterwards.
                    AndroidImage img = new AndroidImage(b.copy(Bitmap.Config.RGB_565, true));

                    img = mItem.mFilter.process(img);

                    b.recycle();
                    bsave = img.getImage();
                }

                if (mItem.mTextItem != null) {
                    // Canvas needs a mutable bitmap to draw on, hence the copy.
                    bsave = bsave.copy(Bitmap.Config.RGB_565, true);

                    // Get a Canvas object with which to draw on the bitmap
                    Canvas c = new Canvas(bsave);

                    // create Paint objects
                    Paint mPaint = new Paint();

                    mPaint.setColor(mItem.mTextItem.mColor);
                    mPaint.setTextSize(mItem.mTextItem.mSize);
                    // create text bounds objects to decide where to place text
                    // on bitmap
                    Rect fontBounds = new Rect();
                    // get font bounds for precise positioning
                    mPaint.getTextBounds(mItem.mTextItem.mString, 0, mItem.mTextItem.mString.length(),
                            fontBounds);

                    // Text position is stored relative to the image it was placed on, then scaled
                    // to this bitmap. An mX of 100 on a 400-wide image lands at 25% of the width.
                    float x = (float) mItem.mTextItem.mX / mItem.mTextItem.getImageWidth();

                    float y = (float) mItem.mTextItem.mY / mItem.mTextItem.getImageHeight();

                    // drawText takes the baseline, so adding the bounds height puts the text top
                    // near the chosen point.
                    c.drawText(mItem.mTextItem.mString, x * bsave.getWidth(), y * bsave.getHeight()
                            + fontBounds.height(), mPaint);
                }

                // A millisecond timestamp gives each render its own file name.
                String fileName = mDir + "/" + System.currentTimeMillis() + ".jpg";

                // storage in sdcard
                FileOutputStream out = new FileOutputStream(fileName);

                bsave.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                mItem.mTempPath = fileName;

            }

        } catch (Error e) {

            // Catching Error also covers OutOfMemoryError from decoding or copying large bitmaps.
            // The failure is only logged, and mTempPath keeps the original photo.
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
