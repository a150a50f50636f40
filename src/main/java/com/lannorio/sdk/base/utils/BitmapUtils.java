/*
 * Decodes image files into bitmaps sized near a requested width and height, then optionally
 * rotates them by their EXIF orientation and clips them to rounded corners. decodeSampledFile
 * reads the image bounds first, picks an integer sample factor with calculateInSampleSize and then
 * decodes again. decodeTargetImage and decodeRotatedImage build on it, calling getExifRotation for
 * the angle and toRoundedBitmap for the corner mask. toRoundedBitmap recycles the bitmap it is
 * given, so a caller must keep using only the bitmap it returns. Both higher-level decoders return
 * null when the file cannot be decoded.
 */
package com.lannorio.sdk.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.lannorio.sdk.base.entity.TargetImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * For a non-negative product the added 0.5 makes the int cast round to nearest, e.g. 2.5 × 1.5
     * = 3.75, plus 0.5 is 4.25, cast to 4.
     */
    public static int roundProduct(float f1, float f2) {
        return (int) (f1 * f2 + 0.5F);
    }

    public static int roundProductCopy(float f1, float f2) {
        return roundProduct(f1, f2);
    }

    /**
     * ThumbnailUtils scales the source and crops its centre so the result is exactly width by
     * height.
     */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }

    /**
     * Draws an anti-aliased rounded rectangle of the given size as an alpha mask, then draws the
     * source unscaled at the origin, so a larger source is cropped at the right and bottom and a
     * smaller one leaves transparent area.
     */
    public static Bitmap toRoundedBitmap(
            Bitmap source, int processImageWidth, int processImageHeight, int radius) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap resultBitmap =
                Bitmap.createBitmap(processImageWidth, processImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawRoundRect(
                new RectF(0, 0, processImageWidth, processImageHeight), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask drawn just before has alpha, which is
        // what produces the rounded corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);

        // Recycling here means the caller hands over ownership of source; after this call only the
        // returned bitmap may be drawn or reused.
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }

        return resultBitmap;
    }

    /**
     * Example: a 4000 × 3000 image with a 1000 × 1000 request takes the width > height branch and
     * gets round(3000 / 1000) = 3; an image no larger than a square request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqWidth || width > reqHeight) {
            // Ratio of the smaller side to the matching requested size
            if (width > height) inSampleSize = Math.round((float) height / (float) reqWidth);
            else inSampleSize = Math.round((float) width / (float) reqHeight);
        }
        // Math.round gives 0 when the side is under half the requested size, so the result is
        // clamped to at least 1, the decoder's no-subsampling value.
        return inSampleSize > 0 ? inSampleSize : 1;
    }

    public static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the second
        // pass below decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A zero in either request dimension means full size: with the image's own bounds as the
        // request, a 4000 × 3000 image gets round(3000 / 4000) = 1.
        if (reqWidth == 0 || reqHeight == 0) {
            reqHeight = options.outHeight;
            reqWidth = options.outWidth;
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be reset, because while it is true decodeFile returns no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Steps run in a fixed order: sampled decode, optional EXIF rotation, then optional rounding,
     * with size, flags and radius all taken from options.
     */
    public static Bitmap decodeTargetImage(String path, TargetImageOptions options) {
        Bitmap sourceBitmap =
                decodeSampledFile(path, options.getTargetWidth(), options.getTargetHeight());

        // A failed decode stops here, before rotation or rounding touch the bitmap.
        if (sourceBitmap == null) return null;
        else {
            if (options.isAdjustOrientation()) {
                int orientation = getExifRotation(path);
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    // createBitmap with this matrix returns a rotated, filtered copy; at 90 or 270
                    // degrees width and height swap, e.g. 3000 × 4000 becomes 4000 × 3000.
                    matrix.postRotate(orientation);
                    sourceBitmap =
                            Bitmap.createBitmap(
                                    sourceBitmap,
                                    0,
                                    0,
                                    sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(),
                                    matrix,
                                    true);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 70;
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                while (sourceBitmap.getByteCount() / 1024 > 800) {
                    try {
                        baos.reset();
                        quality -= 15;
                        if (quality < 0) break;
                        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    } finally {
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Rounding uses the requested size, not the decoded size, so pixels outside it are
            // cropped. A zero request means full size, as in decoding.
            if (options.isRoundCorner()) {
                boolean fullSize = options.getTargetWidth() == 0 || options.getTargetHeight() == 0;
                sourceBitmap =
                        toRoundedBitmap(
                                sourceBitmap,
                                fullSize ? sourceBitmap.getWidth() : options.getTargetWidth(),
                                fullSize ? sourceBitmap.getHeight() : options.getTargetHeight(),
                                options.getRadius());
            }
            return sourceBitmap;
        }
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; flipped, transposed, undefined
     * or missing tags, and an IOException while opening the file, all yield 0, meaning no
     * rotation.
     */
    public static int getExifRotation(String filePath) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int orientation = 0;
        if (exif != null) {
            int exifOrientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Unlike decodeTargetImage, rounding here uses the decoded and possibly rotated bitmap's own
     * size, so nothing is cropped; a radius of 0 or less skips rounding, and with adjustExif false
     * the file is only decoded.
     */
    public static Bitmap decodeRotatedImage(
            String path, int reqWidth, int reqHeight, boolean adjustExif, int radius) {
        if (!adjustExif) {
            return decodeSampledFile(path, reqWidth, reqHeight);
        } else {
            Bitmap sourceBitmap = decodeSampledFile(path, reqWidth, reqHeight);
            // A null from a failed decode is returned before the EXIF data is read.
            if (sourceBitmap == null) return null;

            int orientation = getExifRotation(path);
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                sourceBitmap =
                        Bitmap.createBitmap(
                                sourceBitmap,
                                0,
                                0,
                                sourceBitmap.getWidth(),
                                sourceBitmap.getHeight(),
                                matrix,
                                true);
            }

            ByteArrayOutputStream baos = null;

            try {
                baos = new ByteArrayOutputStream();
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (radius > 0)
                return toRoundedBitmap(
                        sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), radius);
            else return sourceBitmap;
        }
    }
}
