/*
 * Loads images into ImageViews with Glide, preferring a copy on disk that RsFileUtils finds by
 * file name and URL. On a disk miss, a display call starts two requests for the URL. One decodes
 * the image to bytes, GIF or bitmap depending on the URL text, and writes them to the disk cache
 * with RsFileUtils.putImageToCache. The other shows the image in the view. The listener overloads
 * report success or failure to an ImageLoaderListern, and the random-image methods show a file
 * picked by RsFileUtils and return it.
 */
package com.draravio.ad.adsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;

import java.io.File;

public class ImageLoaderUtils {
	/**
	 * Returns without loading when the view or context is null or the activity is finishing; the
	 * context must be an Activity, since it is cast before any load starts.
	 */
	public static void display(Context context, final String fileName, ImageView img, final String url) {
		if (img==null||context==null||((Activity)context).isFinishing())
			return;

		// A disk hit loads the local file and skips the network, so the cache write below runs
		// only on a miss.
		if (RsFileUtils.imageIsExist(fileName,url)) {
			Glide.with(context).load(RsFileUtils.getDiskImgFile(fileName, url)).into(img);
		} else {
			// Not cached yet: fetch the raw bytes into the disk cache while displaying from the network
			if (url.toLowerCase().contains(".gif")) {
				Glide.with(context).load(url).asGif().toBytes().into(new SimpleTarget<byte[]>() {
					@Override
					public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
						RsFileUtils.putImageToCache(fileName, resource, url);
					}
				});
			} else {
				Glide.with(context).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
					@Override
					public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
						RsFileUtils.putImageToCache(fileName, resource, url);
					}
				});
			}
			// Both callbacks return false, so Glide still handles the outcome itself and sets
			// either the drawable or its error state on the view.
			Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					return false;
				}
			}).into(img);
		}
	}

	/**
	 * Same flow as the display method above, but each outcome is reported to imageLoaderListern,
	 * which must be non-null once a load starts because its callbacks are called without a check.
	 */
	public static void display(Context context, final String fileName, ImageView img, final String url, final ImageLoaderListern imageLoaderListern) {

		if (img==null||context==null||((Activity)context).isFinishing())
			return;

		if (RsFileUtils.imageIsExist(fileName,url)) {
			Glide.with(context).load(RsFileUtils.getDiskImgFile(fileName, url)).listener(new RequestListener<File, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
					imageLoaderListern.onException();
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					imageLoaderListern.onResourceReady();
					return false;
				}
			}).into(img);
		} else {
			if (url.toLowerCase().contains(".gif")) {
				Glide.with(context).load(url).asGif().toBytes().into(new SimpleTarget<byte[]>() {
					@Override
					public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
						RsFileUtils.putImageToCache(fileName, resource, url);
					}
				});
			} else {
				Glide.with(context).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>() {
					@Override
					public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
						RsFileUtils.putImageToCache(fileName, resource, url);
					}
				});
			}
			// This display request also skips the memory cache, so a URL that was shown before is
			// not served from the in-memory copy.
			Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					imageLoaderListern.onException();
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					imageLoaderListern.onResourceReady();
					return false;
				}
			}).skipMemoryCache(true).into(img);
		}
	}

	/**
	 * The random file is looked up before the checks, so the caller gets it back even when nothing
	 * is shown.
	 */
	public static File getRandomImgFromCacheAndSet(Context context, ImageView iv, String imgname) {
		File randomImgFile = null;
		randomImgFile = RsFileUtils.getDiskRandomImgFile(imgname);
		if (iv==null||context==null||((Activity)context).isFinishing())
			return randomImgFile;
		Glide.with(context).load(randomImgFile).into(iv);
		return randomImgFile;
	}

	public static File getRandomImgFromCacheAndSet(Context context, ImageView iv, String imgname, final ImageLoaderListern imageLoaderListern) {

		File randomImgFile = null;
		randomImgFile = RsFileUtils.getDiskRandomImgFile(imgname);
		// Unlike the overload without a listener, a null view throws IllegalArgumentException
		// instead of returning quietly; a null context still just returns the file.
		if (iv==null){
			throw new IllegalArgumentException("argument error");
		}
		if (context==null||((Activity)context).isFinishing())
			return randomImgFile;
		Glide.with(context).load(randomImgFile).listener(new RequestListener<File, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
				imageLoaderListern.onException();
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				imageLoaderListern.onResourceReady();
				return false;
			}
		}).into(iv);
		return randomImgFile;
	}
}
