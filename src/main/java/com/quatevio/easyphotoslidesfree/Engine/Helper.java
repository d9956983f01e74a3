/*
 * Formats byte sizes and millisecond durations as text, and returns the app's movie and working
 * directories, creating them if they are absent.
 */
package com.quatevio.easyphotoslidesfree.Engine;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class Helper {

    /**
     * Parse Options size
     * 
     * @param size
     * @return size string
     */
    public static String parseSize(long size) {

	String out = "";

	try {

	    String sizeconstant = " KB";
	    // The start is 1 GiB. Each step chooses a unit, then divides by sc/1024. For example,
	    // 5,242,880 bytes is below 1 GiB, giving 5242880 / 1048576 = "5 MB". 3 GiB gives "3 GB".
	    long sc = 1024L * 1024 * 1024;
	    if (size < sc) {
		sizeconstant = " MB";

	    }

	    else {
		sc *= 1024;
		if (size < sc) {
		    sizeconstant = " GB";
		}

		else {
		    sc *= 1024;
		    if (size < sc) {
			sizeconstant = " TB";
		    }
		}
	    }

	    double converter = (double) size / (sc / 1024);
	    // Shows at most two decimals, so 1.5 MiB prints as "1.5 MB".
	    DecimalFormat df = new DecimalFormat("#.##");
	    out = df.format(converter) + sizeconstant;
	} catch (Exception e) {

	}
	return out;
    }

    /**
     * Parse time like this 3:03
     * 
     * @param time
     *            time in millisecond
     * @return
     */
    public static String parseTime(long time) {

	// For example, 183000 ms gives s=183, m=3, sec=3, which is "3:03". Minutes are never folded
	// into hours.
	long s = time / 1000;

	long m = s / 60;

	long sec = s % 60;

	if (sec < 10)
	    return m + ":" + "0" + sec;
	else
	    return m + ":" + sec;

    }

    public static String getMoviesDir() {
	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
	if (!dir.exists())
	    dir.mkdir();
	return dir.getAbsolutePath();

    }

    public static String getParentDir() {
	// This hidden folder holds rendered images. The .nomedia file keeps media scanners from
	// indexing it, and createNewFile leaves an existing one alone.
	File dir = new File(Environment.getExternalStorageDirectory(), ".FotoSlides");
	if (!dir.exists())
	    dir.mkdir();

	File nomedia = new File(dir, ".nomedia");
	try {
	    nomedia.createNewFile();
	} catch (IOException e) {
	    e.printStackTrace();
	}

	return dir.getAbsolutePath();

    }
}
