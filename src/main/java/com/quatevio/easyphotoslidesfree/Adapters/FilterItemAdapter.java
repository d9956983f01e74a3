/*
 * Fills a list of filter choices, where each row shows the source photo's thumbnail run through
 * that row's filter, plus the filter's title. Each row reloads the thumbnail and filters a fresh
 * copy of it, so no row's output feeds into another row.
 */
package com.quatevio.easyphotoslidesfree.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevio.easyphotoslidesfree.Engine.FilterItem;
import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.R;
import com.obmebex.imaging.cuttingroom.core.AndroidImage;

import java.util.List;

public class FilterItemAdapter extends ArrayAdapter<FilterItem> {
	/**
	 * The photo that every row previews. It is set once in the constructor.
	 */
	PhotoItem mSourcePhoto;
	LayoutInflater mInflater;
	int mLayout;
	Context mContext;

	public FilterItemAdapter(Context context, int textViewResourceId, List<FilterItem> objects, PhotoItem sourcePhoto) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.mLayout = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		mSourcePhoto = sourcePhoto;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// A row is inflated only when no recycled view is offered. A recycled row has its
			// image and title overwritten below.
			v = mInflater.inflate(mLayout, null);
		}

		FilterItem item = getItem(position);
		if (item != null) {
			Bitmap thumb = GalleryPhotoProvider.loadThumbnailImage(mSourcePhoto);
			
			// The filter works on a mutable RGB_565 copy, so the loaded thumbnail bitmap itself is
			// left as it was.
			AndroidImage img=new AndroidImage(thumb.copy(Bitmap.Config.RGB_565, true));
			ImageView iv = (ImageView) v.findViewById(R.id.filter_item_preview);
			// The row shows the filter's processed output, not the raw thumbnail.
			iv.setImageBitmap(item.mFilter.process(img).getImage());
			
			TextView title = (TextView) v.findViewById(R.id.filter_item_title);
			title.setText(item.mFilterTitle);

		}

		return v;
	}
}
