/*
 * Caches sized bitmaps as PNG files in the app cache directory, keyed by a prefix and the target
 * size. getBitmap returns a cached file when one exists. Otherwise it decodes from a file path,
 * falls back to a resource, rounds corners when asked, and writes the result back for next time.
 * clearCache deletes files by name prefix, which is how callers force a fresh decode under the
 * same prefix.
 */
package com.priraren.solitaire.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapCache {
    private final Context context;

    /**
     * Only prefix and size form the name, e.g. prefix "bg" at 320 by 480 gives bg320x480.png;
     * path, resource and corner radius are not part of it.
     */
    private final File cacheFile(String prefix, int width, int height) {
        return new File(context.getCacheDir(), prefix + width + "x" + height + ".png");
    }

    /**
     * Write failures are swallowed, so getBitmap still returns the decoded bitmap even when
     * nothing usable reaches disk.
     */
    private final void writeBitmap(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, fileOutputStream);
            }
            fileOutputStream.flush();
        } catch (IOException ignored) {
        } finally {
            ActivityUtils.closeQuietly(fileOutputStream);
        }
    }

    public final Bitmap getBitmap(String path, int resId, String cachePrefix, int width, int height, int cornerRadius) {
        File cacheFile = cacheFile(cachePrefix, width, height);
        // A hit ignores path, resId and cornerRadius, so whatever was cached under this prefix and
        // size is returned, decoded at full size.
        if (cacheFile.isFile()) {
            return BitmapLoader.INSTANCE.loadFile(cacheFile.getAbsolutePath());
        }
        // The file path is tried first; a null path or a failed decode falls through to the
        // resource. A positive cornerRadius is used for both the x and y radius.
        Bitmap bitmap = path != null ? cornerRadius > 0 ? BitmapLoader.INSTANCE.loadRoundedFile(path, width, height, cornerRadius, cornerRadius) : BitmapLoader.INSTANCE.loadFileScaled(path, width, height) : null;
        if (bitmap == null) {
            bitmap = cornerRadius > 0 ? BitmapLoader.INSTANCE.loadRoundedResource(resId, width, height, cornerRadius, cornerRadius, context.getResources()) : BitmapLoader.INSTANCE.loadResource(resId, width, height, context.getResources());
        }
        if (bitmap != null) {
            writeBitmap(bitmap, cacheFile);
        }
        return bitmap;
    }

    /**
     * Does nothing when shouldClear is false; a null listing is skipped and delete results are not
     * checked.
     */
    public final void clearCache(String prefix, boolean shouldClear) {
        if (shouldClear) {
            File[] listFiles = context.getCacheDir().listFiles(new PrefixFilter(prefix));
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
    }

    public BitmapCache(Context context) {
        this.context = context;
    }
}
