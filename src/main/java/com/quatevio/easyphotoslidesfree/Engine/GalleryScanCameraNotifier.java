package com.quatevio.easyphotoslidesfree.Engine;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Scans one path. The scan starts once the connection is up (connect() may already do so, and the
 * result may come at once on another thread), and the connection closes after the single result.
 */
public class GalleryScanCameraNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface Updater {
        public void onScanCompleted(Uri uri);
    }

    private MediaScannerConnection mConnection;

    private String mPath;

    private String mMimeType;

    Updater mUpdater;

    public GalleryScanCameraNotifier(Context context, String path, String mimeType, Updater updater) {
        mPath = path;
        // A null MIME type lets the scanner infer it from the file extension.
        mMimeType = mimeType;
        mUpdater = updater;

        mConnection = new MediaScannerConnection(context, this);
        mConnection.connect();
    }

    public void onMediaScannerConnected() {
        mConnection.scanFile(mPath, mMimeType);
    }

    /**
     * Disconnects after the first result. A null updater is allowed.
     */
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
        if (mUpdater != null) {
            mUpdater.onScanCompleted(uri);
        }
    }
}
