package com.hyphenate.util;

import android.content.Context;

import com.lorlavia.utils.NetworkUtil;

/** Stand-in for the Hyphenate SDK's network check. */
public class NetUtils {

	public static boolean hasNetwork(Context context) {
		return NetworkUtil.isOnline(context);
	}
}
