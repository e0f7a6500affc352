package com.talvirix.mealtemple.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/****************************************************************
 * Class Name: FileUtil.java
 * Purpose: copies what a Uri points to (content:// or file://) into a file of the app's cache,
 *          so it can be read by path (Base64 upload) or shown by Picasso.
 ****************************************************************/
public class FileUtil {

    private static final String TAG = "FileUtil";

    //a new cache file holding the Uri's bytes. When the Uri can't be read the file is left empty.
    public static File from(Context context, Uri uri) {
        // The time prefix keeps copies of files with the same name apart in the cache.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + getFileName(context, uri));
        // The input opens before the output. If opening the Uri throws, no file is created; a null
        // stream leaves an empty file.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                Util.logDebug(TAG, "nothing to read at " + uri);
                return file;
            }
            byte[] buffer = new byte[8 * 1024];
            int n;
            // The copy runs in 8 KB chunks until end of stream, so a large file never sits whole
            // in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            Util.logDebug(TAG, "can't copy " + uri + ": " + e.getMessage());
        }
        return file;
    }

    //the Uri's display name (content://) or last path segment, else "image.jpg"
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            // Only the display name column is asked for, so it is column 0.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Util.logDebug(TAG, "no name for " + uri + ": " + e.getMessage());
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "image.jpg";
        }
        // a name is one path segment
        return name.replace('/', '_');
    }
}
