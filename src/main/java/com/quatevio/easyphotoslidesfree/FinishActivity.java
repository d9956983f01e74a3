/*
 * The last screen after a video is built. It shows the first photo as a preview and lets the user
 * play, share, save under a chosen name, open settings or go back. The caller passes the video
 * path in "PATH" and the photo list in "LIST". mFilePath is shared by play, share and save, and
 * save points it at the renamed file so later play or share use the new location. The result is
 * RESULT_CANCELED by default, from home and from a tap on the preview, and FINISH_CAPTURE from
 * captureClick.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatevio.easyphotoslidesfree.Engine.GalleryScanCameraNotifier;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FinishActivity extends Activity {	
	
	String mFilePath;
	
	ArrayList<PhotoItem> mPhotos;
	
	ImageView mPreview;
	
	/**
	 * A custom result code that lets the caller tell a capture request apart from RESULT_OK (-1)
	 * and RESULT_CANCELED (0).
	 */
	public final static int FINISH_CAPTURE = 10001;
	
	ImageView mPlay;

	public FinishActivity() {
		super();
	}
	
	public void shareClick(View v) {
		try {
			// The file is scanned first so the share Intent can carry the content Uri passed to
			// onScanCompleted. Any exception on either side is swallowed, so a failure simply
			// shows no chooser.
			new GalleryScanCameraNotifier(this, mFilePath, null, new GalleryScanCameraNotifier.Updater() {
				@Override
				public void onScanCompleted(Uri contentUri) {
					try {
						Intent share = new Intent();
						// Lets the app picked in the chooser read the content Uri.
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						share.setAction(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
						share.putExtra(Intent.EXTRA_TEXT, "Video was created using " + getString(R.string.app_name));
						share.setType("video/*");
						share.putExtra(Intent.EXTRA_STREAM, contentUri);
						startActivity(Intent.createChooser(share, "Share via"));
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {}
	}
	
	public void helpClick(View v) {
		
	}
	
	public void homeClick(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void settingsClick(View v) {
		Intent prefs = new Intent(this, FotoSlidesPrefs.class);
		startActivity(prefs);
	}
	
	public void playbackClick(View v) {
		// Routes through mPlay's listener so both entry points open the same viewer. mPlay is set
		// in onCreate.
		mPlay.performClick();
	}
	
	public void captureClick(View v) {
		setResult(FINISH_CAPTURE);
		finish();
	}
	
	void showOkDialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
	}
	
	public void saveClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText mFileName = new EditText(this);
		mFileName.setHint("e.g. John's Birthday Party");
		builder.setTitle("Please type a name for the video");
		builder.setView(mFileName);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					String fileName = mFileName.getText().toString();
					// Only an empty name is rejected. A name of spaces passes, and "Party" becomes
					// Movies/Party.mp4.
					if (fileName.equals("")) {
						showOkDialog("Failed to save video");
					} else {
						File f = new File(mFilePath);
						File videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
						File videoFile = new File(videoDir, fileName + ".mp4");
						
						// Another video already saved under the same name in Movies is replaced.
						if (videoFile.exists() && !videoFile.equals(f)) {
							videoFile.delete();
						}
						// A rename that fails (e.g. a name with a folder in it) is reported as a failure.
						if (!f.renameTo(videoFile)) throw new IOException("rename failed");
						showOkDialog("Video saved to " + videoFile.getAbsolutePath());
						// mFilePath changes only after the rename succeeds, so a failed save
						// leaves play and share pointing at the old file.
						mFilePath = videoFile.getAbsolutePath();
					}
				} catch (Exception e) {
					// Also catches the IOException thrown above when the rename fails.
					showOkDialog("Failed to save video");
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.finish_activity_layout);
		
		Bundle b = getIntent().getExtras();
		
		setResult(RESULT_CANCELED);
		
		mFilePath = b.getString("PATH");
		mPhotos = (ArrayList<PhotoItem>)b.get("LIST");
		
		mPreview = (ImageView)findViewById(R.id.video_preview);
		// With an empty list the preview stays without an image. The first photo's mTempPath is
		// parsed as a Uri for display.
		if (mPhotos.size() > 0) {
			mPreview.setImageURI(Uri.parse(mPhotos.get(0).mTempPath));
		}

		// Tapping the preview leaves with a cancel result, the same as homeClick.
		mPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		mPlay = (ImageView)findViewById(R.id.play);
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// mFilePath is read at tap time, so after a save the viewer opens the renamed
				// file.
				intent.setDataAndType(Uri.fromFile(new File(mFilePath)), "video/*");
				startActivity(intent);
			}
		});
	}
}
