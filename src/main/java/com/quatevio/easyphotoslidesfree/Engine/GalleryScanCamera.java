package com.quatevio.easyphotoslidesfree.Engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class GalleryScanCamera {
    Context context;

    public GalleryScanCamera(Context context) {
	this.context = context;
    }

    /**
     * Returns at once; listing and scanning run on a new background thread.
     */
    public void scan() {
	Thread thread = new Thread() {
	    @Override
	    public void run() {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// listFiles gives null when the folder is missing or unreadable, so nothing is scanned
		// then.
		File[] files = camera.listFiles();
		if (files != null) {
		    for (File file : files) {

			// Each file gets its own scanner connection, with no MIME type and no completion
			// callback.
			new GalleryScanCameraNotifier(context, file.getAbsolutePath(), null, null);

		    }
		}
	    }
	};
	thread.start();

    }

}
