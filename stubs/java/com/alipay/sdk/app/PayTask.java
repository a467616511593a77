// Stands in for the Alipay SDK's com.alipay.sdk.app.PayTask, the billing service's payment sheet, which no
// registry serves. No payment can be made here, so pay() answers that the order was not paid (resultStatus
// 6001, the payer left the sheet), unless a test has called answerPaidOnce(); the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paidOnce;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real sheet, then answers resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			if (paidOnce) {
				paidOnce = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** For a test only: the next pay() answers paid. */
	public static synchronized void answerPaidOnce() {
		paidOnce = true;
	}
}
