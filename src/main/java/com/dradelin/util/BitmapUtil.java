/*
 * Copies an image file into the shared image collection through the ContentResolver. It first
 * inserts a MediaStore row with a display name and MIME type, then streams the file's bytes into
 * the output stream opened for that row.
 */
package com.dradelin.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class BitmapUtil {
    /**
     * Copies the image at imagePath into the device gallery (MediaStore) under fileName. Throws
     * when the gallery refuses the entry or the copy fails.
     */
    public static void saveImageToGallery(Activity activity, String imagePath, String fileName) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        try (InputStream in = new FileInputStream(imagePath)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // Guessed from the path's extension, so "a.png" gives image/png; an unknown extension
            // gives null.
            values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(imagePath));
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Gallery refused " + fileName);
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                throw new IOException("Gallery entry can't be written: " + uri);
            }
            // Copies in 8 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
        }
    }
}
