/*
 * Sets up the shared Universal Image Loader instance on demand and supplies preset
 * DisplayImageOptions for the app's image views. displayImage initializes the loader on first use
 * and falls back to a default option set when none is given. Every load it starts goes through one
 * shared listener, which fades an image in only the first time its URI is shown. stop,
 * deleteImage, clearImageloaderMemory and getImageLoader all read or assign the same static
 * imageLoader field, so after stop the next caller initializes it again. The option builders share
 * no state and return a new object on each call, ready to pass into displayImage.
 */
package com.selbemex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.wowsai.crafter4Android.qz.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderUtil {

    /**
     * Handle to the library's singleton loader. Null means it has not been set up here yet or was
     * released by stop; each method checks or assigns it before use.
     */
    private static ImageLoader imageLoader = null;
    /**
     * A single listener instance serves every displayImage call, so the record of already shown
     * URIs it keeps spans the whole process.
     */
    private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Lock object used only by displayImage's initialization block; getImageLoader and deleteImage
     * assign the field without taking it.
     */
    private static Object obj = new Object();


    /**
     * Makes sure the loader is initialized, then starts a load of path into imageView. When
     * options is null it uses a default set: image_default while loading, for an empty URI and on
     * failure, exact scaling to the view, caching in memory and on disc, and RGB_565 decoding.
     */
    public static void displayImage(Context context, String path, ImageView imageView, DisplayImageOptions options, int cornerRadius) {
        if (imageLoader == null) {
            synchronized (obj) {
                // The second null check inside the lock stops two threads that both saw null from
                // each running init.
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                    // Uses 4 loader threads at one step below normal priority and keeps only one
                    // decoded size per URI in the memory cache.
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                            .denyCacheImageMultipleSizesInMemory()
                            .threadPriority(Thread.NORM_PRIORITY - 1)
                            .threadPoolSize(4)
                            .build();
                    imageLoader.init(config);
                }
            }
        }

        DisplayImageOptions options2 = (options == null) ? new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
                .showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build() : options;

        // The library places the placeholder and the final bitmap; the shared listener only adds
        // the first-time fade.
        imageLoader.displayImage(path, imageView, options2, animateFirstListener);
    }

    // 因为显示长图，所以不能让图片经过缩放
    public static DisplayImageOptions getTooLongImgOption() {
        // Memory caching is off, so each display decodes the full-size image again from the disc
        // cache.
        DisplayImageOptions options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
                .showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false).cacheOnDisc(true).build();
        return options2;
    }

    // 用于头像
    public static DisplayImageOptions getHeaderOption() {
        // Uses header_default for all three placeholders and leaves the scale type and displayer
        // at the library defaults.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.header_default).showImageForEmptyUri(R.drawable.header_default).showImageOnFail(R.drawable.header_default).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
        return options;
    }

    // 用于作品显示
    public static DisplayImageOptions getOpusOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default).showImageOnFail(
                R.drawable.image_default).imageScaleType(ImageScaleType.NONE).bitmapConfig(
                Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
        return options;
    }

    public static DisplayImageOptions getEconomyOption() {
        // Builds the same settings as getOpusOption.
        DisplayImageOptions options2 = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.image_default).
                showImageForEmptyUri(R.drawable.image_default).
                showImageOnFail(R.drawable.image_default).
                imageScaleType(ImageScaleType.NONE).
                cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        return options2;
    }

    public static DisplayImageOptions getPersonalBgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.crafter_personal_bg)
                .showImageOnFail(R.drawable.crafter_personal_bg)
                .showImageForEmptyUri(R.drawable.crafter_personal_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        return options;
    }

    public static DisplayImageOptions getGuideStepImageOption() {
        // Sets no placeholder images, unlike most presets here.
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true).build();
        return options;
    }

    public static DisplayImageOptions getCateOption() {
        // Sets only caching and RGB_565; scaling and placeholders stay at the library defaults.
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).build();
        return options;
    }

    public static DisplayImageOptions getGrideViewOption() {
        DisplayImageOptions options = null;
        // Avatar placeholders with exact scaling to the view, cached in memory and on disc.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(
                Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.header_default).showImageForEmptyUri(
                R.drawable.header_default).showImageOnFail(R.drawable.header_default).imageScaleType(
                ImageScaleType.EXACTLY).cacheOnDisc(true).build();
        return options;
    }

    public static DisplayImageOptions getPhotoAlbumOption() {
        // The later cacheInMemory(false) replaces the earlier true, so this preset caches nowhere
        // and loads from the source on every display.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.header_default)
                .showImageForEmptyUri(R.drawable.header_default)
                .showImageOnFail(R.drawable.header_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisc(false)
                .cacheInMemory(false)
                .build();
        return options;
    }

    /**
     * 类目下分类标签的图片展示
     */
    public static DisplayImageOptions getCircleOpusClassifyOption(int cornerRadius) {
        // RoundedBitmapDisplayer draws the loaded bitmap with corners of cornerRadius pixels; the
        // placeholders are shown as drawn.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.crafter_opus_classify_all)
                .showImageForEmptyUri(R.drawable.crafter_opus_classify_all)
                .showImageOnFail(R.drawable.crafter_opus_classify_all)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();

        return options;
    }

    /**
     * 圆形的框
     */
    public static DisplayImageOptions getCircleHeaderOption(int cornerRadius) {
        // The loading placeholder differs from the one used for an empty URI or a failure. For a
        // square view, a radius of half its side draws a circle.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.header_defaut_circle)
                .showImageForEmptyUri(R.drawable.crafter_header_image_default)
                .showImageOnFail(R.drawable.crafter_header_image_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(cornerRadius))
                .build();


        return options;
    }


    /**
     * Fades each URI in once per process. The first successful load of a URI animates the view
     * over 350 ms and records the URI; later loads of that URI appear without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Entries are never removed, so contains scans every URI shown so far.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                // The cast relies on this listener being attached only to ImageView targets, which
                // is how displayImage uses it.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 350);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    /**
     * Destroys the library loader and clears the field, so the next displayImage or getImageLoader
     * call initializes it afresh.
     */
    public static void stop() {
        if (imageLoader != null) {
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    /**
     * 删除图片的内存缓存和磁盘缓存
     */
    public static void deleteImage(String uri, Context context){
        // Returns without effect on a null or empty uri. Otherwise it initializes the loader if
        // needed, with 5 threads rather than the 4 used elsewhere, then evicts the uri from both
        // caches so the next display fetches it again.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        // 未初始化或已被销毁时重新初始化
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .threadPoolSize(5)
                    .build();
            imageLoader.init(config);
        }

        MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
        DiscCacheUtils.removeFromCache(uri, imageLoader.getDiscCache());
    }


    /**
     * 清理缓存
     */
    public static void clearImageloaderMemory() {
        // Empties only the memory cache and keeps the disc cache. Does nothing before
        // initialization or after stop.
        if (imageLoader != null && imageLoader.isInited()) {

            imageLoader.clearMemoryCache();

        }
    }

    //单例模式
    public static ImageLoader getImageLoader(Context context) {
        // Initializes on the first call without the lock that displayImage uses, then returns the
        // shared loader, which is non-null by that point.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration
                    .Builder(context)
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .threadPoolSize(4)
                    .build();
            imageLoader.init(config);
        }

        return imageLoader==null? null : imageLoader;
    }
}
