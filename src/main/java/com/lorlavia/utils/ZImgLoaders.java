/*
 * Fluent image request that collects a placeholder resource, an error resource, a URL and a target
 * view, then hands them to the shared loader BaseActivity.imageLoader with memory caching. Nothing
 * loads until start runs.
 */
package com.lorlavia.utils;

import android.content.Context;
import android.widget.ImageView;

import com.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 链式调用的图片加载：ZImgLoaders.with(ctx).prepare().placeHoldImg(..).errorLoadImg(..).load(url).into(view).start()
 */
public class ZImgLoaders {

	private int placeHold;
	private int error;
	private String url;
	private ImageView imageView;

	/**
	 * Each call returns a new builder, so chains never share state; the context is not kept.
	 */
	public static ZImgLoaders with(Context context) {
		return new ZImgLoaders();
	}

	public ZImgLoaders prepare() {
		return this;
	}

	public ZImgLoaders placeHoldImg(int resId) {
		placeHold = resId;
		return this;
	}

	public ZImgLoaders errorLoadImg(int resId) {
		error = resId;
		return this;
	}

	public ZImgLoaders load(String url) {
		this.url = url;
		return this;
	}

	public ZImgLoaders into(ImageView imageView) {
		this.imageView = imageView;
		return this;
	}

	public void start() {
		// Options are rebuilt on every start from whatever the chain set before it.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeHold)
				.showImageOnFail(error).cacheInMemory(true).build();
		BaseActivity.imageLoader.displayImage(url, imageView, options);
	}
}
