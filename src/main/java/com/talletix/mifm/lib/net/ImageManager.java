/*
 * Wraps the Universal Image Loader library for showing remote images in ImageViews, and wraps
 * DownLoaderTask for saving images to disk. The private constructor configures the shared
 * ImageLoader with a default placeholder, memory and disk caching, MD5-named disk cache files and
 * last-in-first-out task order. Every display method is an instance method, and instances come
 * only from getInstance, so that setup always runs before any image is shown. The display
 * overloads use the defaults, build per-call options with a caller placeholder, or turn off disk
 * caching and forward a listener. Every download overload funnels into the five-argument
 * LoadImage.
 */
package com.talletix.mifm.lib.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderCallBack;
import com.talletix.mifm.lib.common_util.downLoader.DownLoaderTask;

import java.io.File;

/**
 * 基于 ImageLoader 的图片显示与下载
 */
public class ImageManager {
    /**
     * Created on the first getInstance call; building it also initializes the global ImageLoader.
     */
    private static ImageManager instance;

    private ImageManager() {
        // These become the defaults for the two-argument displayImage: one album placeholder for
        // loading, empty URI and failure, with RGB_565 using 2 bytes per pixel instead of 4 and
        // giving up alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nowplaying_bar_album)
                .showImageForEmptyUri(R.drawable.nowplaying_bar_album)
                .showImageOnFail(R.drawable.nowplaying_bar_album)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).build();
        // A thread priority of NORM_PRIORITY - 2, that is 3, keeps loading threads below normal
        // threads; denyCacheImageMultipleSizesInMemory keeps a single decoded size per URI in
        // memory; LIFO starts the most recently requested image first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(ApplicationInstance.getInstance().getApplication())
                .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // ImageLoader is a process-wide singleton, and init runs here only once because this
        // constructor runs only while instance is null.
        ImageLoader.getInstance().init(configuration);
    }

    public static ImageManager getInstance() {
        if (instance == null)
            instance = new ImageManager();
        return instance;
    }

    public void displayImage(ImageView imageView, String url, int imgRes) {
        // Options are rebuilt on each call so the caller's drawable replaces the default
        // placeholder for loading, an empty URL and failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imgRes)
                .showImageForEmptyUri(imgRes)
                .showImageOnFail(imgRes).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                        bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url,imageView,options);
    }

    public void displayImage(ImageView imageView, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Relies entirely on the defaultDisplayImageOptions set in the constructor.
        imageLoader.displayImage(url,imageView);
    }

    public void displayImage(ImageView imageView, String url, boolean isMemoryCache , ImageLoadingListener listener) {
        // No placeholders and no disk cache here; the caller decides memory caching, and the
        // listener receives the load events.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(isMemoryCache).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                        bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(url,imageView,options,listener);
    }

    //下载图片
    public void LoadImage(String url, String pathImg, String imgName ){
        // The shorter overloads default isSaveLength to false and the callback to null.
        LoadImage(url, pathImg ,  imgName , false , null);
    }
    public void LoadImage(String url, String pathImg, String imgName ,  boolean isSaveLength) {
        LoadImage(url, pathImg ,  imgName , isSaveLength , null);
    }

    public void LoadImage(String url, String pathImg, String imgName ,  DownLoaderCallBack callBack  ) {
        LoadImage(url, pathImg ,  imgName , false , callBack);
    }

    public void LoadImage(String url, String pathImg, String imgName ,  boolean isSaveLength, DownLoaderCallBack callBack  ) {
        // When isSaveLength is false, an existing file at pathImg/imgName counts as already
        // downloaded, and the method returns without starting a task or calling the callback; when
        // it is true, the existence check is skipped and the flag is passed on to the task.
        if(!isSaveLength) {
            File file = new File(pathImg + "/" + imgName);
            if (file.exists()) {
                return;
            }
        }
        DownLoaderTask downLoaderTask = new DownLoaderTask(ApplicationInstance.getInstance().getApplication(), url, pathImg, callBack);
        downLoaderTask.setFileName(imgName);
        downLoaderTask.setIsSaveLength(isSaveLength);
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        downLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
