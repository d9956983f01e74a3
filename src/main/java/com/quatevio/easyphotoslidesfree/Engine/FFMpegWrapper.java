package com.quatevio.easyphotoslidesfree.Engine;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quatevio.easyphotoslidesfree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Runs an ffmpeg binary shipped as a raw resource and copied into the app data directory.
 */
public class FFMpegWrapper {

    public static interface FFMpegCallback {

	void onProgressUpdate(String time);

    }

    /**
     * Static, so one callback is shared by every run.
     */
    static FFMpegCallback mCallback;

    public static void setCallback(FFMpegCallback cb) {
	mCallback = cb;
    }

    /**
     * Run any ffmpeg commands
     * 
     * @param binPath
     *            Binary file path
     * @param cmd
     *            ffmpeg commands
     * @return true if ffmpeg exited with code 0
     */
    protected static boolean runFFMPEG(String binPath, String cmd) {
	boolean success = false;
	if (binPath == null) {
	    return false;
	}
	try {
	    // the argument delimiter is the *
	    cmd = binPath + "*" + cmd;
	    // now split the string based on delimiter * - we do this because
	    // space is also used to split file names with spaces
	    String[] commands = cmd.split("\\*");
	    Log.v("FFMPEG", Arrays.deepToString(commands));
	    // Each piece becomes one argument and no shell is involved, so a path containing spaces
	    // stays one argument.
	    ProcessBuilder builder = new ProcessBuilder(commands);

	    final Process p = builder.start();

	    // ffmpeg writes its log and progress to stderr. Reading it to the end also keeps the
	    // process from stalling on a full pipe.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));

	    String line = null;
	    while ((line = reader.readLine()) != null) {

		Log.v("FFMPEG", line);
		if (line.indexOf("time=") != -1 && mCallback != null) {
		    // The callback gets the text between "time=" and "bitrate=". For "time=00:00:05.00
		    // bitrate=128k" it receives "00:00:05.00 ", which keeps the trailing space.
		    mCallback.onProgressUpdate(line.substring(line.indexOf("time=") + 5,
			    line.indexOf("bitrate=")));
		}
	    }

	    reader.close();

	    // The exit code is read only after stderr has reached end of stream.
	    p.waitFor();

	    int exit = p.exitValue();
	    if (exit == 0) {
		success = true;
	    }
	} catch (Exception e) {

	}
	// Any exception, including a failed start, leaves success false.
	return success;
    }

    /**
     * Command merge video and audio into one single file
     * 
     * @param res
     *            activity used to get the ffmpeg binary and parameters
     * @param inFlv
     *            flv path
     * @param inAudio
     *            MP3 audio path
     * @param outFile
     * @return output file path, or null on failure
     */
    public static String mergeWithAudio(Activity res, String inFlv, String inAudio, String outFile) {

	// A null path from exportFFmpeg makes runFFMPEG return false, so this returns null.
	String ffmpegPath = exportFFmpeg(res);

	// The format is filled with the video, audio and output paths in that order. Its arguments
	// must be separated by '*', because runFFMPEG splits on it.
	String command = String.format(res.getString(R.string.ffmpeg_params), inFlv, inAudio,
		outFile);

	boolean result = runFFMPEG(ffmpegPath, command);
	if (!result)
	    return null;

	return outFile;
    }

    public static String convertToPCM(Activity res, String inMP3, String outPCMPath) {
	String ffmpegPath = exportFFmpeg(res);

	// Output always goes to out.raw inside outPCMPath, and that same path is returned on success.
	String command = String.format(res.getString(R.string.ffmpeg_topcm), inMP3, outPCMPath
		+ "/out.raw");
	boolean result = runFFMPEG(ffmpegPath, command);
	if (!result) {
	    return null;
	}

	return outPCMPath + "/out.raw";
    }

    /**
     * Export binaries FFMPEG from raw resources
     * 
     * @param res
     * @return binary file
     */
    public static String exportFFmpeg(Activity res) {
	try {

	    InputStream input = res.getResources().openRawResource(R.raw.binffmpeg);

	    PackageManager packMgmr = res.getPackageManager();
	    ApplicationInfo appInfo = packMgmr.getApplicationInfo(res.getPackageName(), 0);

	    File ffmpeg = new File(appInfo.dataDir, "ffmpeg");

	    // Copied until it is executable. A copy or chmod that failed partway leaves no execute
	    // bit, so the next call copies it again; later calls reuse it without comparing contents.
	    if (!ffmpeg.canExecute()) {
		ffmpeg.createNewFile();
		// create a new file output stream with this path
		OutputStream outputStream = new FileOutputStream(ffmpeg);
		byte[] buf = new byte[1024];
		int len;

		while ((len = input.read(buf)) > 0) {

		    // write the input byte array into the output file
		    outputStream.write(buf, 0, len);
		}
		// close the stream
		outputStream.close();
		// 744 gives the owner read, write and execute, and others read only. ProcessBuilder needs
		// the execute bit to launch it.
		Process p = Runtime.getRuntime().exec(
			"/system/bin/chmod 744 " + ffmpeg.getAbsolutePath());

		BufferedReader reader = new BufferedReader(new InputStreamReader(p
			.getInputStream()));
		char[] buffer = new char[4096];
		StringBuffer output = new StringBuffer();
		int read;

		// Drain the output of the chmod command
		while ((read = reader.read(buffer)) > 0) {
		    output.append(buffer, 0, read);
		}// end while

		reader.close();
		// Wait so the mode is set before the path is handed out.
		p.waitFor();
	    }
	    // The resource stream is opened on every call, even when no copy is needed, and closed
	    // here.
	    input.close();

	    return ffmpeg.getAbsolutePath();

	} catch (IOException e) {
	    e.printStackTrace();
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	} catch (InterruptedException e) {
	    e.printStackTrace();
	}

	// Null on any failure, which runFFMPEG treats as ffmpeg being unavailable.
	return null;
    }
}
