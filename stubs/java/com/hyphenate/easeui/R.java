package com.hyphenate.easeui;

/** Stand-in for the EaseUI kit's resource class: its resources are merged into the app's, with the app's ids. */
public final class R {

	public static final class color {
		public static final int black_deep = com.belvirix.Agriculture.R.color.black_deep;
	}
}
