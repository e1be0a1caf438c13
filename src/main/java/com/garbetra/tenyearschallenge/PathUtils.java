package com.garbetra.tenyearschallenge;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns an image Uri into the path of its file.
 */
public class PathUtils {

    /**
     * A file: Uri gives its path, a content: Uri the file the media store holds for it. A null
     * Uri, another scheme or an unknown entry gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
