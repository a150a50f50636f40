/*
 * Shows a swipeable gallery of images whose URLs come from the launching intent's "data" string
 * list. A ViewPager asks the inner PictureAdapter for pages. Each page takes its bitmap straight
 * from bitmapCache, or starts an ImageLoadTask that decodes the image on a background thread,
 * stores it in the cache and sets it on the page if the view's tag still holds that URL. While a
 * load runs, an AsyncDrawable on the ImageView links the view back to its task, so a second
 * request for the same view can find it. When the activity is destroyed, cached bitmaps are
 * recycled and the cache is emptied.
 */
package com.lannorio.sdk.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannorio.sdk.base.entity.TargetImageOptions;
import com.lannorio.sdk.base.utils.BitmapUtils;
import com.lannorio.sdk.base.utils.CommonUtils;
import com.lannorio.sdk.base.utils.MyImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class OasisSdkPictureGalleryActivity extends OasisSdkBaseActivity {

    /**
     * 图片列表
     */
    public List<String> imageUrls = new ArrayList<String>();

    /**
     * 图片缓存
     */
    Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    final String TAG = OasisSdkPictureGalleryActivity.class.getName();
    private ViewPager viewPager;
    private PictureAdapter pictureAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_picture_gallery);
        // Must run before init(), because setting the adapter makes the ViewPager call getCount()
        // on this list.
        imageUrls = this.getIntent().getStringArrayListExtra("data");
        init();
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.oasisgames_sdk_pictrue_gallery_viewpager);
        pictureAdapter = new PictureAdapter();
        viewPager.setAdapter(pictureAdapter);

        initializeToolbar(R.drawable.oasisgames_sdk_pictrue_gallery_back, 0, null);
        setTitle("");
        // The toolbar is tinted and made half transparent so it sits over the images without
        // hiding them.
        mToolbar.setBackgroundColor(getResources().getColor(R.color.oasisgames_sdk_saomiao_result_view));
        mToolbar.setAlpha(0.5f);
    }

    /**
     * 释放位图资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearBitmapCache();
    }

    /**
     * 清空已经加载的图片资源
     */
    public void clearBitmapCache() {

        // Load tasks still running put into the cache from their threads, so the map stays
        // locked while it is walked.
        synchronized (bitmapCache) {
            if (!bitmapCache.isEmpty()) {
                Iterator<Entry<String, Bitmap>> iterator = bitmapCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    // 循环回收位图
                    Entry<String, Bitmap> entry = iterator.next();
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // The map is cleared only after every bitmap is recycled, so no later page can be
                // handed a recycled bitmap from the cache.
                System.gc();
                bitmapCache.clear();
            }
        }
    }

    public class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = View.inflate(OasisSdkPictureGalleryActivity.this, R.layout.oasisgames_sdk_picture_gallery_item,
                    null);

            MyImageView image = (MyImageView) view.findViewById(R.id.oasisgames_sdk_pictrue_gallery_item_img);
            // A URL already cached is shown at once; any other starts a load. keySet().contains
            // and get are two separate calls on the synchronized map, not one atomic step.
            Set<String> cachedUrls = bitmapCache.keySet();
            String url = imageUrls.get(position);

            if (cachedUrls.contains(url)) {
                image.setImageBitmap(bitmapCache.get(url));
            } else {
                loadImage(url, image);
            }

            // onPostExecute sets a loaded bitmap only while this tag still equals the task's URL.
            image.setTag(url);

            container.setTag(view);
            container.addView(view);

            // The inflated view is itself the page key that isViewFromObject compares by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 加载图片
         * @param url
         * @param imageView
         */
        public void loadImage(final String url, final ImageView imageView) {
            // 返回true时启动新的加载任务，返回false时不加载
            boolean shouldLoad = cancelPreviousLoad(url, imageView);

            // The AsyncDrawable holds no bitmap. It only keeps a weak link to the task, so a later
            // cancelPreviousLoad on the same view can find the running load.
            if (shouldLoad) {
                // 执行Asynctask
                ImageLoadTask task = new ImageLoadTask(imageView);
                AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(url);
            }
        }

        /**
         * 如果该ImageView已有相同url的加载任务，取消它并返回true；已有不同url的任务则返回false；没有任务时返回true
         * @param url
         * @param imageView
         * @return
         */
        public boolean cancelPreviousLoad(String url, ImageView imageView) {
            // Example: if the view shows an AsyncDrawable whose task has URL A, a request for A
            // cancels that task and returns true so a new one starts, while a request for B
            // returns false and starts nothing. A view with any other drawable, or whose task has
            // already been collected, returns true.
            ImageLoadTask loadTask = getLoadTask(imageView);
            if (loadTask != null) {
                String prevUrl = loadTask.url;
                if (prevUrl.equals(url)) {
                    loadTask.cancel(true);
                    return true;
                } else {
                    // 不同的URL，本次不进行加载
                    return false;
                }
            }

            return true;
        }

        /**
         * 返回drawable关联的ImageLoadTask
         * @param imageView
         * @return
         */
        private ImageLoadTask getLoadTask(ImageView imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncDrawable) {
                    AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                    return asyncDrawable.getTask();
                }
            }

            return null;
        }

        class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

            /**
             * Held weakly so a pending load does not keep a removed page's view in memory.
             */
            private final WeakReference<ImageView> imageViewRef;
            /**
             * Stays empty until loadBitmap runs on the background thread; onPostExecute compares
             * it with the view's tag.
             */
            private String url = "";

            public ImageLoadTask(ImageView imageView) {
                imageViewRef = new WeakReference<ImageView>(imageView);
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                return loadBitmap(params);
            }

            protected Bitmap loadBitmap(String... params) {
                url = params[0];
                DisplayMetrics dm = CommonUtils.getDisplayMetrics(OasisSdkPictureGalleryActivity.this);
                
                // The decode target is the screen's width and height in pixels, taken from the
                // activity's display metrics.
                TargetImageOptions options = new TargetImageOptions(dm.widthPixels, dm.heightPixels, 0, true, false, false);
                Bitmap bitmap = BitmapUtils.decodeTargetImage(url, options);

                // Written from the background thread; the synchronized map is what the UI thread
                // reads.
                bitmapCache.put(url, bitmap);
                return bitmap;
            }

            protected void onPostExecute(final Bitmap result) {
                // With a null result nothing is set, and the view keeps its empty AsyncDrawable.
                if (imageViewRef != null && result != null) {
                    final ImageView imageView = imageViewRef.get();
                    if (imageView != null && url.equals(imageView.getTag())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(result);

                            }
                        });
                    }
                }
            }
        }

        class AsyncDrawable extends BitmapDrawable {
            /**
             * getTask returns null once the task has been collected, which getLoadTask passes on
             * as "no task".
             */
            private final WeakReference<ImageLoadTask> taskRef;

            public AsyncDrawable(Resources res, Bitmap bitmap, ImageLoadTask imageLoadTask) {
                super(res, bitmap);
                taskRef = new WeakReference<ImageLoadTask>(imageLoadTask);
            }

            public ImageLoadTask getTask() {
                return taskRef.get();
            }
        }
    }

}
