package com.elderel.wenfex.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载（Universal Image Loader），BaseApplication 启动时 init。
 */
public class ImageLoaderUtils {

	public static void init(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** 把 url 的图片显示到 imageView */
	public static void loadingImage(Context context, ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
