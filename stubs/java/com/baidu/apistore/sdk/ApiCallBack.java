package com.baidu.apistore.sdk;

/**
 * Stand-in for the Baidu ApiStore SDK's callback: told on the main thread how a call ended.
 */
public abstract class ApiCallBack {

	public void onSuccess(int status, String responseString) {
	}

	public void onComplete() {
	}

	public void onError(int status, String responseString, Exception e) {
	}
}
