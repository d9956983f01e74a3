/*
 * Runs the main editing screen of a photo slideshow. Photos chosen on a camera-roll screen or shot
 * with the camera app are appended to mPhotos and shown in a horizontal strip, and the selection
 * mode (single, multiple, all) decides which of them are copied into mSelectedPhotos and shown
 * full-size in a Gallery. Tapping a full-size photo reveals a command bar whose buttons open
 * filter, text and time screens; their results return through onActivityResult and are applied as
 * CommandsManager commands, with rendering done on worker threads and UI refresh posted back
 * through mHandler. Start hands mPhotos and the music item to a VideoProcessor and then opens
 * FinishActivity with the output path.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quatevio.easyphotoslidesfree.Adapters.PhotoListAdapter;
import com.quatevio.easyphotoslidesfree.Adapters.SelectedPhotoListAdapter;
import com.quatevio.easyphotoslidesfree.CommandPattern.CommandApplyFilter;
import com.quatevio.easyphotoslidesfree.CommandPattern.CommandApplyText;
import com.quatevio.easyphotoslidesfree.CommandPattern.CommandApplyTime;
import com.quatevio.easyphotoslidesfree.CommandPattern.CommandsManager;
import com.quatevio.easyphotoslidesfree.Engine.FilterFactory;
import com.quatevio.easyphotoslidesfree.Engine.GalleryPhotoProvider;
import com.quatevio.easyphotoslidesfree.Engine.GalleryScanCameraNotifier;
import com.quatevio.easyphotoslidesfree.Engine.Helper;
import com.quatevio.easyphotoslidesfree.Engine.MusicItem;
import com.quatevio.easyphotoslidesfree.Engine.PhotoItem;
import com.quatevio.easyphotoslidesfree.Engine.ProcessImage;
import com.quatevio.easyphotoslidesfree.Engine.TextItem;
import com.quatevio.easyphotoslidesfree.Engine.Utils;
import com.quatevio.easyphotoslidesfree.Engine.VideoProcessor;
import com.quatevio.easyphotoslidesfree.views.HorizontialListView;

import java.io.File;
import java.util.ArrayList;

public class MainScreenActivity extends BasicActivity {
	/**
	 * Dialog ids for showDialog and onCreateDialog. They share no namespace with the request codes
	 * below, so equal values such as 1 do not clash.
	 */
	static final int PROGRESS_DIALOG = 1;
	static final int CREATE_VIDEO_DIALOG = 2;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must
	 * stay distinct from the others.
	 */
	static final int CAMERA_ROLL_ACTIVITY = 0;
	static final int CAMERA_TAKE_ACTIVITY = 4;
	static final int TIME_PREVIEW_ACTIVITY = 1;
	static final int MUSIC_ACTIVITY = 2;
	static final int FINISH_ACTIVITY = 3;
	static final int FILTER_ACTIVITY = 5;
	static final int TEXT_ACTIVITY = 6;

	/**
	 * mMode starts at 0, which is MODE_SINGLE.
	 */
	static final int MODE_SINGLE = 0;
	static final int MODE_MULTIPLE = 1;
	static final int MODE_ALL = 2;
	/**
	 * Decides how mGalleryClick changes the selection; updateButtons mirrors it on the three
	 * toggle buttons.
	 */
	int mMode;

	/**
	 * Every photo added to the slideshow, in order. The same list object backs mAdapter and is
	 * handed to the video processor, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<PhotoItem> mPhotos;
	/**
	 * Backs mSelectedAdapter and holds the same PhotoItem objects as mPhotos, so an edit made
	 * through either list shows in both.
	 */
	ArrayList<PhotoItem> mSelectedPhotos;
	PhotoListAdapter mAdapter;
	SelectedPhotoListAdapter mSelectedAdapter;
	ImageView mShowGallery;
	ImageView mStart;
	ImageView mCamera;
	HorizontialListView mGallery;
	Gallery mSelectedGallery;
	MusicItem mMusicItem;
	/**
	 * Folder on external storage for camera shots. It stays null when storage is not mounted.
	 */
	String AppPath;
	TextView mSelectedIndex;
	LinearLayout mCommands;
	ToggleButton mSingle;
	ToggleButton mAll;
	ToggleButton mMultiple;
	VideoProcessor mProcessor;
	/**
	 * File the camera app is told to write to. It is read again when the CAMERA_TAKE_ACTIVITY
	 * result arrives.
	 */
	File  CameraOutFile;

	View.OnClickListener mShowGalleryClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent CameraRoll = new Intent(MainScreenActivity.this,
					CameraRollActivity.class);
			startActivityForResult(CameraRoll, CAMERA_ROLL_ACTIVITY);
		}
	};

	View.OnClickListener mStartClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The progress dialog is shown before the processor starts, and the same dialog id is
			// passed to execute.
			showDialog(CREATE_VIDEO_DIALOG);
			mProcessor = new VideoProcessor();
			
			mProcessor.setParent(MainScreenActivity.this);
			mProcessor.setCallback(new VideoProcessor.Callback() {
				@Override
				public void onFinish(String outFile) {
					Intent finishActivity = new Intent(MainScreenActivity.this, FinishActivity.class);
					finishActivity.putExtra("PATH", outFile);
					// The whole photo list goes along as a serializable extra, so PhotoItem must
					// be serializable for this intent to be sent.
					finishActivity.putExtra("LIST", mPhotos);
					startActivityForResult(finishActivity, FINISH_ACTIVITY);
				}
			});
			
			// The output size is fixed at 640 by 480 and passed to execute with the movies folder
			// from Helper.
			int width, height;
			width = 640;
			height = 480;
			
			mProcessor.execute(mPhotos, mMusicItem, CREATE_VIDEO_DIALOG, Helper.getMoviesDir(), width, height);
			
		}
	};
	
	
	View.OnClickListener mCameraClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startCameraIntent();
		}
	};
	
	/**
	 * Probes camera0.jpg, camera1.jpg and so on inside AppPath until a name is free. For example,
	 * with camera0 and camera1 present, the loop checks both, then stops on camera2.jpg with i at
	 * 3. It relies on onCreate having set AppPath.
	 */
	void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		int i = 0;
		do {
			CameraOutFile = new File(AppPath  + "/camera" + i + ".jpg");
			i += 1;
		}while (CameraOutFile.exists());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CameraOutFile));
		startActivityForResult(intent, CAMERA_TAKE_ACTIVITY);
	}

	AdapterView.OnItemSelectedListener mSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long arg3) {
			// Position is zero-based, so the third of five items reads "3/5".
			mSelectedIndex.setText(String.format("%d/%d", position + 1,
					parent.getCount()));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			mSelectedIndex.setText("0/0");
		}
	};

	AdapterView.OnItemClickListener mSelectedGalleryClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Only reveals the command bar. A null item leaves it hidden.
			SelectedPhotoListAdapter adapter = (SelectedPhotoListAdapter) parent
					.getAdapter();
			PhotoItem item = adapter.getItem(position);
			if (item == null) {
				return;
			}
			mCommands.setVisibility(View.VISIBLE);
		}
	};

	AdapterView.OnItemClickListener mGalleryClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1,
				int position, long arg3) {
			PhotoListAdapter adapter = (PhotoListAdapter) parent.getAdapter();
			PhotoItem item = adapter.getItem(position);
			if (item != null) {
				// MODE_SINGLE replaces the selection with just this photo and clears every other
				// photo's flag. MODE_MULTIPLE toggles it. MODE_ALL has no case, so a tap in that
				// mode changes nothing but still refreshes both adapters.
				switch (mMode) {
				case MODE_SINGLE:
					mSelectedPhotos.clear();
					mSelectedPhotos.add(item);

					for (PhotoItem i : mPhotos) {
						i.mSelected = false;
					}

					item.mSelected = true;
					break;
				case MODE_MULTIPLE:
					// indexOf uses equals. A photo not yet selected is added, and tapping an
					// already selected one removes it again.
					if (mSelectedPhotos.indexOf(item) == -1) {
						mSelectedPhotos.add(item);
						item.mSelected = true;
					} else {
						item.mSelected = false;
						mSelectedPhotos.remove(item);
					}
					
					// When the full-size gallery reports no selected position, the counter is
					// reset to 0/0 here.
					if (mSelectedGallery.getSelectedItemPosition() == -1) {
						mSelectedIndex.setText("0/0");
					}
					break;
				}
			}

			// Both adapters are refreshed because the selection list and the per-photo flags may
			// both have changed.
			mSelectedAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Must run after setContentView. It also creates both photo lists and their adapters, so every
	 * handler that touches them depends on this having run.
	 */
	void initWidgets() {
		mStart = (ImageView) findViewById(R.id.button_start);
		mStart.setOnClickListener(mStartClick);
		mShowGallery = (ImageView) findViewById(R.id.button_gallery);
		mShowGallery.setOnClickListener(mShowGalleryClick);
		mGallery = (HorizontialListView) findViewById(R.id.gallery);
		mPhotos = new ArrayList<PhotoItem>();
		mAdapter = new PhotoListAdapter(this, R.layout.gridview_item_layout,
				mPhotos);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemClickListener(mGalleryClick);

		mSingle = (ToggleButton) findViewById(R.id.single);
		mSingle.setOnClickListener(mSingleClick);
		mMultiple = (ToggleButton) findViewById(R.id.multiple);
		mMultiple.setOnClickListener(mMultipleClick);
		mAll = (ToggleButton) findViewById(R.id.all);
		mAll.setOnClickListener(mAllClick);

		mSelectedGallery = (Gallery) findViewById(R.id.selected_images);
		mSelectedPhotos = new ArrayList<PhotoItem>();
		mSelectedAdapter = new SelectedPhotoListAdapter(this,
				R.layout.fullsize_item_layout, mSelectedPhotos, true);
		mSelectedGallery.setAdapter(mSelectedAdapter);

		mSelectedIndex = (TextView) findViewById(R.id.pictures_text);

		mSelectedGallery.setOnItemSelectedListener(mSelectedListener);
		mSelectedGallery.setOnItemClickListener(mSelectedGalleryClick);
		
		mCommands = (LinearLayout) findViewById(R.id.command_layout);
		mCamera = (ImageView) findViewById(R.id.button_camera);
		mCamera.setOnClickListener(mCameraClick);
	}

	/**
	 * Only hides the command bar. Because super is not called, Back never closes this screen.
	 */
	@Override
	public void onBackPressed() {
		mCommands.setVisibility(View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.main_screen_menu, menu);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.itemExit:
			// Ends the whole process rather than just finishing the activity.
			System.exit(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Deletes every direct entry of Helper.getParentDir() except .nomedia. This is the same
	 * directory passed to ProcessImage.process, so each launch starts with it emptied. File.delete
	 * leaves non-empty subfolders in place.
	 */
	void removeTemp() {
		File f = new File(Helper.getParentDir());
		if (f.exists()) {
			String children[] = f.list();
			for (String child : children) {
				if (!child.equals(".nomedia")) {
					new File(f, child).delete();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_screen_layout);
		// Runs before initWidgets, so the folder is emptied before any photo is loaded.
		removeTemp();
		initWidgets();

		AppPath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
			File path = new File(Environment.getExternalStorageDirectory(), "FotoSlides");
			if (!path.exists()) {
				// Creates only the last path segment; the result of mkdir is not checked.
				path.mkdir();
			}
			AppPath = path.getAbsolutePath();
		} else {
			// mHandler is set by a field initializer, which runs before onCreate, so it is usable
			// here. Posting shows the alert after onCreate returns; pressing OK exits the process.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainScreenActivity.this);
					builder.setMessage("Please insert sdcard");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									System.exit(0);
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
	}

	// The camera app can be open long enough for this screen to be rebuilt, so the file it
	// writes to is kept for the CAMERA_TAKE_ACTIVITY result.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CameraOutFile", CameraOutFile);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CameraOutFile = (File) savedInstanceState.getSerializable("CameraOutFile");
	}

	/**
	 * Created while the activity is constructed on the main thread, so every runnable posted to it
	 * runs on the UI thread.
	 */
	Handler mHandler = new Handler();

	/**
	 * Reads three extras: TEXT holds the TextItem, the mere presence of ALL picks every selected
	 * photo, and ITEM holds the id of a single photo. In single mode only the first photo in
	 * mPhotos whose mId matches is changed. Each command is added and executed at once so undo can
	 * reverse it, and rendering runs off the UI thread behind the progress dialog.
	 */
	void applyText(final Intent data) {
		showDialog(PROGRESS_DIALOG);
		Thread text = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle b = data.getExtras();
				TextItem titem = (TextItem) b.get("TEXT");
				boolean all = b.containsKey("ALL");
				long itemid = b.getLong("ITEM");
				if (all) {
					for (PhotoItem i : mSelectedPhotos) {
						CommandsManager.singleton.addCommand(
								new CommandApplyText(i, titem));
						CommandsManager.singleton.execLastCommand();
						ProcessImage.process(i, Helper.getParentDir());
					}
				} else {
					for (PhotoItem i : mPhotos) {
						if (i.mId == itemid) {
							CommandsManager.singleton.addCommand(
									new CommandApplyText(i, titem));
							CommandsManager.singleton.execLastCommand();
							ProcessImage.process(i, Helper.getParentDir());
							break;
						}
					}
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// dismissDialog throws when that dialog is not showing; the exception
							// is ignored so the refresh still runs.
							dismissDialog(PROGRESS_DIALOG);
						} catch (Exception e) {

						}
						// The cache is cleared before notifying, so the redraw does not reuse
						// images the adapter held before processing.
						mSelectedAdapter.clearCache();
						mSelectedAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		text.start();
	}

	/**
	 * Works like applyText, but with a FILTER extra of FilterFactory.TYPE. getFilter is called
	 * once for each photo, so each command gets the filter returned by its own call.
	 */
	void applyFilters(final Intent data) {
		showDialog(PROGRESS_DIALOG);
		Thread filter = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle b = data.getExtras();
				FilterFactory.TYPE filterType = (FilterFactory.TYPE) b.get("FILTER");
				boolean all = b.containsKey("ALL");
				long itemid = b.getLong("ITEM");
				if (all) {
					for (PhotoItem i : mSelectedPhotos) {
						CommandsManager.singleton.addCommand(
								new CommandApplyFilter(i, FilterFactory
										.getFilter(filterType)));
						CommandsManager.singleton.execLastCommand();
						ProcessImage.process(i, Helper.getParentDir());
					}
				} else {
					for (PhotoItem i : mPhotos) {
						if (i.mId == itemid) {
							CommandsManager.singleton.addCommand(
									new CommandApplyFilter(i, FilterFactory
											.getFilter(filterType)));
							CommandsManager.singleton.execLastCommand();
							ProcessImage.process(i, Helper.getParentDir());
							break;
						}
					}
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							dismissDialog(PROGRESS_DIALOG);
						} catch (Exception e) {

						}
						mSelectedAdapter.clearCache();
						mSelectedAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		filter.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The command bar is hidden for every returning result, whatever the request code.
		mCommands.setVisibility(View.GONE);
		switch (requestCode) {
		case FILTER_ACTIVITY:
			switch (resultCode) {
			case RESULT_OK:
				applyFilters(data);
				break;
			}
			// Runs whether the filter screen returned OK or was cancelled.
			updateButtons();
			break;
		case TEXT_ACTIVITY:
			switch (resultCode) {
			case RESULT_OK:
				applyText(data);
				break;
			}
			updateButtons();
			break;
		case CAMERA_ROLL_ACTIVITY:
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoItem> items = (ArrayList<PhotoItem>) data
						.getExtras().get("PICTURES");
				for (PhotoItem i : items) {
					// A time of -1 marks a photo with no duration, so it is given the default from
					// Utils.
					if (i.getmTime() == -1) {
						i.setmTime(Utils.getDefaultTime(MainScreenActivity.this));
					}
				}
				
				// When the strip was empty, the mode is reset to single before the new photos are
				// appended.
				if (mPhotos.size() == 0) {
					mMode = MODE_SINGLE;
					updateButtons();
				}
				
				// Appends rather than replaces, so repeated picks add to the slideshow.
				mPhotos.addAll(items);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case TIME_PREVIEW_ACTIVITY:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				boolean all = b.containsKey("ALL");
				// Only the duration changes, so no image is re-rendered and this runs on the UI
				// thread without a dialog.
				int time = b.getInt("TIME");
				long itemid = b.getLong("ITEM");
				
				if (all) {
					for (PhotoItem i : mSelectedPhotos) {
						CommandsManager.singleton.addCommand(
								new CommandApplyTime(i, time));
						CommandsManager.singleton.execLastCommand();
					}
				} else {
					for (PhotoItem i : mPhotos) {
						if (i.mId == itemid) {
							CommandsManager.singleton.addCommand(
									new CommandApplyTime(i, time));
							CommandsManager.singleton.execLastCommand();
							break;
						}
					}
				}
				
				mSelectedAdapter.notifyDataSetChanged();
			}
			break;
		case MUSIC_ACTIVITY:
			if (resultCode == RESULT_OK) {
				MusicItem item = (MusicItem)data.getExtras().get("MUSIC");
				// A null music extra keeps the previously chosen item.
				if (item != null) {
					mMusicItem = item;
				}
			}
			break;
		case FINISH_ACTIVITY:
			switch (resultCode) {
			// FINISH_CAPTURE from FinishActivity starts another camera capture.
			case FinishActivity.FINISH_CAPTURE:
				startCameraIntent();
				break;
			}
			break;
		case CAMERA_TAKE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// A new shot resets the mode to single before the photo is added.
				mMode = MODE_SINGLE;
				updateButtons();
				final ProgressDialog  progress = new ProgressDialog(MainScreenActivity.this);
				progress.setMessage("Wait please...");
				
				// The new file is scanned first so the media provider lists it. The provider's
				// list is then matched by absolute path. The strip and adapter are updated through
				// mHandler on the UI thread.
				new GalleryScanCameraNotifier(MainScreenActivity.this, CameraOutFile.getAbsolutePath(), null, new GalleryScanCameraNotifier.Updater() {
					@Override
					public void onScanCompleted(Uri contentUri) {
						progress.dismiss();
						GalleryPhotoProvider provider = new GalleryPhotoProvider(MainScreenActivity.this);
						ArrayList<PhotoItem> items = provider.getPhotoList();
						final ArrayList<PhotoItem> shots = new ArrayList<PhotoItem>();
						// Every provider entry whose path equals the shot's file is added, so one
						// match adds one photo and none adds nothing.
						for (PhotoItem i : items) {
							if (i.mPath.equals(CameraOutFile.getAbsolutePath())) {
								// As with camera-roll picks, a -1 time is replaced with the
								// default.
								if (i.getmTime() == -1) {
									i.setmTime(Utils.getDefaultTime(MainScreenActivity.this));
								}
								shots.add(i);
							}
						}
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPhotos.addAll(shots);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				});
			}
			break;
		}
	}

	View.OnClickListener mSingleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the whole selection and every flag, so the user starts single mode with
			// nothing chosen.
			mMode = MODE_SINGLE;
			updateButtons();
			mSelectedPhotos.clear();
			for (PhotoItem i : mPhotos) {
				i.mSelected = false;
			}
			mSelectedAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		}

	};

	View.OnClickListener mMultipleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Keeps the current selection, so switching from all or single carries those photos
			// into multiple mode.
			mMode = MODE_MULTIPLE;
			updateButtons();
			mSelectedAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener mAllClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mMode = MODE_ALL;
			updateButtons();

			// Copies every photo into the selection. Later strip taps in this mode do not change
			// it.
			mSelectedPhotos.clear();
			mSelectedPhotos.addAll(mPhotos);
			mSelectedAdapter.notifyDataSetChanged();

			for (PhotoItem i : mPhotos) {
				i.mSelected = true;
			}

			mAdapter.notifyDataSetChanged();
		}
	};

	void updateButtons() {
		mSingle.setChecked(mMode == MODE_SINGLE);
		mMultiple.setChecked(mMode == MODE_MULTIPLE);
		mAll.setChecked(mMode == MODE_ALL);
	}

	void startTimeScreen() {
		Intent timeIntent = new Intent(this, TimePreviewActivity.class);
		// Does nothing when the full-size gallery has no selected item. An unset time is given the
		// default before the time screen starts.
		PhotoItem item = (PhotoItem) mSelectedGallery.getSelectedItem();
		if (item != null) {
			timeIntent.putExtra("ITEM", item);
			if (item.getmTime() == -1) {
				item.setmTime(Utils.getDefaultTime(MainScreenActivity.this));
			}
			startActivityForResult(timeIntent, TIME_PREVIEW_ACTIVITY);
		}
	}

	void startFilterScreen() {
		PhotoItem item = (PhotoItem) mSelectedGallery.getSelectedItem();
		if (item == null) {
			return;
		}
		Intent filterIntent = new Intent(this, FiltersScreenActivity.class);
		// The whole PhotoItem is sent under the "thumbpath" key.
		filterIntent.putExtra("thumbpath", item);
		startActivityForResult(filterIntent, FILTER_ACTIVITY);
	}

	public void commandClick(View v) {
		
		// Dispatches on the id of the tapped command-bar view.
		switch (v.getId()) {
		case R.id.trash:
			PhotoItem item = (PhotoItem) mSelectedGallery.getSelectedItem();
			if (item == null) {
				return;
			}
			mCommands.setVisibility(View.GONE);
			// Removes the photo from the selection through its adapter and from the slideshow
			// list, so it leaves both galleries.
			mSelectedAdapter.remove(item);
			mSelectedAdapter.notifyDataSetChanged();
			mPhotos.remove(item);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.undo:
			showDialog(PROGRESS_DIALOG);
			// Undo runs on a worker thread behind the progress dialog, and the gallery is
			// refreshed on the UI thread afterwards.
			Thread undo = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandsManager.singleton.undoLastCommand();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mSelectedAdapter.clearCache();
							mSelectedAdapter.notifyDataSetChanged();
							try {
								dismissDialog(PROGRESS_DIALOG);
							} catch (Exception e) {

							}
						}
					});
				}
			});
			undo.start();
			break;
		case R.id.redo:
			showDialog(PROGRESS_DIALOG);
			Thread redo = new Thread(new Runnable() {
				@Override
				public void run() {
					CommandsManager.singleton.redoLastCommand();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mSelectedAdapter.clearCache();
							mSelectedAdapter.notifyDataSetChanged();
							try {
								dismissDialog(PROGRESS_DIALOG);
							} catch (Exception e) {

							}
						}
					});
				}
			});
			redo.start();
			break;
		case R.id.reset:
			// The whole command history is cleared first, even when no item is selected. Then the
			// selected photo's filter is removed, its time set to the default, and it is
			// re-rendered on the UI thread.
			CommandsManager.singleton.clearList();
			item = (PhotoItem) mSelectedGallery.getSelectedItem();
			if (item == null) {
				return;
			}
			item.setFilter(null);
			item.mTime = Utils.getDefaultTime(this);
			ProcessImage.process(item, Helper.getParentDir());
			mSelectedAdapter.clearCache();
			mSelectedAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.filter_button:
			startFilterScreen();
			break;
		case R.id.text:
			Intent textIntent = new Intent(this, TextScreenActivity.class);
			PhotoItem it = (PhotoItem) mSelectedGallery.getSelectedItem();
			textIntent.putExtra("ITEM", it);
			startActivityForResult(textIntent, TEXT_ACTIVITY);
			break;
		case R.id.time_button:
			startTimeScreen();
			break;
		case R.id.music:
			// The music button shows an upgrade prompt instead of opening a music source.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Please upgrade");
			builder.setMessage("Please upgrade to full version to use this feature!");
			builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent goToMarket = new Intent(android.content.Intent.ACTION_VIEW);
					// Opens the store page of the com.quatevio.easyphotoslides package through the
					// market: scheme.
					goToMarket.setData(Uri.parse("market://details?id=" + "com.quatevio.easyphotoslides"));
					MainScreenActivity.this.startActivity(goToMarket);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			
			break;
		}
	}

	/**
	 * Choice 0 opens the music screen with USEDEFAULT false for gallery music; choice 1 passes
	 * true for the built-in sounds. The result returns as MUSIC_ACTIVITY.
	 */
	void showMusicSourcesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		CharSequence items[] = { "From gallery", "Default sounds" };

		builder.setTitle("Use music from");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent musicIntent = new Intent(MainScreenActivity.this,
							MusicScreenActivity.class);
					musicIntent.putExtra("USEDEFAULT", false);
					startActivityForResult(musicIntent, MUSIC_ACTIVITY);
					break;
				case 1:
					musicIntent = new Intent(MainScreenActivity.this,
							MusicScreenActivity.class);
					musicIntent.putExtra("USEDEFAULT", true);
					startActivityForResult(musicIntent, MUSIC_ACTIVITY);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both known ids give a non-cancelable progress dialog; any other id returns null.
		ProgressDialog dialog = null;
		switch (id) {
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait");
			dialog.setCancelable(false);
			break;
		case CREATE_VIDEO_DIALOG:
			dialog = new ProgressDialog(this);
			dialog.setMessage("Creating video. Please wait");
			dialog.setCancelable(false);
			break;
		}
		return dialog;
	}
}
