/*
 * Shows the photos chosen for the slideshow, each drawn with its display time and its selection
 * state, and loads the images through an ImageLoader. It uses the same holder and id-tag pattern
 * as the plain photo list. The layout's thumbnail view must be a MyImageView, because it is cast
 * to one. clearCache lets the owner empty the loader's cache.
 */
package com.quatevio.easyphotoslidesfree.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.Engine.ImageLoader;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.Engine.ViewHolder;
import com.quatevio.easyphotoslidesfree.R;
import com.quatevio.easyphotoslidesfree.views.MyImageView;

import java.util.ArrayList;

public class SelectedPhotoListAdapter extends ArrayAdapter<PhotoItem> {

	Context mContext;
	ImageLoader mLoader;
	LayoutInflater mInflater;
	int mLayout;
	boolean mShowFull;

	public SelectedPhotoListAdapter(Context context, int textViewResourceId, ArrayList<PhotoItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mLayout = textViewResourceId;
		mShowFull = false;
		mLoader = new ImageLoader(mContext, 60, mShowFull);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Forwards to the loader; the adapter keeps no cache of its own.
	 */
	public void clearCache() {
		mLoader.clearCache();
	}

	public SelectedPhotoListAdapter(Context context, int textViewResourceId, ArrayList<PhotoItem> objects,
			boolean fullsize) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mLayout = textViewResourceId;
		mShowFull = fullsize;
		mLoader = new ImageLoader(mContext, 60, mShowFull);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		PhotoItem item = getItem(position);

		ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.item = item;
			holder.image = (ImageView) v.findViewById(R.id.photo_item_thumb);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (item != null) {
			// This cast throws ClassCastException if the layout's thumbnail view is not a
			// MyImageView.
			MyImageView iv = (MyImageView) v.findViewById(R.id.photo_item_thumb);
			// The time is read from the item on every call, so a recycled view shows the current
			// photo's time rather than the previous one's.
			iv.setTime(item.getmTime());
			iv.setSelected(item.mSelected);
			holder.item = item;
			holder.thumb = mShowFull;
			holder.image.setTag(item.mId);
			// The context is cast to Activity here, so the adapter must be constructed with an
			// Activity or this line throws.
			mLoader.DisplayImage(item, (Activity) mContext, holder.image);
		}

		return v;
	}
}
