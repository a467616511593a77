/*
 * Singleton wrapper around one static ProgressDialog that shows a fixed "loading" message. Showing
 * first dismisses any dialog already open, so at most one dialog from this class is open at a
 * time. Dismissing clears the reference, so calling it again, or before any show, does nothing.
 */
package com.lorlavia.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogClass
{
	static ProgressDialog pd;
	private static ProgressDialogClass instance = null;

	public static synchronized ProgressDialogClass getInstance()
	{
		if (instance == null)
		{
			instance = new ProgressDialogClass();
		}
		return instance;
	}

	public void showProgressDialog(Context mContext)
	{
		dissmissProgressDialog();
		// The new dialog keeps the caller's context until it is dismissed.
		pd = new ProgressDialog(mContext);
		pd.setMessage("加载中，请稍后");
		pd.show();
	}

	public void dissmissProgressDialog()
	{
		if (pd != null)
		{
			pd.dismiss();
			pd = null;

		}
	}

}
