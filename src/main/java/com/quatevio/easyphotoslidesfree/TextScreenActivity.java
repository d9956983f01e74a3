/*
 * Lets the user place caption text over one photo and sends the caption back to the caller, either
 * for that photo alone or, with the ALL extra, for all photos. The photo arrives as the ITEM
 * extra. The caption is edited through dialogs for text, size and colour, and each dialog writes
 * into the TextItem held by the TextImageView and posts a redraw. On apply, the result carries the
 * view's final TextItem and the photo id. Cancel returns RESULT_CANCELED with no data.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.Engine.TextItem;
import com.quatevio.easyphotoslidesfree.views.ColorPickerDialog;
import com.quatevio.easyphotoslidesfree.views.TextImageView;

public class TextScreenActivity extends Activity {
	PhotoItem mItem;
	TextImageView mTextImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_screen_layout);

		mTextImageView = (TextImageView) findViewById(R.id.image);
		// The asset manager is given to the typeface factory before the caption is created and
		// drawn, so that typeface lookups through the factory have assets to load from.
		TypeFaceFactory.setAssets(getAssets());
		mTextImageView.setTextItem(TextItem.create("FotoSlides", 0, 0, null, Color.WHITE, 25));
		// Throws if the activity was started without extras. The displayed image comes from the
		// photo's temp path, not its original.
		mItem = (PhotoItem) getIntent().getExtras().get("ITEM");

		mTextImageView.setImageBitmap(GalleryPhotoProvider.loadBitmap(mItem.mTempPath));
	}

	void showSelectSizeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		View createGroup = LayoutInflater.from(TextScreenActivity.this).inflate(R.layout.text_size_dialog, null);
		alert.setView(createGroup);
		final EditText fontSize = (EditText) createGroup.findViewById(R.id.editText1);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The value starts at the current size, so any entry that fails to parse leaves
				// the size unchanged; for example, an empty field or "abc" keeps 25 for the
				// starting caption.
				Integer newTextSize = mTextImageView.getTextItem().mSize;
				try {
					newTextSize = Integer.parseInt(fontSize.getText().toString());
				} catch (Exception e) {
				}
				mTextImageView.getTextItem().mSize = newTextSize;
				mTextImageView.setTextItem(mTextImageView.getTextItem());
				mTextImageView.postInvalidate();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The field is filled with the current size before the dialog shows, for example 25 for
		// the initial caption.
		fontSize.setText(Integer.toString(mTextImageView.getTextItem().mSize));
		alert.create().show();

	}

	public void commandClick(View v) {
		switch (v.getId()) {
		case R.id.apply: {
			Intent i = new Intent();
			// TEXT carries the view's final text item, not the one being edited.
			i.putExtra("TEXT", mTextImageView.getFinalTextItem());
			i.putExtra("ITEM", mItem.mId);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
			break;
		case R.id.applyall: {
			Intent i = new Intent();
			// ALL is the only difference from apply: it asks the caller to use this caption for
			// every photo.
			i.putExtra("ALL", true);
			i.putExtra("ITEM", mItem.mId);
			i.putExtra("TEXT", mTextImageView.getFinalTextItem());
			setResult(Activity.RESULT_OK, i);
			finish();
		}
			break;
		case R.id.cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.text:
			showEditTextDialog();
			break;
		case R.id.fontSize:
			showSelectSizeDialog();
			break;
		case R.id.fontColor:
			new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
				public void colorChanged(int color) {
					mTextImageView.getTextItem().mColor = color;
					mTextImageView.setTextItem(mTextImageView.getTextItem());
					mTextImageView.postInvalidate();
				}
			}, mTextImageView.getTextItem().mColor).show();
			break;

		default:
			break;
		}
	}

	void showEditTextDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Enter text:");

		final EditText medittext = new EditText(this);
		medittext.setText(mTextImageView.getTextItem().mString);
		alert.setView(medittext);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the string is changed here, and then a redraw is posted; the item is not
				// set on the view again.
				mTextImageView.getTextItem().mString = medittext.getText().toString();
				mTextImageView.postInvalidate();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		alert.create().show();

	}

}
