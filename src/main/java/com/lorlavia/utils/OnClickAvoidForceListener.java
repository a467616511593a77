/*
 * Click listener base that drops any click arriving under 500 ms after the last handled one and
 * forwards the rest to onClickAvoidForce.
 */
package com.lorlavia.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击：500毫秒内的第二次点击不处理
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

	private long lastClickTime;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// Zero means no click yet, so the first click always passes.
		if (lastClickTime != 0 && now - lastClickTime < 500) {
			return;
		}
		lastClickTime = now;
		onClickAvoidForce(v);
	}

	public abstract void onClickAvoidForce(View v);
}
