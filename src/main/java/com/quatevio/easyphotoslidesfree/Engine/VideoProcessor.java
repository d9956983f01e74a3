/*
 * Builds an MP4 slideshow on a background thread by driving the native encoder. Optional music is
 * converted to PCM, the encoder is set up, and each photo's temp file is written in turn. On the
 * UI thread, the progress dialog is then dismissed and the output path is handed to the callback.
 */
package com.quatevio.easyphotoslidesfree.Engine;

import android.app.Activity;
import android.os.AsyncTask;

import com.quatevio.fotoslides.FunctionsJNI;

import java.io.File;
import java.util.ArrayList;

public class VideoProcessor extends AsyncTask<Object, Void, String>{

	public interface Callback{
		public void onFinish(String result);
	}
	
	Callback mCallback;
	ArrayList< PhotoItem>  mPhotoItems;
	MusicItem mMusicItem;
	Activity mParent;
	int mDialogID;
	public void setCallback(Callback callback){
		mCallback = callback;
	}
	
	public void setParent(Activity parent){
		mParent=  parent;
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// Expects params in this order: photo list, music item or null, dialog id, output
		// directory, width, height.
		mPhotoItems = (ArrayList< PhotoItem> )params[0];
		mMusicItem = (MusicItem)params[1];
		mDialogID = ((Integer)params[2]).intValue();
		String outPath  = (String) params[3];
		int videoWidth = ((Integer)params[4]).intValue();
		int videoHeight = ((Integer)params[5]).intValue();
		
		String pcmAudio = null;
		if (mMusicItem != null)
			pcmAudio = FFMpegWrapper.convertToPCM(mParent, mMusicItem.mUri, outPath);
		
		// Native setup order: wrapper, audio, output file, load, open, start writing; frames
		// follow and stop finishes the file.
		FunctionsJNI.createWrapper();
		
		if (pcmAudio != null) FunctionsJNI.initAudioFile(pcmAudio);
		
		String outFileName = String.valueOf(System.currentTimeMillis());
		FunctionsJNI.initFile(outPath + "/" + outFileName + ".mp4", videoWidth, videoHeight);
		FunctionsJNI.loadFile();
		FunctionsJNI.initOutFile();
		FunctionsJNI.startWriting();
		
		double sumDuration=0;
		for(int i = 0 ;  i< mPhotoItems.size(); i++){
		
			System.gc();
			
			float frameDuration =  mPhotoItems.get(i).mTime;
			 File f = new File(mPhotoItems.get(i).mTempPath);
		     if (f.exists()){
		    	 // The returned running total is fed back in, so each frame starts where the
		    	 // previous one ended; a missing temp file adds no time.
		    	 sumDuration = FunctionsJNI.createFirstImage(mPhotoItems.get(i).mTempPath, frameDuration, sumDuration, videoWidth, videoHeight);
		     }
		}

		FunctionsJNI.stop();
		return outPath + "/" + outFileName + ".mp4";
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (mParent != null)
		mParent.dismissDialog(mDialogID);
		if (mCallback != null)
			mCallback.onFinish(result);
		super.onPostExecute(result);
	}

}
