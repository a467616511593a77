/*
 * Process-wide singleton for short toasts; each getInstance call replaces the held context with
 * the caller's application context, so no activity is kept.
 */
package com.lorlavia.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastManager {

	private static ToastManager instance;
	private Context context;

	public static synchronized ToastManager getInstance(Context context) {
		if (instance == null) {
			instance = new ToastManager();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
