/*
 * Splits a raw payment result on semicolons and keeps the text between the outer braces of the
 * resultStatus part; for example, resultStatus={abc} gives abc.
 */
package com.lorlavia.shop.pay;

/**
 * 支付宝返回结果：resultStatus={...};result={...};memo={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
