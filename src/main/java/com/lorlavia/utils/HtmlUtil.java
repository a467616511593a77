/*
 * Parses an HTML fragment with Android's Html and returns its trimmed plain text.
 */
package com.lorlavia.utils;

import android.text.Html;

/**
 * 把html内容转成显示的文字
 */
public class HtmlUtil {

	public static String getTextFromHtml(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
