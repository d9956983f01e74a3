/*
 * Shows a list of image filters for one photo and reports the user's choice back to the caller.
 * The photo arrives as a PhotoItem in the "thumbpath" extra, and the caller must supply it.
 * onCreate builds mFilters before initWidgets because the adapter is created from that list.
 * Tapping a filter opens a menu from the filter_menu array. Entry 0 returns the filter ID and the
 * photo's mId, entry 1 adds "ALL"=true to the same data, and entry 2 cancels. Every choice then
 * finishes the activity.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quatevio.easyphotoslidesfree.Adapters.FilterItemAdapter;
import com.quatevio.easyphotoslidesfree.Engine.FilterFactory;
import com.quatevio.easyphotoslidesfree.Engine.FilterItem;
import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.obmebex.imaging.cuttingroom.filters.BigBrotherFilter;
import com.obmebex.imaging.cuttingroom.filters.BlackWhiteFilter;
import com.obmebex.imaging.cuttingroom.filters.EdgeFilter;
import com.obmebex.imaging.cuttingroom.filters.InvertFilter;
import com.obmebex.imaging.cuttingroom.filters.MonitorFilter;
import com.obmebex.imaging.cuttingroom.filters.NeonFilter;
import com.obmebex.imaging.cuttingroom.filters.PixelateFilter;

import java.util.ArrayList;

public class FiltersScreenActivity extends Activity{

	ListView mFiltersListView;
	
	ArrayList<FilterItem> mFilters;
	
	FilterItemAdapter mAdapter;
	
	Bitmap sourceBitmap;
	
	PhotoItem sourcePhoto;
	
	void initWidgets() {
		sourceBitmap = GalleryPhotoProvider.loadThumbnailImage(sourcePhoto);
		mFiltersListView = (ListView)findViewById(R.id.filterslist);
		mAdapter = new FilterItemAdapter(this, R.layout.filter_item_layout, mFilters, sourcePhoto);
		mFiltersListView.setAdapter(mAdapter);
		mFiltersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				FilterItemAdapter adapter = (FilterItemAdapter)arg0.getAdapter();
				// arg2 is the tapped row's position, and getItem maps it back to the FilterItem at
				// that index of mFilters.
				final FilterItem item = adapter.getItem(arg2);
				if (item != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FiltersScreenActivity.this);
					builder.setItems(R.array.filter_menu, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the index of the tapped menu entry. Any index not listed
							// keeps the result already set, which is RESULT_CANCELED from
							// onCreate, and still reaches finish.
							switch (which) {
							case 0:
								Intent data = new Intent();
								// An ID from FilterFactory goes into the Intent rather than the
								// filter object, together with the photo's mId.
								data.putExtra("FILTER", FilterFactory.getFilterID(item.mFilter));
								data.putExtra("ITEM", sourcePhoto.mId);
								setResult(RESULT_OK, data);
								break;
								
							case 1:
								// All switch cases share one scope, so this reassigns the data
								// variable declared in case 0 instead of declaring a new one.
								data = new Intent();
								data.putExtra("ALL", true);
								data.putExtra("FILTER", FilterFactory.getFilterID(item.mFilter));
								data.putExtra("ITEM", sourcePhoto.mId);
								setResult(RESULT_OK, data);
								break;
								
							case 2:
								setResult(RESULT_CANCELED);
								break;
							}
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
	}
	
	/**
	 * List order decides row order, so position 0 is the Big brother filter and position 6 is the
	 * Pixelate filter.
	 */
	void initFilters() {
		mFilters = new ArrayList<FilterItem>();
		mFilters.add(FilterItem.create(new BigBrotherFilter(), "Big brother filter"));
		mFilters.add(FilterItem.create(new BlackWhiteFilter(), "Blackwhite filter"));
		mFilters.add(FilterItem.create(new EdgeFilter(), "Edge filter"));
		mFilters.add(FilterItem.create(new InvertFilter(), "Invert filter"));
		mFilters.add(FilterItem.create(new MonitorFilter(), "Monitor filter"));
		mFilters.add(FilterItem.create(new NeonFilter(), "Neon filter"));
		mFilters.add(FilterItem.create(new PixelateFilter(), "Pixelate filter"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting the cancel result first means leaving by Back reports RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);	
		
		setContentView(R.layout.filters_screen_layout);
		
		sourcePhoto = (PhotoItem)getIntent().getExtras().get("thumbpath");
		initFilters();
		initWidgets();
	}
	
	/**
	 * Has the public void (View) signature that a layout's onClick attribute needs. It ends the
	 * screen with a cancel result.
	 */
	public void commandClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
