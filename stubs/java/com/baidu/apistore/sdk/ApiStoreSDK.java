package com.baidu.apistore.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.apistore.sdk.network.Parameters;

/**
 * Stand-in for the Baidu ApiStore SDK (its service can't be had): a call goes not to the host the app
 * names but to the same path on the replacement server, the system property agri.top, with the
 * parameters in the query. The callbacks come on the main thread.
 */
public class ApiStoreSDK {

	public static void execute(final String url, final String method, final Parameters parameters, final ApiCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				int status = 0;
				String body = null;
				Exception error = null;
				try {
					StringBuilder query = new StringBuilder();
					for (Map.Entry<String, String> pair : parameters.entrySet()) {
						query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
					String path = new URL(url).getPath().substring(1);
					HttpURLConnection connection = (HttpURLConnection) new URL(
							System.getProperty("agri.top", "http://127.0.0.1:8080/") + path + query).openConnection();
					connection.setRequestMethod(method);
					status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					body = out.toString("UTF-8");
				} catch (Exception e) {
					error = e;
				}
				final int finalStatus = status;
				final String finalBody = body;
				final Exception finalError = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (finalError == null && finalStatus == 200) {
							callBack.onSuccess(finalStatus, finalBody);
						} else {
							callBack.onError(finalStatus, finalBody, finalError);
						}
						callBack.onComplete();
					}
				});
			}
		}).start();
	}
}
