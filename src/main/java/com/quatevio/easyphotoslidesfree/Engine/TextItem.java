package com.quatevio.easyphotoslidesfree.Engine;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import com.quatevio.easyphotoslidesfree.TypeFaceFactory;

/**
 * A text overlay for a photo. mX and mY are relative to an image of getImageWidth() x
 * getImageHeight(), so the text can be scaled onto the rendered bitmap. Build it through create.
 */
public class TextItem implements Parcelable {

    /**
     * Text to draw
     */
    public String mString;

    /**
     * Position of the text
     */
    public int mX;

    public int mY;

    /**
     * ARGB text colour
     */
    public int mColor;

    /**
     * Text size in pixels
     */
    public int mSize;

    /**
     * Font, null for the default one
     */
    public Typeface mTypeface;

    /**
     * Size of the image the position refers to
     */
    protected int mImageWidth;

    protected int mImageHeight;

    protected TextItem() {

    }

    public static TextItem create(String text, int x, int y, Typeface typeface, int color, int size) {
        TextItem item = new TextItem();

        item.mString = text;
        item.mX = x;
        item.mY = y;
        item.mTypeface = typeface;
        item.mColor = color;
        item.mSize = size;

        return item;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public void setImageWidth(int width) {
        mImageWidth = width;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mString);
        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mColor);
        dest.writeInt(mSize);
        // The font travels as the asset path it was loaded from.
        dest.writeString(TypeFaceFactory.getPath(mTypeface));
        dest.writeInt(mImageWidth);
        dest.writeInt(mImageHeight);
    }

    public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel in) {
            return new TextItem(in);
        }

        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    private TextItem(Parcel in) {
        mString = in.readString();
        mX = in.readInt();
        mY = in.readInt();
        mColor = in.readInt();
        mSize = in.readInt();
        mTypeface = TypeFaceFactory.getTypeFace(in.readString());
        mImageWidth = in.readInt();
        mImageHeight = in.readInt();
    }
}
