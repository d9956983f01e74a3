package com.quatevio.easyphotoslidesfree.Engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio track that can be played and mixed into the video. It is returned to the main screen
 * as the "MUSIC" extra, hence Parcelable.
 */
public class MusicItem implements Parcelable {

    /**
     * File path of the track, used as the player's data source
     */
    public String mUri;

    /**
     * File name shown in the list
     */
    public String mFileName;

    /**
     * Track title
     */
    public String mTitle;

    /**
     * Track artist
     */
    public String mArtist;

    /**
     * File size in bytes
     */
    public long mSize;

    /**
     * Duration in milliseconds, 0 when unknown
     */
    public long mDuration;

    public MusicItem(String uri, String fileName, String title, String artist, long size, long duration) {
        mUri = uri;
        mFileName = fileName;
        mTitle = title;
        mArtist = artist;
        mSize = size;
        mDuration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeString(mFileName);
        dest.writeString(mTitle);
        dest.writeString(mArtist);
        dest.writeLong(mSize);
        dest.writeLong(mDuration);
    }

    public static final Parcelable.Creator<MusicItem> CREATOR = new Parcelable.Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    private MusicItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
    }
}
