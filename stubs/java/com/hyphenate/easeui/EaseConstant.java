package com.hyphenate.easeui;

/** Stand-in for the EaseUI chat kit's constants (the app's Constant extends it). */
public class EaseConstant {

	public static final String EXTRA_USER_ID = "userId";
}
