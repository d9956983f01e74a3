package com.quatevio.easyphotoslidesfree.Engine;

import android.graphics.Bitmap;
import android.widget.ImageView;

//Used to display bitmap in the UI thread
public class ImageDisplayer implements Runnable {
    /**
     * run sets this bitmap on the view, so it must run on the thread that owns the view.
     */
    public Bitmap bmp;

    public ImageView view;

    public ImageDisplayer(ImageView view, Bitmap bmp) {
        this.view = view;
        this.bmp = bmp;
    }

    @Override
    public void run() {
        view.setImageBitmap(bmp);
    }
}
