package com.quatevio.easyphotoslidesfree.Engine;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Lists audio files from the external MediaStore.
 */
public class GalleryMusicProvider {

    /**
     * Hold context
     */
    static Activity mContext;

    /**
     * Store all external audio files
     */
    ArrayList<MusicItem> mItems;

    /**
     * The context is kept in a static field, so each new provider replaces the activity used by
     * all instances.
     */
    public GalleryMusicProvider(Activity context) {
        mContext = context;
    }

    /**
     * Get all external audio files from phone
     * 
     * @return all external audio files list
     */
    public ArrayList<MusicItem> getMusicList() {

        // Each call builds a new list.
        mItems = new ArrayList<MusicItem>();

        // Columns to read from the phone's audio library
        String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE };

        // Define the Cursor to obtain the list of audio files
        Cursor cursor = mContext.managedQuery(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                null, null, null);
        // Return an empty list if the cursor is null
        if (cursor != null) {
            // Keep looping until there are no more audio files to read from
            while (cursor.moveToNext()) {
                /**
                 * Get all the information out of the cursor as the cursor is already in the correct position, thanks
                 * to .moveToNext ()
                 */
                long duration = cursor.getLong(1);

                // Column indexes follow the order of proj: 0 _ID (unread), 1 DURATION, 2 SIZE, 3
                // DISPLAY_NAME, 4 DATA, 5 ARTIST, 6 TITLE. Reordering proj means updating these
                // indexes.
                long size = cursor.getLong(2);

                String displayname = cursor.getString(3);

                String data = cursor.getString(4);

                String artist = cursor.getString(5);

                String title = cursor.getString(6);

                MusicItem item = new MusicItem(data, displayname, title, artist, size, duration);

                mItems.add(item);

            }
        }

        // Empty when the query gives no cursor. The cursor comes from managedQuery, so the
        // activity manages its lifecycle.
        return mItems;
    }
}
