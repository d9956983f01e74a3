/*
 * Lets the user pick photos from a grid of the device gallery into a horizontal strip of chosen
 * photos, then hands the chosen list back to the caller. Tapping a grid cell appends that photo to
 * mSelectedPhotos, and tapping a strip item removes it. Both listeners change the list that backs
 * mSelectedAdapter, so each one calls notifyDataSetChanged to redraw the strip. Done returns the
 * list under "PICTURES" with RESULT_OK, and Cancel returns RESULT_CANCELED with no data.
 */
package com.quatevio.easyphotoslidesfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.quatevio.easyphotoslidesfree.Adapters.PhotoListAdapter;
import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.views.HorizontialListView;

import java.util.ArrayList;

public class CameraRollActivity extends BasicActivity {
	
	GalleryPhotoProvider mProvider;
	
	GridView mGallery;
	
	PhotoListAdapter mAdapter;
	
	ArrayList<PhotoItem> mPhotos;
	
	HorizontialListView mSelectedGallery;
	
	PhotoListAdapter mSelectedAdapter;
	
	ArrayList<PhotoItem> mSelectedPhotos;
	
	Button mDone, mCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.camera_roll_layout);
		
		// initWidgets looks up views by id, so it has to run after setContentView has inflated the
		// layout.
		initWidgets();
		
	}

	/**
	 * ArrayList.remove(Object) matches by equals and drops only the first match, so a photo that
	 * was added twice needs two taps to clear.
	 */
	AdapterView.OnItemClickListener mSelectedItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			PhotoListAdapter adapter = (PhotoListAdapter)arg0.getAdapter();
			PhotoItem ite = adapter.getItem(arg2);
			if (ite != null) {
				mSelectedPhotos.remove(ite);
			}
			mSelectedAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * The add does not check for duplicates, so tapping the same grid photo twice puts it in the
	 * strip twice.
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			PhotoListAdapter adapter = (PhotoListAdapter)arg0.getAdapter();
			PhotoItem ite = adapter.getItem(arg2);
			if (ite != null) {
				mSelectedPhotos.add(ite);
			}
			mSelectedAdapter.notifyDataSetChanged();
		}
	};
	
	View.OnClickListener mDoneClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// An ArrayList goes through the Serializable overload of putExtra, so the caller reads
			// it back from the "PICTURES" extra as a serialized list.
			data.putExtra("PICTURES", mSelectedPhotos);
			setResult(RESULT_OK, data);
			finish();
		}
	};
	
	View.OnClickListener mCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};
	
	private void initWidgets() {
		mGallery = (GridView)findViewById(R.id.all_gallery);
		mProvider = new GalleryPhotoProvider(this);
		mPhotos = mProvider.getPhotoList();
		mAdapter =  new PhotoListAdapter(this, R.layout.gridview_item_layout, mPhotos);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(mItemClickListener);
		
		mSelectedGallery = (HorizontialListView)findViewById(R.id.selected_images);
		// The adapter keeps this same list instance, so the listeners' add and remove calls show
		// up in the strip once notified.
		mSelectedPhotos = new ArrayList<PhotoItem>();
		mSelectedAdapter = new PhotoListAdapter(this, R.layout.gridview_item_layout, mSelectedPhotos);
		mSelectedGallery.setAdapter(mSelectedAdapter);
		mSelectedGallery.setOnItemClickListener(mSelectedItemClickListener);
		
		mDone = (Button)findViewById(R.id.button_done);
		mDone.setOnClickListener(mDoneClick);
		
		mCancel = (Button)findViewById(R.id.button_cancel);
		mCancel.setOnClickListener(mCancelClick);
	}
}
