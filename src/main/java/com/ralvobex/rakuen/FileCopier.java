/*
 * Copies the content behind a content Uri into the app's cache directory and records where it
 * went. It first queries the provider for the display name and keeps only its extension, then
 * streams the bytes through NIO channels into a fixed-name cache file. cachedPath changes only
 * when the copy returns true.
 */
package com.ralvobex.rakuen;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

class FileCopier {
    private static final String logTag = "p";

    /**
     * Empty until the first successful copy; a failed call leaves the previous value in place.
     */
    public String cachedPath = "";

    public boolean copyToCache(Context context, Uri uri) {
        String fileName = "";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        // The name is read only when the column exists and the cursor has a row; otherwise
        // fileName stays empty and the method returns false.
        if (index >= 0 && cursor.getCount() > 0) {
            fileName = cursor.getString(index);
        }
        cursor.close();

        if (TextUtils.isEmpty(fileName)) {
            AppLog.logDebugWithTag(logTag, "fileName.isBlank");
            return false;
        }

        int dotIndex = fileName.lastIndexOf(".");
        // Example: "photo.final.jpg" gives ".jpg", while a name with no dot gives an empty
        // extension.
        String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        // 表示名は他アプリから渡されるため、パス区切りを含む拡張子は使わない
        if (extension.contains("/")) {
            extension = "";
        }
        // The name is fixed, so each copy with the same extension replaces the previous one, e.g.
        // cache_file.jpg.
        fileName = "cache_file" + extension;
        File dstFile = new File(context.getCacheDir(), fileName);

        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return false;
            }

            // Opening the stream truncates an existing cache file, so bytes from a longer earlier
            // copy do not remain.
            fos = new FileOutputStream(dstFile);
            ReadableByteChannel src = Channels.newChannel(is);
            FileChannel dst = fos.getChannel();

            // Asks for up to Long.MAX_VALUE bytes from file offset 0, so the blocking source is
            // read until end of stream in this one call.
            dst.transferFrom(src, 0, Long.MAX_VALUE);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the input and the output file on both the success path
            // and the IOException path.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        cachedPath = dstFile.getPath();
        return true;
    }
}
