/*
 * Holds one slide photo: its source file, the working file rendered with a filter and text, its
 * time and its selection. It is parcelled by hand. The filter travels as its FilterFactory type
 * name and is rebuilt as a new instance on reading.
 */
package com.quatevio.easyphotoslidesfree.Engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmebex.imaging.cuttingroom.filters.IAndroidFilter;

public class PhotoItem implements Parcelable {

    /**
     * Image name
     */
    public String mFileName;

    /**
     * Image path
     */
    public String mPath;

    /**
     * ID of the image
     */
    public long mId;

    /**
     * Thumbnail URL
     */
    public String mThumbnailUri;

    /**
     * Image effect
     */
    protected IAndroidFilter mFilter;

    /**
     * Time
     */
    public int mTime;

    /**
     * Temp Filepath
     */

    public String mTempPath;

    /**
     * Text item
     */
    public TextItem mTextItem;

    /**
     * Check if this item is selected
     */
    public boolean mSelected;

    public IAndroidFilter getFilter() {
        return mFilter;
    }

    public void setFilter(IAndroidFilter filter) {
        this.mFilter = filter;
    }

    public int getmTime() {
        return mTime;
    }

    public void setmTime(int time) {
        this.mTime = time;
    }

    public PhotoItem(long id, String filename, String filePath, String thumbpath) {
        mFileName = filename;
        mPath = filePath;
        mId = id;
        mThumbnailUri = thumbpath;
        // -1 marks that no time has been set for this photo.
        mTime = -1;

        // The working path starts as the original. ProcessImage deletes the working file only when
        // it differs from mPath, so the original is never removed.
        mTempPath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileName);
        dest.writeString(mPath);
        dest.writeLong(mId);
        dest.writeString(mThumbnailUri);
        dest.writeInt(mTime);
        // The filter is written as an enum name. A filter the factory does not know becomes
        // UNKNOWN and reads back as null.
        dest.writeString(FilterFactory.getFilterID(mFilter).toString());
        dest.writeString(mTempPath);
    }

    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };

    /**
     * The reads must follow the same order and types as writeToParcel. mTextItem and mSelected are
     * not written, so they come back null and false.
     */
    private PhotoItem(Parcel in) {
        this.mFileName = in.readString();
        this.mPath = in.readString();
        this.mId = in.readLong();
        this.mThumbnailUri = in.readString();
        this.mTime = in.readInt();

        // valueOf throws IllegalArgumentException for a name that is not a TYPE constant.
        FilterFactory.TYPE type = FilterFactory.TYPE.valueOf(in.readString());
        mFilter = FilterFactory.getFilter(type);

        this.mTempPath = in.readString();
    }

}
