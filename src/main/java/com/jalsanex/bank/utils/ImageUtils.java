/*
 * Wraps the shared Universal Image Loader singleton as static helpers. init configures it and
 * captures its disk and memory caches. The displayImage overloads build DisplayImageOptions with
 * placeholder drawables, pass the URI through formUri and hand the request to the loader. Unless a
 * caller supplies its own listener, a load finishes in AnimateFirstDisplayListener, which fades
 * the image in the first time its URI is shown and records that URI in a shared list. init must
 * run before the cache helpers or displayImageWithPreview, because the cache fields stay null
 * until then.
 */
package com.jalsanex.bank.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片处理工具类
 */
public class ImageUtils {

	/**
	 * 显示图片，默认下载失败或地址错误显示透明图片
	 *
	 * @param uri
	 * @param imageView
	 */
	public static void displayImage(String uri, ImageView imageView) {
		// Delegates with SHORTNETURL, which formUri passes through unchanged, so the shared
		// options field applies.
		displayImage(uri, imageView, ImageloadType.SHORTNETURL);
	}
	/**
	 * Completion listener shared by the display overloads; its other callbacks keep the no-op
	 * behaviour of SimpleImageLoadingListener.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			displayAnimate(imageUri, view, loadedImage);
		}
	}

	/**
	 * Fades in over 500 ms only when imageUri is not yet in displayedImages, then records it, so
	 * later displays of the same URI in this process appear without animation. A null bitmap does
	 * nothing, and the view must be an ImageView or the cast throws ClassCastException.
	 */
	private static void displayAnimate(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
	/**
	 * Must be called before the display and cache helpers; it fills diskCache and memoryCache from
	 * the configured loader.
	 */
	public static void init(Context context) {
		// Thread priority is NORM_PRIORITY - 2 (5 - 2 = 3) with three loader threads. LIFO
		// queueing serves the newest requests first. The memory cache is capped at 2 MB
		// (2*1024*1024 bytes) with frequency-based eviction, and disk files are named by the MD5
		// of the URI within a 20 MB limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(20 * 1024 * 1024).build();
		imageLoader.init(config);
		diskCache = imageLoader.getDiskCache();
		memoryCache = imageLoader.getMemoryCache();

	}

	/**
	 * 得到一个不做任何处理的图片加载监听
	 * @return
	 */
	public static SimpleImageLoadingListener getDefaultImageLoadingListener(){
		return new SimpleImageLoadingListener();
	}

	/**
	 * 获取默认选项
	 * @return
	 */
	public static DisplayImageOptions getDefaultOption(){
		// Builds fresh options with the transparent placeholder for all three states; unlike the
		// options field, it sets neither RGB_565 nor EXACTLY scaling.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	/**
	 * 获取ImageLoader对象
	 * @return
	 */
	public static ImageLoader getImageLoader(){
		return imageLoader;
	}

	/**
	 * 停止图片下载器工作
	 */
	public static void stop() {
		imageLoader.stop();
	}

	/**
	 * 清除磁盘缓存
	 */
	public static void clearDiskCache() {
		// Throws NullPointerException if init has not run, since diskCache is assigned only there.
		diskCache.clear();
	}

	/**
	 * 清除内存缓存
	 */
	public static void clearMemoryCache() {
		// Same precondition as clearDiskCache: memoryCache is null until init.
		memoryCache.clear();
	}

	/**
	 * 根据view获取图片加载的url
	 * @param imageView
	 * @return
	 */
	public static String getLoadingUriForView(ImageView imageView){
		return imageLoader.getLoadingUriForView(imageView);
	}
	/**
	 * 显示图片，默认下载失败或地址错误显示透明图片
	 *
	 * @param uri
	 * @param imageView
	 * @param type
	 */
	public static void displayImage(String uri, ImageView imageView, ImageloadType type) {
		// Uses the shared options field, so images decode as RGB_565 (two bytes per pixel) and are
		// scaled down exactly to the target size.
		imageLoader.displayImage(formUri(uri,type), imageView, options, animateFirstDisplayListener, null);
	}
	/**
	 * 显示图片，下载失败或地址错误显示给定图片ID图片
	 *
	 * @param uri
	 * @param imageView
	 * @param imageRes
	 */
	public static void displayImage(String uri, ImageView imageView, int imageRes) {
		// The resource id is the placeholder for loading, for an empty URI and for failure; a new
		// options object is built on every call.
		imageLoader.displayImage(formUri(uri,ImageloadType.SHORTNETURL), imageView,new DisplayImageOptions.Builder().showImageOnLoading(imageRes).showImageForEmptyUri(imageRes).showImageOnFail(imageRes).cacheInMemory(
				true).cacheOnDisk(true).considerExifParams(true).build(),
				animateFirstDisplayListener, null);
	}
	public static void displayImage4DefaultColor(String uri, ImageView imageView, int color) {
		// Wraps the colour in a ColorDrawable and reuses the Drawable overload, so the colour
		// fills the view while loading or after a failure.
		displayImage(uri, imageView, new ColorDrawable(color));
	}
	/**
	 * 显示图片，下载失败或地址错误显示默认图片
	 *
	 * @param uri
	 * @param imageView
	 * @param defaultDrawable
	 */
	public static void displayImage(String uri, ImageView imageView,Drawable defaultDrawable) {
		// A null drawable falls back to the transparent default, so all three states still get a
		// placeholder.
		if (defaultDrawable == null) {
			defaultDrawable = drawable;
		}
		imageLoader.displayImage(formUri(uri,ImageloadType.SHORTNETURL), imageView,new DisplayImageOptions.Builder().showImageOnLoading(defaultDrawable).showImageForEmptyUri(defaultDrawable).showImageOnFail(defaultDrawable).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build(), animateFirstDisplayListener, null);
	}
	/**
	 * 显示图片
	 * @param uri
	 * @param imageView
	 * @param loadingImg 加载时显示图片
	 * @param imgType 路径类型
	 */
	public static void displayImage(String uri, ImageView imageView, Drawable loadingImg, ImageloadType imgType){
		// Passes null for the empty and failure drawables, so only the loading state gets a
		// placeholder.
		displayImage(uri, imageView, null, null, loadingImg, null, null, imgType);
	}
	/**
	 * 显示图片
	 * @param uri
	 * @param imageView
	 * @param loadingImg 加载时显示图片
	 * @param emptyImg 为null时显示图片
	 * @param failImg 加载失败显示图片
	 * @param imgType 路径类型
	 */
	public static void displayImage(String uri, ImageView imageView, Drawable loadingImg, Drawable emptyImg, Drawable failImg, ImageloadType imgType){
		displayImage(uri, imageView, null, null, loadingImg, emptyImg, failImg, imgType);
	}
	/**
	 * 显示图片
	 * @param uri
	 * @param imageView
	 * @param lis 加载监听
	 * @param progressListener 加载进度监听
	 * @param loadingImg 加载时显示图片
	 * @param emptyImg 为null时显示图片
	 * @param failImg 加载失败显示图片
	 * @param imgType
	 */
	public static void displayImage(String uri, ImageView imageView, final ImageLoadingListener lis, ImageLoadingProgressListener progressListener, Drawable loadingImg, Drawable emptyImg, Drawable failImg, ImageloadType imgType){
		DisplayImageOptions options_ = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImg)
				.showImageForEmptyUri(emptyImg)
				.showImageOnFail(failImg)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		displayImage(uri, imageView, lis, progressListener, imgType, options_);
	}
	public static void displayImage(String uri, ImageView imageView, final ImageLoadingListener lis, ImageLoadingProgressListener progressListener, ImageloadType imgType, DisplayImageOptions options){
		// With no caller listener, the shared animate listener is used directly. Otherwise a
		// wrapper forwards every callback to lis and runs the fade-in step before
		// lis.onLoadingComplete, so custom listeners keep the first-display animation.
		imageLoader.displayImage(formUri(uri,imgType), imageView, options,( lis == null ? animateFirstDisplayListener : new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				lis.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				lis.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				animateFirstDisplayListener.onLoadingComplete(imageUri, view, loadedImage);
				lis.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				lis.onLoadingCancelled(imageUri, view);
			}
		}), progressListener);
	}
	/**
	 * 显示带有预览图的网络图片,
	 * <br>若本地预览图有的话，先显示预览图，
	 * <br>否则显示默认图片
	 * @param uri
	 * @param imageView
	 * @param defaultImg
	 */
	public static void displayImageWithPreview(final String uri, final ImageView imageView, Drawable defaultImg){
		// The uri is used as given here, without formUri, for both the cache lookups and the loads
		// below.
		File realFile = diskCache.get(uri);
		Bitmap realMemBitmap = memoryCache.get(uri);
		File smlImgFile = diskCache.get(uri);
		Bitmap smlImgMemBitmap = memoryCache.get(uri);
		// realFile and smlImgFile come from the same lookup, as do the two bitmaps. When both
		// memory lookups return the same bitmap, the first group is true either way: a live bitmap
		// satisfies the second test and a missing or recycled one the third. The branch then turns
		// on whether the disk cache lacks an existing file for uri.
		if(((realFile != null && realFile.exists())||(realMemBitmap != null && !realMemBitmap.isRecycled()) || (smlImgMemBitmap == null || smlImgMemBitmap.isRecycled())) && (smlImgFile == null || !smlImgFile.exists())){
			DisplayImageOptions options_ = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImg)
					.showImageForEmptyUri(defaultImg)
					.showImageOnFail(defaultImg)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			// Single load with defaultImg as placeholder, ending in the fade-in listener.
			imageLoader.displayImage(uri, imageView, options_, animateFirstDisplayListener, null);

		}else{
			DisplayImageOptions options_ = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultImg)
					.showImageForEmptyUri(defaultImg)
					.showImageOnFail(defaultImg)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			// Loads once with defaultImg. Then, on completion or failure, it issues a second load
			// of the same URI into imageView with options that set no placeholders.
			imageLoader.displayImage(uri, imageView, options_,new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					imageLoader.displayImage(imageUri, imageView,  new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap loadedImage) {

					imageLoader.displayImage(imageUri, imageView,  new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		}
	}

	/**
	 * 异步加载图片，默认下载失败或地址错误显示默认图片
	 *
	 * @param uri 地址
	 * @param targetImageSize 要转换的大小
	 * @param lis 监听
	 * @param type
	 */
	public static void loadImage(String uri, ImageSize targetImageSize, ImageLoadingListener lis,ImageloadType type) {
		// Loads without a target view and delivers the bitmap, sized for targetImageSize, to lis.
		// These options leave the memory and disk cache flags at the builder's defaults, unlike
		// the display overloads.
		imageLoader.loadImage(formUri(uri,type), targetImageSize, new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable).
				considerExifParams(true).build(), lis);
	}
	/**
	 * 异步加载图片，默认下载失败或地址错误显示默认图片 拥有进度
	 *
	 * @param uri 地址
	 * @param targetImageSize 要转换的大小
	 * @param lis 监听
	 * @param progressListener 下载进度监听
	 * @param type
	 *
	 */
	public static void loadImageWithProgress(String uri, ImageSize targetImageSize, ImageLoadingListener lis, ImageLoadingProgressListener progressListener, ImageloadType type) {
		// Same as loadImage, but also reports download progress to progressListener.
		imageLoader.loadImage(formUri(uri,type), targetImageSize, new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable).showImageOnFail(drawable).
				considerExifParams(true).build(), lis, progressListener);
	}
	/**
	 * 根据ImageloadType获取uri
	 * @param uri
	 * @param type
	 * @return
	 */
	private static String formUri(String uri,ImageloadType type){
		// A null type makes the enum switch throw NullPointerException.
		String uriFinal=null;
		switch (type) {
			case WHOLE:
				uriFinal=uri;
				break;
			case SHORTNETURL:
				uriFinal=uri;
				break;
			case LOCALURL:
				if(uri!=null&&uri.toLowerCase().startsWith("file")){
					uriFinal=uri;
				}else{
					uriFinal="file:"+"////"+uri;
				}
				break;
		}
		return uriFinal;
	}
	/**
	 * Private constructor keeps the class static-only.
	 */
	private ImageUtils() {}
	/**
	 * Tells formUri how to treat the uri; each constant carries a descriptive label that getValue
	 * returns.
	 */
	public enum ImageloadType{
		/**网络短url*/
		SHORTNETURL("网络短url"),
		/**本地url*/
		LOCALURL("本地url"),
		/**完整url	包括本地与网络*/
		WHOLE("完整url，包括本地与网络");
		private String value;
		ImageloadType(String value) {
			this.value=value;
		}

		public String getValue() {
			return value;
		}
	}
	/**
	 * One shared instance, so every overload that uses it records into the same displayedImages
	 * list.
	 */
	private final static  SimpleImageLoadingListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * URIs already faded in. The synchronized wrapper serializes each contains and add call, and
	 * contains scans the list linearly.
	 */
	private final static  List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Process-wide loader singleton, configured by init.
	 */
	private final static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Transparent placeholder shared by the default options and the fallbacks.
	 */
	private final static Drawable drawable=new ColorDrawable(Color.TRANSPARENT);
	/**
	 * Used only by displayImage(uri, imageView, type), and through it by the two-argument
	 * overload.
	 */
	private final static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(drawable).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).build();
	/**
	 * Both cache fields are assigned in init and are null before it.
	 */
	private static DiskCache diskCache;
	private static MemoryCache memoryCache;

}
