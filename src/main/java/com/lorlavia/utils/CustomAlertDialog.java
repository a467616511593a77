/*
 * A dialog with a title and a message that shows itself in the constructor and sends clicks on
 * both its cancel and confirm buttons to one listener, so the listener has to tell the two apart.
 * setTitle and setMessage work after construction because the text views are already bound.
 */
package com.lorlavia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.belvirix.Agriculture.R;

/**
 * 确认对话框：创建时就显示，两个按钮的点击交给传入的监听
 */
public class CustomAlertDialog extends Dialog {

	private TextView title;
	private TextView message;

	public CustomAlertDialog(Context context, OnClickAvoidForceListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alertdialog);
		title = (TextView) findViewById(R.id.tv_custom_alertdialog_title);
		message = (TextView) findViewById(R.id.tv_custom_alertdialog_msg);
		findViewById(R.id.btn_custom_alertdialog_cancel).setOnClickListener(listener);
		findViewById(R.id.btn_custom_alertdialog_confirm).setOnClickListener(listener);
		show();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
