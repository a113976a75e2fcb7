/*
 * Decodes bitmaps from raw resources and files at a requested size, optionally with rounded
 * corners. decodeStream picks a power-of-two sample size with calculateSampleSize, decodes a
 * centered source region whose shape matches the request, and scales it to exactly the requested
 * size, so the image is center-cropped rather than stretched. Intermediate and input bitmaps are
 * recycled along the way, so a bitmap passed to roundCorners must not be used afterwards.
 * loadScaledResource takes a separate BitmapFactory path that can keep the source aspect ratio
 * when one dimension is -1.
 */
package com.priraren.solitaire.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    public static final BitmapLoader INSTANCE = new BitmapLoader();

    // Doubles the sample size while the halved image stays larger than the requested size; -1 means no limit.
    private final int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // The loop stops once either halved dimension would reach the request, so the sampled
        // image stays at least the requested size. Example: 2000x1500 to 300x200 has halves 1000
        // and 750; 1 becomes 2, then 4 (500>300, 375>200), then 250>300 fails, giving 4. When only
        // one dimension exceeds its limit, the other fails the loop test at once and the result is
        // 1.
        int sampleSize = 1;
        if (reqHeight != -1 && height > reqHeight || reqWidth != -1 && width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            try {
                while ((reqHeight == -1 || halfHeight / sampleSize > reqHeight) && (reqWidth == -1 || halfWidth / sampleSize > reqWidth)) {
                    sampleSize *= 2;
                }
                return sampleSize;
            } catch (Throwable ignored) {
            }
        }
        return sampleSize;
    }

    /**
     * The input is returned unchanged when either radius is not positive or it is null. Otherwise
     * a rounded rectangle is filled on a transparent ARGB_8888 canvas, and the source is drawn
     * over it with SRC_IN, so source pixels survive only inside that shape; the source is then
     * recycled.
     */
    private final Bitmap roundCorners(Bitmap bitmap, float radiusX, float radiusY) {
        if (!(radiusX <= 0) && !(radiusY <= 0) && bitmap != null) {
            Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(rounded);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-12434878);
            canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            recycleBitmap(bitmap);
            return rounded;
        }
        return bitmap;
    }

    /**
     * Both requested sizes must be positive or IllegalArgumentException is thrown, so -1 is not
     * accepted here, unlike in calculateSampleSize.
     */
    private final Bitmap decodeStream(InputStream inputStream, int reqWidth, int reqHeight) throws IOException {
        if (!(reqWidth <= 0 || reqHeight <= 0)) {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, true);
            if (decoder == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            try {
                options.inSampleSize = calculateSampleSize(decoder.getWidth(), decoder.getHeight(), reqWidth, reqHeight);
            } catch (Throwable ignored) {
                options.inSampleSize = 1;
            }
            // Example: a 2000x1500 source to 300x200 gives sample 4, a 500x375 sampled size, and
            // scale min(1.667, 1.875) = 1.667. The region is therefore 500x333 sampled pixels, or
            // 2000x1332 source pixels, centered as the rect (0, 84, 2000, 1416). It decodes to
            // 500x333 and is then scaled to 300x200.
            float width = (float) decoder.getWidth() / options.inSampleSize;
            float height = (float) decoder.getHeight() / options.inSampleSize;
            float scale = Math.min(width / reqWidth, height / reqHeight);
            int regionWidth = (int) (reqWidth * scale);
            int regionHeight = (int) (scale * reqHeight);
            Rect rect = new Rect((decoder.getWidth() - options.inSampleSize * regionWidth) / 2, (decoder.getHeight() - options.inSampleSize * regionHeight) / 2, ((decoder.getWidth() - options.inSampleSize * regionWidth) / 2) + (options.inSampleSize * regionWidth), ((decoder.getHeight() - options.inSampleSize * regionHeight) / 2) + (options.inSampleSize * regionHeight));
            // The region and the decoder are both released before the scaled copy is returned.
            Bitmap region = decoder.decodeRegion(rect, options);
            if (region != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(region, reqWidth, reqHeight, false);
                recycleBitmap(region);
                decoder.recycle();
                return scaled;
            }
            // The region could not be decoded: fall back to a transparent bitmap of the requested size.
            decoder.recycle();
            try {
                Bitmap placeholder = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(placeholder);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAlpha(0);
                canvas.drawBitmap(placeholder, 0.0f, 0.0f, paint);
                return placeholder;
            } catch (Throwable ignored) {
                return null;
            }
        }
        throw new IllegalArgumentException("reqWidth and reqHeight must be > 0");
    }

    /**
     * Rounding runs after decoding, so the radii are measured in output pixels.
     */
    public final Bitmap loadRoundedResource(int resId, int width, int height, int radiusX, int radiusY, Resources resources) {
        return roundCorners(loadResource(resId, width, height, resources), radiusX, radiusY);
    }

    /**
     * Only IOException is caught and turned into a null result, so an IllegalArgumentException
     * from decodeStream for non-positive sizes reaches the caller; the stream is closed in every
     * case.
     */
    public final Bitmap loadResource(int resId, int width, int height, Resources resources) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = resources.openRawResource(resId);
            bitmap = decodeStream(inputStream, width, height);
        } catch (IOException ignored) {
        } finally {
            ActivityUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * No sampling or scaling is applied; BitmapCache uses this for cache files already written at
     * their target size.
     */
    public final Bitmap loadFile(String fileName) {
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * A null path returns before opening, and a missing file surfaces as FileNotFoundException, an
     * IOException, so it also yields null.
     */
    public final Bitmap loadFileScaled(String path, int width, int height) {
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        if (path == null) {
            return null;
        }
        try {
            fileInputStream = new FileInputStream(path);
            bitmap = decodeStream(fileInputStream, width, height);
        } catch (IOException ignored) {
        } finally {
            ActivityUtils.closeQuietly(fileInputStream);
        }
        return bitmap;
    }

    public final Bitmap loadRoundedFile(String filename, int width, int height, int radiusX, int radiusY) {
        return roundCorners(loadFileScaled(filename, width, height), radiusX, radiusY);
    }

    /**
     * Null and already-recycled bitmaps are ignored.
     */
    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * The first decode only fills outWidth and outHeight, which set the sample size for the real
     * decode. A -1 dimension is derived from the other one, keeping the aspect ratio: a decoded
     * 400x600 with width -1 and height 300 gives width (300/600)*400 = 200.
     */
    public final Bitmap loadScaledResource(int resId, int width, int height, Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        try {
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, width, height);
        } catch (Throwable ignored) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeResource(resources, resId, options);
        if (decoded != null) {
            if (width == -1) {
                width = (int) (((float) height / decoded.getHeight()) * decoded.getWidth());
            } else if (height == -1) {
                height = (int) (((float) width / decoded.getWidth()) * decoded.getHeight());
            }
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, false);
            // createScaledBitmap can return the same object when the size already matches, so the
            // decoded bitmap is recycled only when a new one was made.
            if (scaled != decoded) {
                recycleBitmap(decoded);
            }
            return scaled;
        }
        return null;
    }

    private BitmapLoader() {
    }
}
