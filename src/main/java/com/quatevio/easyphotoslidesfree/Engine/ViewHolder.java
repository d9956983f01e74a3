/*
 * Plain holder pairing an ImageView with its PhotoItem and a thumb flag.
 */
package com.quatevio.easyphotoslidesfree.Engine;

import android.widget.ImageView;

public final class ViewHolder {
    public   ImageView image;
    public  PhotoItem  item;
    public  boolean    thumb;
  }
