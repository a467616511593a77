package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/** Stand-in for a Hyphenate chat message: text sent from this device to one user. */
public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	private final String to;
	private final EMTextMessageBody body;
	private final long msgTime = System.currentTimeMillis();
	private EMCallBack callBack;

	private EMMessage(String content, String to) {
		this.to = to;
		this.body = new EMTextMessageBody(content);
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		return new EMMessage(content, username);
	}

	public EMTextMessageBody getBody() {
		return body;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/**
	 * Always SEND in this stub; the Hyphenate SDK gives RECEIVE for a received message.
	 */
	public Direct direct() {
		return Direct.SEND;
	}

	public void setMessageStatusCallback(EMCallBack callBack) {
		this.callBack = callBack;
	}

	EMCallBack callBack() {
		return callBack;
	}
}
