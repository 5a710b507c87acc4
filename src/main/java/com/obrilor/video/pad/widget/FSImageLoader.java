/*
 * Wraps the Universal Image Loader singleton in static helpers. init or checkConfig builds a
 * configuration from thread and cache sizes read from FSConfig. Each displayX method loads a URL
 * into an ImageView with an option set whose placeholder drawable depends on the image kind. All
 * option sets and the disk-cache directory are computed once, when the class loads. displayImage
 * recovers from an uninitialized loader by initializing it with the application context and
 * retrying.
 */
package com.obrilor.video.pad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.obrilor.video.config.FSConfig;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.pad.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class FSImageLoader {

    private static final String TAG = "FSImageLoader";

    // 剧照图片的展示
    private static final DisplayImageOptions stillOptions = getDisplayImageOptions(R.drawable.icon_template_wide_default);
    // 海报图片的展示
    private static final DisplayImageOptions posterOptions = getDisplayImageOptions(R.drawable.channel_post_media_default);
    // 图标图片的展示
    private static final DisplayImageOptions iconOptions = getDisplayImageOptions(R.drawable.icon_obrilor);
    // 焦点图片的展示
    private static final DisplayImageOptions focusOptions = getDisplayImageOptions(R.drawable.pic_main_gallery_default);
    // 频道图片的展示
    private static final DisplayImageOptions channelOptions = getDisplayImageOptions(R.drawable.channel_default);
    // 登录页按钮的展示
    private static final DisplayImageOptions loginOptions = getDisplayImageOptions(R.drawable.icon_personal_register_login);
    /**
     * Same settings as loginOptions with a different placeholder; used only by displayLogin2.
     */
    private static final DisplayImageOptions loginOptions2 = getDisplayImageOptions(R.drawable.icon_personal_login);

    // imageloader cache dir
    private static final String CATCH_DIR = FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.CACHE_IMG) + "/aimg";

    /**
     * Errors in building or applying the configuration are logged, not thrown, so the loader may
     * stay uninitialized; displayImage then retries initialization through checkConfig.
     */
    public static void init(Context context) {
        try {
            ImageLoader.getInstance().init(getConfig(context));
        } catch (Exception e) {
            FSLogcat.e(TAG, "init", e);
        }
    }

    /**
     * Cache sizes from FSConfig are megabytes converted to bytes; for example, 16 gives 16 * 1024
     * * 1024 = 16777216, and values of 2048 or more overflow int. If the build with the LRU disk
     * cache under the aimg directory throws, it is logged. The config is then rebuilt with the
     * same thread and memory settings but no custom disk cache, and an exception from that second
     * build reaches the caller.
     */
    private static ImageLoaderConfiguration getConfig(Context context) {
        ImageLoaderConfiguration config;
        try {
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_LOAD_THREAD_SIZE))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LRULimitedMemoryCache(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024))
                    .memoryCacheSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024)
                    .diskCache(new LruDiskCache(new File(CATCH_DIR), new Md5FileNameGenerator(), FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_DISK_CACHE_SIZE) * 1024 * 1024))
                    .diskCacheSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_DISK_CACHE_SIZE) * 1024 * 1024)
                    .build();
        } catch (Exception e) {
            FSLogcat.e(TAG, "getConfig", e);
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_LOAD_THREAD_SIZE))
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LRULimitedMemoryCache(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024))
                    .memoryCacheSize(FSConfig.getInstance().getInt(FSConfig.ConfigID.WIDGET_IAMGELOADER_MEMORY_CACHE_SIZE) * 1024 * 1024)
                    .build();
        }
        return config;
    }

    /**
     * Initializes only while the loader is not yet initialized, so repeated calls are harmless;
     * errors are logged.
     */
    public static void checkConfig(Context context) {
        try {
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(getConfig(context));
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "checkConfig", e);
        }
    }

    /**
     * 获取image显示动作的参数
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getDisplayImageOptions(int defaultDrawableId) {
        // One drawable serves as the placeholder while loading, for an empty URI and on failure.
        // Images are cached in memory and on disk, scaled to the target size, and decoded as
        // RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultDrawableId)
                .showImageForEmptyUri(defaultDrawableId)
                .showImageOnFail(defaultDrawableId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    /**
     * 按参数显示图片
     *
     * @param url
     * @param imageView
     * @param options
     */
    protected static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        // The loader throws IllegalStateException when used before init. The handler then
        // initializes it from the view's application context and retries only if that succeeded.
        // Any other Throwable, including errors such as OutOfMemoryError, is logged and swallowed.
        try {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        } catch (IllegalStateException e) {
            FSLogcat.e(TAG, "displayImage=IllegalStateException=>" , e);
            checkConfig(imageView.getContext().getApplicationContext());
            if (ImageLoader.getInstance().isInited()) {
                displayImage(url, imageView, options);
            }
        } catch (Throwable e) {
            FSLogcat.e(TAG, "displayImage=Throwable=>" ,e);
        }
    }

    /**
     * 显示剧照图片的HelperMethod
     *
     * @param url 图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayStill(String url, ImageView imageView) {
        displayImage(url, imageView, stillOptions);
    }

    /**
     * 显示海报图片的HelperMethod
     *
     * @param url 海报图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayPoster(String url, ImageView imageView) {
        displayImage(url, imageView, posterOptions);
    }

    /**
     * 显示图标图片的HelperMethod
     *
     * @param url 图标图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayIcon(String url, ImageView imageView) {
        displayImage(url, imageView, iconOptions);
    }

    /**
     * 显示焦点图片的HelperMethod
     *
     * @param url 焦点图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayFocus(String url, ImageView imageView) {
        displayImage(url, imageView, focusOptions);
    }

    /**
     * 显示频道图片的HelperMethod
     *
     * @param url 频道图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayChannel(String url, ImageView imageView) {
        displayImage(url, imageView, channelOptions);
    }

    /**
     * 显示登录页按钮图片的HelperMethod
     *
     * @param url 按钮图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayLogin(String url, ImageView imageView) {
        displayImage(url, imageView, loginOptions);
    }

    /**
     * 显示登录页按钮图片的HelperMethod
     *
     * @param url 按钮图片URL
     * @param imageView 显示图片的目标View
     */
    public static void displayLogin2(String url, ImageView imageView) {
        displayImage(url, imageView, loginOptions2);
    }

    /**
     * 销毁ImageLoader
     * <p/>
     * 注意: 该方法会调用ImageLoader.getInstance().destroy()
     */
    public static void onDestroy() {
        // After destroy the loader counts as uninitialized, so the next displayImage takes the
        // IllegalStateException path and initializes it again.
        ImageLoader.getInstance().destroy();
    }

}
