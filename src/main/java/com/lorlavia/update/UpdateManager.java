/*
 * Runs an app update through two dialogs. checkUpdateInfo asks whether to update. On yes,
 * showDownloadDialog downloads the package from apkUrl into the app's external files directory
 * while showing progress, then hands the file to the system installer. Declining opens
 * MainActivity on page 0 and finishes the current screen, so the context must be an Activity.
 */
package com.lorlavia.update;

import java.io.File;

import org.apache.http.Header;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.belvirix.Agriculture.R;
import com.lorlavia.main.MainActivity;
import com.lorlavia.utils.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

/**
 * 版本更新：询问用户，下载新安装包后交给系统安装
 */
public class UpdateManager {

	private Context mContext;
	private String apkUrl;
	private Dialog downloadDialog;
	private ProgressBar mProgress;

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		// Not cancelable, so the user has to choose one of the two buttons.
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有最新的软件包，是否下载？")
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.putExtra("page", "0");
						mContext.startActivity(intent);
						((Activity) mContext).finish();
					}
				}).show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新").setView(v).setCancelable(false).show();
		// Every download goes to the same file name in the app's external files directory.
		File apkFile = new File(mContext.getExternalFilesDir(null), "agriculture.apk");
		new AsyncHttpClient().get(apkUrl, new FileAsyncHttpResponseHandler(apkFile) {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// Guards the division and computes in long before the cast; 512000 of 1024000
				// bytes written sets the bar to 50.
				if (totalSize > 0) {
					mProgress.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				downloadDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Starts the installer in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
				downloadDialog.dismiss();
				ToastManager.getInstance(mContext).showToast("下载失败");
			}
		});
	}
}
