/*
 * Tests the picture gallery screen with two 1280x960 JPEG files, one tagged to turn 90 degrees,
 * whose paths are passed in the "data" extra. Each page must show a bitmap sampled down to the
 * screen, and the tagged one must be shown turned. Paging back must reuse the cached bitmap, and
 * destroying the screen must recycle both bitmaps. Files are written with ImageIO and tagged with
 * ExifInterface in a temporary folder that the rule clears after each test.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lannorio.sdk.activity.OasisSdkPictureGalleryActivity;
import com.lannorio.sdk.activity.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Job 12: the gallery pages image files at screen size, turned as their EXIF says; closing frees them. */
public class PictureGalleryScreenTest extends GameTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 1280x960 JPEG, with the EXIF orientation when not 0. */
    String jpeg(String name, int exifOrientation) throws Exception {
        File file = folder.newFile(name);
        // A blank RGB image; only its size matters to the sampling checks.
        ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifOrientation);
            exif.saveAttributes();
        }
        return file.getPath();
    }

    static ImageView page(OasisSdkPictureGalleryActivity gallery, int item) {
        ViewPager pager = gallery.findViewById(R.id.oasisgames_sdk_pictrue_gallery_viewpager);
        pager.setCurrentItem(item);
        return pager.findViewById(R.id.oasisgames_sdk_pictrue_gallery_item_img);
    }

    static Bitmap shown(ImageView image) {
        Drawable drawable = image.getDrawable();
        // Null until decoding has finished, or when the drawable is not a bitmap.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static Bitmap loaded(ImageView image) {
        // Decoding is asynchronous, so the page is polled until a bitmap is shown.
        waitFor("the decoded picture", () -> shown(image) != null);
        return shown(image);
    }

    @Test
    public void galleryShowsScreenSizedTurnedPicturesAndRecyclesThemOnClose() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(jpeg("plain.jpg", 0),
                jpeg("turned.jpg", ExifInterface.ORIENTATION_ROTATE_90)));
        ActivityController<OasisSdkPictureGalleryActivity> controller = Robolectric.buildActivity(
                OasisSdkPictureGalleryActivity.class, new Intent().putStringArrayListExtra("data", paths)).setup();
        OasisSdkPictureGalleryActivity gallery = controller.get();
        Bitmap plain = loaded(page(gallery, 0));
        // 320x470 screen: sampled by round(960 / 320) = 3.
        assertEquals(1280 / 3.0, plain.getWidth(), 1);
        // 960 / 3 = 320 high, and 1280 / 3 ≈ 426.7 wide, hence the tolerance of 1.
        assertEquals(320, plain.getHeight());
        // A swipe to the left shows page 2.
        ViewPager pager = gallery.findViewById(R.id.oasisgames_sdk_pictrue_gallery_viewpager);
        long time = SystemClock.uptimeMillis();
        // Down at x=250, move to 150, up at 100, all at one timestamp: a 150 px drag to the left,
        // which the pager takes as a swipe to the next page.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_UP, 100}}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time, (int) step[0], step[1], 100, 0));
        }
        assertEquals(1, pager.getCurrentItem());
        Bitmap turned = loaded((ImageView) pager.findViewById(R.id.oasisgames_sdk_pictrue_gallery_item_img));
        // Turned 90 degrees, so the sides swap: 320 wide and about 427 high.
        assertEquals(320, turned.getWidth());
        assertEquals(1280 / 3.0, turned.getHeight(), 1);
        // The same object, not only equal pixels, shows page 0 was taken from the cache and not
        // decoded again.
        assertSame("from the cache", plain, shown(page(gallery, 0)));
        // The full lifecycle down to destroy is what frees the bitmaps.
        controller.pause().stop().destroy();
        assertTrue(plain.isRecycled());
        assertTrue(turned.isRecycled());
    }
}
