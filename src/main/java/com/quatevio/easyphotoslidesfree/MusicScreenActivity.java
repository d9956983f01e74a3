/*
 * Lets the user pick a soundtrack from a list, preview it, and return the choice to the calling
 * activity. onCreate fills mMusics either from tracks copied out of the app's assets (when the
 * USEDEFAULT extra is true) or from GalleryMusicProvider, and shows them through MusicListAdapter.
 * Tapping a row, Next, Prev or the seek bar changes curPlayItem or the position and goes through
 * startPlay and initPlayer, which reload the single MediaPlayer. UpdateTimerTask then polls the
 * position on a Timer and posts it to the views through mHandler, with syncTimer guarding the
 * Timer swap. Done returns the chosen MusicItem under the MUSIC extra, and Cancel returns
 * RESULT_CANCELED.
 */
package com.quatevio.easyphotoslidesfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatevio.easyphotoslidesfree.Adapters.MusicListAdapter;
import com.quatevio.easyphotoslidesfree.Engine.GalleryMusicProvider;
import com.quatevio.easyphotoslidesfree.Engine.Helper;
import com.quatevio.easyphotoslidesfree.Engine.MusicItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicScreenActivity extends Activity {

  /**
   * True while playback is treated as running; it picks the play or pause icon and keeps
   * UpdateTimerTask rescheduling itself.
   */
  boolean isPlaying;
  MediaPlayer.OnCompletionListener mCompletion;
  /**
   * Index into mMusics and the adapter, or -1 when nothing is chosen; startPlay turns any index
   * past the end into -1.
   */
  int curPlayItem;
  ListView mListView;
  Button mDone;
  Button mCancel;
  Button mPausePlayButton;
  Button mPlayNextButton;
  Button mPlayPrevButton;
  SeekBar mSeekBar;
  TextView mTextPlayTime;
  TextView mTextDuration;
  /**
   * One player reused across tracks; it becomes null after a track completes or state is saved,
   * and initPlayer or resumePlaying make a new one.
   */
  MediaPlayer mPlayer;
  /**
   * stopTimer replaces this with a fresh Timer, because a cancelled Timer refuses new tasks.
   */
  Timer mTimer;
  /**
   * Last polled position in milliseconds, written on the timer thread and saved as PlayingTime.
   */
  int mPlayProgress;
  GalleryMusicProvider mProvider;
  MusicListAdapter mAdapter;
  ArrayList<MusicItem> mMusics;
  Handler mHandler;

  View.OnClickListener mDoneClick = new View.OnClickListener() {

    // Playback is stopped first so the player is released before closing; with nothing chosen the
    // result is RESULT_CANCELED instead of an item.
    public void onClick(View v) {
      stopPlaying();
      Intent intent = new Intent();
      if (curPlayItem!=-1){
      	MusicItem item = mAdapter.getItem(curPlayItem);
      	intent.putExtra("MUSIC", item);
        setResult(RESULT_OK, intent);
      }else{
          setResult(RESULT_CANCELED);
      }
      finish();
    }
  };

  View.OnClickListener mCancelClick = new View.OnClickListener() {

    public void onClick(View v) {
      stopPlaying();
      setResult(RESULT_CANCELED);
      finish();
    }
  };

  /**
   * Lock shared by stopTimer, getTimer and UpdateTimerTask.run, so a task never reschedules on a
   * Timer that is being cancelled and replaced.
   */
  Object syncTimer = new Object();
  /**
   * Cancelling the whole Timer drops every pending progress task at once; the replacement starts
   * empty.
   */
  void stopTimer() {

    synchronized (syncTimer) {
      mTimer.cancel();
      mTimer = new Timer();
    }

  }

  Timer getTimer() {
    synchronized (syncTimer) {
      return mTimer;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.music_screen_layout);

    mProvider = new GalleryMusicProvider(this);

    // Without extras, or with USEDEFAULT false, the list comes from the provider instead of the
    // assets.
    if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getBooleanExtra("USEDEFAULT", false))) {
    	
    	try
    	{
    		// copy the bundled asset tracks to the app directory so they can be played from a file path
    		mMusics = new ArrayList<MusicItem>();
    		AssetManager manager = getAssets();
    		String []assetfiles = manager.list("");
    		File destDir = new File(Helper.getParentDir());
    		for (String i : assetfiles)
    		{
    			// list("") also names folders and files inside them; only the app's own files are sounds.
    			if (i.contains("/") || !i.contains(".")) continue;
    			InputStream is = manager.open(i);
    			File destFile = new File(destDir,i);
    			// An existing file is reused without copying again, so each asset is written only
    			// once. The copy is named for its asset only when complete, so a failed one is redone.
    			if (!destFile.exists()){
					// createNewFile leaves a leftover .part file in place, and FileOutputStream
					// then truncates it, so a retry starts from an empty file.
					File part = new File(destDir, i + ".part");
					part.createNewFile();
					FileOutputStream fos = new FileOutputStream(part);
					byte[]buf = new byte[1024];
					int len;
					// read returns -1 at the end, which stops the loop; each pass copies up to
					// 1024 bytes.
					while((len = is.read(buf))>0)
						fos.write(buf, 0, len);
					fos.flush();
    				fos.close();
    				part.renameTo(destFile);
				}
    			is.close();
    			// The third value is the name cut at the first dot, so theme.mp3 gives theme; the
    			// length passed is the file size in bytes.
    			mMusics.add(new MusicItem(destFile.getAbsolutePath(), 
    										destFile.getName(), 
    										destFile.getName().substring(0, destFile.getName().indexOf(".")),
    										"-",
    										destFile.length(),
    										0L));
    		}
    	}
    	catch (Exception e)
    	{
    		// Any failure ends the loop; tracks added before it stay, so the list can be partial
    		// or empty.
    		e.printStackTrace();
    	}
    } else
      mMusics = mProvider.getMusicList();

    mAdapter = new MusicListAdapter(this, R.layout.music_list_view_item_layout, mMusics);
    mListView = (ListView) findViewById(R.id.musics);
    mListView.setAdapter(mAdapter);

    mTextPlayTime = (TextView) findViewById(R.id.play_now_time);
    mTextDuration = (TextView) findViewById(R.id.play_duration);

    mPlayNextButton = (Button) findViewById(R.id.NextButton);
    mPlayNextButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        playNext();
      }
    });

    mPlayPrevButton = (Button) findViewById(R.id.PrevButton);
    mPlayPrevButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        playPrev();
      }
    });

    mPausePlayButton = (Button) findViewById(R.id.PlayButton);
    mPausePlayButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (isPlaying)
          pausePlaying();
        else
          resumePlaying();
      }
    });

    // A player exists from the start so onRestoreInstanceState can release it before building its
    // own.
    mPlayer = new MediaPlayer();

    mCompletion = new MediaPlayer.OnCompletionListener() {

      // curPlayItem is kept, so pressing Play afterwards restarts the same track through
      // resumePlaying.
      public void onCompletion(MediaPlayer mp) {

        stopTimer();
        mPlayer.release();
        mPlayer = null;
        isPlaying = false;
        mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);
      }
    };

    // initWidgets needs mListView assigned above, since it adds the row click listener, and it
    // assigns mSeekBar used below.
    initWidgets();

    mTimer = new Timer();
    // Nothing is chosen at start, so the play controls stay disabled until a row is tapped.
    curPlayItem = -1;
    mHandler = new Handler();
    isPlaying = false;

    mPlayNextButton.setEnabled(false);
    mPlayPrevButton.setEnabled(false);

    if (isPlaying)
      mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pause, 0, 0, 0);
    else
      mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);

    mPausePlayButton.setEnabled(false);

    mSeekBar.setEnabled(false);

  }

  void initWidgets() {

    mDone = (Button) findViewById(R.id.button_done);
    mDone.setOnClickListener(mDoneClick);

    mCancel = (Button) findViewById(R.id.button_cancel);
    mCancel.setOnClickListener(mCancelClick);

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        curPlayItem = position;
        startPlay();
      }
    });

    mSeekBar = (SeekBar) findViewById(R.id.play_seekbar);
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      public void onStopTrackingTouch(SeekBar seekBar) {

      }

      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only drags by the user seek; programmatic setProgress from the timer also calls this and
        // must not seek back.
        if (fromUser) {
          try {

            // After completion the player is gone, so a new one is made and startPlay reloads the
            // current track before seeking.
            if (mPlayer == null) {
              mPlayer = new MediaPlayer();
              startPlay();
            }
            mPlayer.seekTo(progress);

          } catch (Exception e) {

          }
        }
      }
    });

    mTextPlayTime = (TextView) findViewById(R.id.play_now_time);
    mTextDuration = (TextView) findViewById(R.id.play_duration);

    mPlayNextButton = (Button) findViewById(R.id.NextButton);
    mPlayNextButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        playNext();
      }
    });

    mPlayPrevButton = (Button) findViewById(R.id.PrevButton);
    mPlayPrevButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        playPrev();
      }
    });

    mPausePlayButton = (Button) findViewById(R.id.PlayButton);
    mPausePlayButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (isPlaying)
          pausePlaying();
        else
          resumePlaying();
      }
    });

  }

  /**
   * Exceptions are ignored so closing still works when the player is null or already released.
   */
  void stopPlaying() {
    stopTimer();
    try {
      mPlayer.stop();
      mPlayer.release();
    } catch (Exception e) {

    }

  }

  @Override
  public void onBackPressed() {
    stopPlaying();
    finish();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Both playing branches reload the track and seek to the saved position; the paused branch
    // also records it in mPlayProgress and pauses at once.
    stopTimer();
    curPlayItem = savedInstanceState.getInt("PlayingItem", -1);

    int playProgress = savedInstanceState.getInt("PlayingTime", 0);

    mListView.setSelection(curPlayItem);

    boolean wasPlayed = savedInstanceState.getInt("isPlaying", 0) == 1;
    // The player made in onCreate is released and replaced before startPlay reuses it.
    mPlayer.release();
    mPlayer = new MediaPlayer();
    if (curPlayItem == -1) {
      // Nothing was chosen, so there is no track to restart or seek.
    } else if (wasPlayed) {

      startPlay();
      mPlayer.seekTo(playProgress);
    } else {

      startPlay();
      mPlayer.seekTo(playProgress);
      mPlayProgress = playProgress;
      pausePlaying();
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    stopTimer();
    // Stored as 1 or 0. The player is released here, and onRestoreInstanceState builds a new one.
    // A screen that comes back without being rebuilt makes a new one on the next play or pick.
    outState.putInt("isPlaying", (mPlayer != null && mPlayer.isPlaying()) ? 1 : 0);
    outState.putInt("PlayingItem", curPlayItem);
    // mPlayProgress is the last polled value, so it can trail real playback by up to the 200 ms
    // poll interval.
    outState.putInt("PlayingTime", mPlayProgress);
    if (mPlayer != null)
      mPlayer.release();
    mPlayer = null;
    isPlaying = false;
    // Shows the play icon now that isPlaying is false.
    updatePlayButtons();
    super.onSaveInstanceState(outState);
  }

  /**
   * No bound check here; startPlay turns an index past the end into -1 and disables the controls.
   */
  void playNext() {

    curPlayItem++;
    startPlay();
  }

  /**
   * With 3 tracks and index 2, Next is disabled and Prev enabled; with index 0, only Next is
   * enabled.
   */
  void updatePlayButtons() {
    mPlayNextButton.setEnabled((curPlayItem != -1) && (curPlayItem < mMusics.size() - 1));
    mPlayPrevButton.setEnabled(curPlayItem > 0);
    if (isPlaying)
      mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pause, 0, 0, 0);
    else
      mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);
  }

  void playPrev() {

    // From index 0 this gives -1, which startPlay treats as nothing chosen.
    curPlayItem--;
    startPlay();
  }

  /**
   * Loads the item at curPlayItem, prepares synchronously and starts it, returning false on any
   * failure so startPlay can move on to the next track.
   */
  boolean initPlayer() {

    boolean result = false;
    // A completed track released and dropped the player, so a new one plays the next pick.
    if (mPlayer == null)
      mPlayer = new MediaPlayer();
    try {

      mPlayer.stop();
      mPlayer.reset();

    } catch (Exception e) {

    }
    // Set on every load, so a newly made player also releases itself on completion.
    mPlayer.setOnCompletionListener(mCompletion);
    try {
      MusicItem item = mAdapter.getItem(curPlayItem);
      mPlayer.setDataSource(item.mUri);
      mPlayer.prepare();
      mPlayer.start();
      // The seek bar range is the duration in milliseconds, so a progress value can be passed
      // straight to seekTo.
      mSeekBar.setMax(mPlayer.getDuration());
      mTextDuration.setText(Helper.parseTime(mPlayer.getDuration()));
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  void startPlay() {
    stopTimer();
    // Valid indexes run from 0 to size - 1, and -1 means nothing is chosen. Any other value
    // disables every control instead of loading a track, and leaves nothing chosen.
    if ((curPlayItem == -1) || (curPlayItem > mMusics.size() - 1)) {
      curPlayItem = -1;

      mPlayNextButton.setEnabled(false);
      mPlayPrevButton.setEnabled(false);
      if (isPlaying)
        mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pause, 0, 0, 0);
      else
        mPausePlayButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play, 0, 0, 0);

      mPausePlayButton.setEnabled(false);
      mSeekBar.setEnabled(false);
    } else {
      // Set before loading so updatePlayButtons shows the pause icon once the load succeeds.
      isPlaying = true;
      if (initPlayer()) {
        mSeekBar.setEnabled(true);
        mPausePlayButton.setEnabled(true);
        updatePlayButtons();
        mPlayProgress = 0;

        updateSelectedItem();
        // A delay of 0 shows the position at once; each task then schedules the next one.
        getTimer().schedule(new UpdateTimerTask(), 0);
      } else {

        // skip tracks that fail to load
        mHandler.post(new Runnable() {

          public void run() {

            // Posting lets the current call return first; if every later track fails, this steps
            // past the end, where startPlay resets to -1.
            playNext();
          }
        });

      }
    }
  }

  /**
   * Highlights the row and nudges the list one row when the track sits at a visible edge; with
   * rows 4 to 9 visible and index 9, the selection moves to row 5.
   */
  void updateSelectedItem() {
    int lastPosition, firstPosition;
    mAdapter.setSelectedItem(curPlayItem);
    lastPosition = getListView().getLastVisiblePosition();
    firstPosition = getListView().getFirstVisiblePosition();
    // -1 means the list has not laid out any rows yet.
    if (firstPosition == -1 || lastPosition == -1)
      return;
    if (curPlayItem >= lastPosition) {
      getListView().setSelection(firstPosition + 1);
    }
    if (curPlayItem <= firstPosition) {
      getListView().setSelection(firstPosition - 1);
    }

  }

  private ListView getListView() {
    return mListView;
  }

  void pausePlaying() {
    // The timer is stopped before isPlaying is cleared, so no further progress tasks run; a null
    // or released player is tolerated by the catch.
    stopTimer();
    isPlaying = false;
    try {
      mPlayer.pause();
    } catch (Exception e) {

    }
    updatePlayButtons();
  }

  void resumePlaying() {
    // A track that played to its end released the player, so Play starts the current item again.
    if (mPlayer == null) {
      startPlay();
      return;
    }
    // Stopping first keeps two polling chains from running at once.
    stopTimer();
    isPlaying = true;
    try {
      mPlayer.start();
    } catch (Exception e) {

    }
    updatePlayButtons();
    getTimer().schedule(new UpdateTimerTask(), 0);
  }

  /**
   * Polls the playback position and hands it to the UI thread through mHandler, because the Timer
   * thread may not touch views. It reschedules itself every 200 ms only while isPlaying is true,
   * so pausing ends the loop.
   */
  class UpdateTimerTask extends TimerTask {

    @Override
    public void run() {
      // Reschedules on mTimer directly because the lock is already held; a null or released player
      // makes the read throw, which ends the chain.
      synchronized (syncTimer) {
        try {
          mPlayProgress = mPlayer.getCurrentPosition();
        } catch (Exception e) {
          return;
        }

        mHandler.post(new Runnable() {

          public void run() {

            // Runs on the UI thread and reads mPlayProgress when it runs, which may already be a
            // newer value.
            mSeekBar.setProgress(mPlayProgress);
            mTextPlayTime.setText(Helper.parseTime(mPlayProgress));
          }
        });

        if (isPlaying)
          mTimer.schedule(new UpdateTimerTask(), 200);
      }
    }

  }

}
