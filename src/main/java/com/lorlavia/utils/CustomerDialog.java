/*
 * A dialog without a title bar, where the caller supplies the content view. The caller can then
 * place and size the window through its layout attributes, and choose whether a touch outside
 * cancels it.
 */
package com.lorlavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 放任意内容的对话框，可指定位置和大小
 */
public class CustomerDialog extends Dialog {

	public CustomerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setDialogView(View view) {
		setContentView(view);
	}

	public void setDialogPostion(int gravity, int x, int y, int width, int height) {
		Window window = getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		// x and y are offsets from the position chosen by the gravity.
		lp.x = x;
		lp.y = y;
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
	}

	public void setDialgCancelOutSide(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}
}
