/*
 * Stand-in for the device's media store: the "media" content provider behind
 * android.provider.MediaStore, as a host part for tests under Robolectric. Install it with
 * Robolectric.setupContentProvider(MediaStoreStub.class, "media").
 *
 * It keeps no database: every images or audio query walks Environment.getExternalStorageDirectory()
 * and lists the image or audio files really there (folders holding a .nomedia file are skipped, as
 * a media scanner does), with the asked columns' values read from the files themselves.
 * call("scan_file", path), which MediaStore.scanFile and so MediaScannerConnection.scanFile send,
 * answers with the file's content Uri (image, audio or video) under Intent.EXTRA_STREAM, the key
 * the framework's MediaStore.scanFile reads.
 * Ids are derived from the file's canonical path, so a query and a scan agree on them and they
 * stay the same between calls.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaStoreStub extends ContentProvider {

    /** Method name of MediaStore.scanFile's call (MediaStore.SCAN_FILE_CALL, hidden in the SDK). */
    static final String SCAN_FILE_CALL = "scan_file";

    private static final String NOMEDIA = ".nomedia";

    enum Kind { IMAGE, AUDIO, VIDEO }

    @Override
    public boolean onCreate() {
        return true;
    }

    // ---------------------------------------------------------------- query

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Kind kind = kindOfUri(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        if (kind == null) {
            return cursor; // no such table here: an empty result
        }

        // A uri ending in a number names a single item (…/media/<id>).
        Long wantedId = null;
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            try {
                wantedId = Long.valueOf(last);
            } catch (NumberFormatException e) {
                return cursor;
            }
        }

        for (File f : listMedia(kind)) {
            long id = idFor(f);
            if (wantedId != null && wantedId.longValue() != id) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = valueFor(projection[i], f, id, kind);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Which table a uri names, from its path segments; null for none that this store lists. */
    static Kind kindOfUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        for (String segment : uri.getPathSegments()) {
            if ("images".equals(segment)) return Kind.IMAGE;
            if ("audio".equals(segment)) return Kind.AUDIO;
        }
        return null;
    }

    private static Object valueFor(String column, File f, long id, Kind kind) {
        if (column == null) {
            return null;
        }
        String name = f.getName();
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return f.getAbsolutePath();
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return name;
            case MediaStore.MediaColumns.TITLE: {
                int dot = name.lastIndexOf('.');
                return dot > 0 ? name.substring(0, dot) : name;
            }
            case MediaStore.MediaColumns.SIZE:
                return f.length();
            case MediaStore.MediaColumns.DURATION:
                if (kind == Kind.IMAGE) return null;
                return "wav".equals(extension(name)) ? wavDurationMs(f) : 0L;
            case MediaStore.MediaColumns.ARTIST:
                return kind == Kind.AUDIO ? MediaStore.UNKNOWN_STRING : null;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- scan_file

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (SCAN_FILE_CALL.equals(method)) {
            Bundle result = new Bundle();
            Uri uri = arg == null ? null : scan(new File(arg));
            result.putParcelable(Intent.EXTRA_STREAM, uri);
            return result;
        }
        return super.call(method, arg, extras);
    }

    /** The content Uri a scan of this file gives, or null when the file is not there. */
    static Uri scan(File file) {
        if (!file.exists()) {
            return null;
        }
        long id = idFor(file);
        Kind kind = file.isFile() ? kindOfFile(file.getName()) : null;
        if (kind != null && !isHidden(file.getParentFile())) {
            Uri base;
            switch (kind) {
                case IMAGE: base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; break;
                case AUDIO: base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; break;
                default: base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; break;
            }
            return ContentUris.withAppendedId(base, id);
        }
        // Folders, other files, and media that a .nomedia hides only get a row in the files table.
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), id);
    }

    /** True when dir or one of its parents holds a .nomedia file. */
    private static boolean isHidden(File dir) {
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (new File(d, NOMEDIA).exists()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- files

    /** Media files of one kind under the external storage root, sorted by path. */
    static List<File> listMedia(Kind kind) {
        List<File> found = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.isDirectory() && !isHidden(root)) {
            walk(root, kind, found, new HashSet<String>());
        }
        Collections.sort(found, (a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
        return found;
    }

    private static void walk(File dir, Kind kind, List<File> out, Set<String> visited) {
        if (!visited.add(canonicalPath(dir))) {
            return; // a link back to a folder already walked
        }
        if (new File(dir, NOMEDIA).exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, kind, out, visited);
            } else if (child.isFile() && kindOfFile(child.getName()) == kind) {
                out.add(child);
            }
        }
    }

    static Kind kindOfFile(String name) {
        switch (extension(name)) {
            case "jpg":
            case "jpeg":
            case "png":
                return Kind.IMAGE;
            case "mp3":
            case "wav":
            case "ogg":
            case "m4a":
            case "aac":
                return Kind.AUDIO;
            case "mp4":
            case "3gp":
            case "mkv":
            case "webm":
                return Kind.VIDEO;
            default:
                return null;
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String canonicalPath(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return f.getAbsolutePath();
        }
    }

    /**
     * A positive id from the canonical path (MediaScannerConnection hands over canonical files),
     * kept below 2^53 so it survives any round trip through a double.
     */
    static long idFor(File f) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256")
                    .digest(canonicalPath(f).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (digest[i] & 0xff);
        }
        v &= (1L << 53) - 1;
        return v == 0 ? 1 : v;
    }

    /**
     * Length in ms of a RIFF/WAVE file, from the fmt chunk's byte rate and the data chunk's size;
     * 0 when the header can't be read.
     */
    static long wavDurationMs(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long fileLength = in.length();
            byte[] head = new byte[12];
            if (fileLength < 12) return 0;
            in.readFully(head);
            String riff = new String(head, 0, 4, StandardCharsets.US_ASCII);
            if (!("RIFF".equals(riff) || "RF64".equals(riff))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) {
                return 0;
            }
            long byteRate = 0;
            long dataSize = -1;
            long pos = 12;
            byte[] chunk = new byte[8];
            while (pos + 8 <= fileLength) {
                in.seek(pos);
                in.readFully(chunk);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = le32(chunk, 4);
                long body = pos + 8;
                if ("fmt ".equals(id)) {
                    if (size < 16 || body + 16 > fileLength) return 0;
                    byte[] fmt = new byte[16];
                    in.seek(body);
                    in.readFully(fmt);
                    byteRate = le32(fmt, 8);
                } else if ("data".equals(id)) {
                    long available = fileLength - body;
                    // A streamed or RF64 header may leave the size unset or too big: use what is there.
                    dataSize = (size == 0xFFFFFFFFL || size > available) ? available : size;
                    break;
                }
                pos = body + size + (size & 1); // chunks are padded to an even length
            }
            if (byteRate <= 0 || dataSize < 0) return 0;
            return dataSize * 1000L / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16
                | (b[off + 3] & 0xffL) << 24;
    }

    // ---------------------------------------------------------------- not kept

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
