/*
 * Lets the user choose how long one photo stays on screen by using a seek bar, and returns that
 * time for this photo or for all photos. Seek bar progress is zero-based and the time is progress
 * plus one, so progress 0 means 1. An item with time t is therefore opened at progress t-1, and
 * the returned TIME is read back from the bar.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;

public class TimePreviewActivity extends Activity {
	ImageView mImage;
	TextView mTime;
	SeekBar mSeekTime;
	PhotoItem mItem;

	void initWidgets() {
		mImage = (ImageView) findViewById(R.id.image);
		mTime = (TextView) findViewById(R.id.time_value);
		mSeekTime = (SeekBar) findViewById(R.id.seek_time);
		mSeekTime.setOnSeekBarChangeListener(mSeekChange);
	}
	
	SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
						
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Only user drags update the label here. The initial progress set in onCreate has
				// its label written directly there.
				mTime.setText(Integer.toString(progress+1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_screen_layout);
		initWidgets();

		mItem = (PhotoItem) getIntent().getExtras().get( "ITEM");
		Bitmap b = GalleryPhotoProvider.loadBitmap(mItem);
		mImage.setImageBitmap(b);
		mTime.setText(Integer.toString(mItem.getmTime()));
		// A stored time of 5, for example, gives progress 4, which the label shows as 5.
		mSeekTime.setProgress(mItem.getmTime()-1);
	}

	void finishOk(boolean all) {
		Intent data = new Intent();
		Bundle b = new Bundle();
		// ALL is added only when requested, so its absence means the time applies to this photo
		// only.
		if (all)
			b.putBoolean("ALL", true);
		b.putLong("ITEM", mItem.mId);
		// Adds the same 1 that the label adds, so the returned time matches what was shown.
		b.putInt("TIME", mSeekTime.getProgress() + 1);
		data.putExtras(b);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	public void commandClick(View v) {
		switch (v.getId()) {
		case R.id.apply:
			finishOk(false);
			break;
		case R.id.applyall:
			finishOk(true);
			break;
		case R.id.cancel:
			// Finishing without setResult gives the caller RESULT_CANCELED with no data.
			finish();
			break;

		default:
			break;
		}
	}
}
