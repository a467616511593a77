/*
 * Gives every screen that extends it a set of shared helpers: a process-wide image loader with
 * display options, a title bar whose left button closes the screen, toasts, a network check that
 * warns when offline, a loading dialog, time formatting and HTML display. onCreate sets up the
 * static loader the first time a screen is created. Subclasses must call super.onCreate before
 * anything displays images.
 */
package com;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.Agriculture.R;
import com.lorlavia.fragment.IndexFragment;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ProgressDialogClass;
import com.lorlavia.utils.ToastManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有页面的基类：标题栏、提示、加载框和图片加载
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Adapters also use this loader statically, so it must be initialised by some screen's
	 * onCreate before they display images.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows a placeholder while an image loads and a default image if it fails. Images are cached
	 * in memory, so rows scrolled back into view don't download again.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loadingpic).showImageOnFail(R.drawable.defaultimg)
			.cacheInMemory(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first screen created initialises the shared loader; later screens reuse it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	public View getView(int id) {
		return findViewById(id);
	}

	public void showToast(String msg) {
		ToastManager.getInstance(this).showToast(msg);
	}

	public void setTitle(String title) {
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		// Layouts without a title bar return null for these ids, so the text and the back button
		// are both optional.
		if (titleTxt != null) {
			titleTxt.setText(title);
		}
		View back = findViewById(R.id.title_btn_left);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Returns false and shows a toast when offline, so callers can just skip their request.
	 */
	public boolean haveNet() {
		if (NetworkUtil.isOnline(this)) {
			return true;
		}
		showToast("无网络连接");
		return false;
	}

	public void showLoading() {
		ProgressDialogClass.getInstance().showProgressDialog(this);
	}

	public void hideLoading() {
		ProgressDialogClass.getInstance().dissmissProgressDialog();
	}

	/** 秒数转成显示的时间 */
	public String TimetoData(String seconds) {
		// The input is Unix seconds, and multiplying by 1000 gives milliseconds; for example "60"
		// becomes one minute past the epoch, shown in the device time zone. Text that is not a
		// number throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
	}

	public void webHtml(String html, WebView webView) {
		// Wraps the fragment in a page whose viewport matches the device width and whose images
		// shrink to fit, so wide pictures don't force horizontal scrolling.
		webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + html + "</body></html>",
				"text/html", "utf-8", null);
	}

	public static void setWeatherImage(ImageView imageView, String weather) {
		// Reuses IndexFragment's setWeatherImage through a new instance that is never attached to
		// a screen.
		new IndexFragment().setWeatherImage(imageView, weather);
	}
}
