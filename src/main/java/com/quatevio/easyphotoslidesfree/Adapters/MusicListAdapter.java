/*
 * Lists music tracks by file name, artist and title, and highlights at most one row, chosen
 * through setSelectedItem. The selection is stored as a position, not a track, so it marks
 * whatever item sits at that position when the list is drawn.
 */
package com.quatevio.easyphotoslidesfree.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatevio.easyphotoslidesfree.Engine.MusicItem;
import com.quatevio.easyphotoslidesfree.R;

import java.util.ArrayList;

public class MusicListAdapter extends ArrayAdapter<MusicItem> {
	LayoutInflater mInflater;
	int mLayout;

	/**
	 * Position of the highlighted row. The constructor sets it to -1, which matches no position,
	 * so nothing starts highlighted.
	 */
	int selectedItem;

	public void setSelectedItem(int index) {
		selectedItem = index;
		// Invalidating redraws every visible row, so the old highlight is cleared and the new one
		// is drawn.
		notifyDataSetInvalidated();
	}

	public MusicListAdapter(Context context, int textViewResourceId, ArrayList<MusicItem> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		this.mLayout = textViewResourceId;
		selectedItem = -1;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(mLayout, null);
		}

		MusicItem item = getItem(position);
		if (item != null) {
			// Resource 0 removes the background. Recycled rows need this so a view that was once
			// highlighted does not keep the gradient.
			v.setBackgroundResource((selectedItem != position) ? 0 : R.drawable.company_name_gradient);
			TextView fileName = (TextView) v.findViewById(R.id.music_item_filename);
			setTextViewText(fileName, item.mFileName);

			TextView artist = (TextView) v.findViewById(R.id.music_item_artist);
			setTextViewText(artist, item.mArtist);

			TextView title = (TextView) v.findViewById(R.id.music_item_title);
			setTextViewText(title, item.mTitle);

		}
		return v;
	}

	/**
	 * Skips a text view the layout does not contain, instead of failing.
	 */
	void setTextViewText(TextView t, String text) {
		if (t != null)
			t.setText(text);
	}
}
