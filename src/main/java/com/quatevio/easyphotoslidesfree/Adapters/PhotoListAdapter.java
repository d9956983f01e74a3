/*
 * Shows photo thumbnails and hands each row's image view to an ImageLoader, which fills it for
 * that row's photo. A ViewHolder stored as the row's tag keeps the image view, so recycled rows
 * reuse it without another lookup. Before each load, the image view is tagged with the photo id.
 * The context is cast to Activity for every load, so the adapter must be built with an Activity.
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

import java.util.ArrayList;

public class PhotoListAdapter extends ArrayAdapter<PhotoItem> {

	Context mContext;
	ImageLoader mLoader;
	LayoutInflater mInflater;
	int mLayout;
	/**
	 * Full-size flag. It is false when the three-argument constructor is used. The flag is passed
	 * to the loader and copied into each holder.
	 */
	boolean mShowFull;

	public PhotoListAdapter(Context context, int textViewResourceId, ArrayList<PhotoItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mLayout = textViewResourceId;
		mShowFull = false;
		// One loader serves every row of this adapter, built with the same full-size flag that the
		// holders record.
		mLoader = new ImageLoader(mContext, 60, mShowFull);
		mInflater = LayoutInflater.from(context);
	}

	public PhotoListAdapter(Context context, int textViewResourceId, ArrayList<PhotoItem> objects, boolean fullsize) {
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
			// The holder's item is overwritten below for every non-null item, so this first
			// assignment only lasts when the item is null.
			holder.item = item;
			holder.image = (ImageView) v.findViewById(R.id.photo_item_thumb);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if (item != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.photo_item_thumb);
			// Selection state is applied on every call, because a recycled view may still carry
			// another photo's state.
			iv.setSelected(item.mSelected);
			holder.item = item;
			holder.thumb = mShowFull;
			// Tagging with the photo id just before the load request makes the view's tag name the
			// photo it should now show.
			holder.image.setTag(item.mId);
			mLoader.DisplayImage(item, (Activity) mContext, holder.image);
		}

		return v;
	}
}
