/*
 * Turns image files, drawable resources, image views and views into bitmaps, sized down where
 * asked. It also turns an image file into bytes for sending and copies a file into the system
 * album. The file and resource decoders use two passes. The first pass reads only the image
 * bounds, calculateInSampleSize picks a power-of-two step from them, and the second pass decodes
 * the pixels. decodeBitmap and getScaledBitmap build on the file decoder. Where a bitmap is
 * replaced by a scaled or cropped copy, the source is recycled, so callers get a single bitmap to
 * own.
 */
package com.privatro.weact.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding, scaling and capturing of bitmaps, and saving an image file into the system album.
 */
public class BitmapUtil {
    /**
     * Tag for the Log.e messages written when reading a file or inserting into the album fails.
     */
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A zero or negative target means no sampling, so the full-size image is decoded.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Example: a 4000x3000 image with a 1000x1000 target halves to 2000x1500. At step 1 both
        // halves are at least 1000, so the step becomes 2. At step 2 the height gives 750, which
        // is less than 1000, so the loop stops. The result is 2, and the image decodes at
        // 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight, Bitmap.Config config) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight and allocates no pixels, so even a very
        // large file is cheap to measure.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset before the second decode; with it still set, the decode would again return
        // only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The same two-pass decode as decodeSampledBitmapFromFile, reading from a resource id instead
     * of a path.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes at full size, with no sampling and the default pixel config; null for a missing
     * path.
     */
    public static Bitmap decodeBitmapNoScale(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * The image file as bytes: the file itself when maxSize is 0, else decoded so that neither
     * side exceeds maxSize and compressed as JPEG. Null when it cannot be read.
     */
    public static byte[] decodeBitmap(String filePath, int maxSize) {
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        // Without a size limit, the file's bytes are returned untouched and not re-encoded.
        if (maxSize <= 0) {
            InputStream in = null;
            try {
                in = new FileInputStream(filePath);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // The loop ends when read returns -1 at the end of the file.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                Log.e(TAG, "decodeBitmap: " + e.getMessage());
                return null;
            } finally {
                try {
                    if (in != null) in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sampling alone keeps each side at or above maxSize, so the result can still be larger.
        // Example: 4000x3000 with maxSize 1000 samples to 2000x1500; the scaling below then gives
        // ratio 0.5 and 1000x750.
        Bitmap bitmap = decodeSampledBitmapFromFile(filePath, maxSize, maxSize, null);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > maxSize) {
            float ratio = (float) maxSize / longest;
            // Math.max(1, ...) stops a very thin image from getting a zero-pixel side, which
            // createScaledBitmap rejects.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                    Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
            // createScaledBitmap can hand back the same object, which must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 90, whatever format the file had, so any
        // transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The pixels are no longer needed once compressed; the byte array holds the result.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * The image file scaled to the given width, keeping its shape.
     */
    public static Bitmap getScaledBitmap(String filePath, int width) {
        // Passing a height of 0 makes calculateInSampleSize return 1, so the file is decoded at
        // full size and then scaled.
        Bitmap bitmap = decodeSampledBitmapFromFile(filePath, width, 0, null);
        // A missing file or a width of 0 or less returns the decode unscaled.
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        // The product is taken in long before dividing so it cannot overflow. Example: 1200x900
        // scaled to width 600 gives 900*600/1200 = 450.
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap getBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // This is the bitmap the drawable holds, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a plain colour, is drawn at the view's
        // current size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageView.getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageView.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The part (left, top)-(right, bottom) of the view as drawn now, clipped to the view.
     */
    public static Bitmap takeViewShot(View view, int left, int top, int right, int bottom) {
        // A view that has not been laid out yet has a zero size and yields null.
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The rectangle is clipped to the view. Example: a 100x80 view with (-10,20)-(150,60)
        // becomes (0,20)-(100,60), a 100x40 bitmap.
        left = Math.max(0, left);
        top = Math.max(0, top);
        right = Math.min(width, right);
        bottom = Math.min(height, bottom);
        if (right <= left || bottom <= top) {
            return null;
        }
        // The whole view is drawn, and the part is then cut out of it.
        Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(whole));
        Bitmap part = Bitmap.createBitmap(whole, left, top, right - left, bottom - top);
        // createBitmap returns the source itself when the part covers the whole bitmap; in that
        // case it must not be recycled.
        if (part != whole) {
            whole.recycle();
        }
        return part;
    }

    /**
     * Inserts the image file into the system album and tells the media scanner.
     */
    public static boolean moveImageToSysAlbum(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // insertImage stores a copy in the media store and returns its URI string, or null on
            // failure. The file on disk stays where it is.
            String url = MediaStore.Images.Media.insertImage(cr, file.getAbsolutePath(), file.getName(), null);
            // Asks the media scanner to index the file at its own path as well.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return url != null;
        } catch (Exception e) {
            Log.e(TAG, "moveImageToSysAlbum: " + e.getMessage());
            return false;
        }
    }
}
