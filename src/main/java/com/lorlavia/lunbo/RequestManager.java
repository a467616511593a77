/*
 * Initializes the shared image loader with the default configuration and the application context;
 * once it is initialized, later calls do nothing.
 */
package com.lorlavia.lunbo;

import android.content.Context;

import com.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 轮播图加载图片前的准备
 */
public class RequestManager {

	public static void init(Context context) {
		if (!BaseActivity.imageLoader.isInited()) {
			BaseActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
