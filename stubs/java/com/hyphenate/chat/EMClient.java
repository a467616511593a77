package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

/**
 * Stand-in for the Hyphenate chat SDK's client: the chat service and its sign-in can't be had here, so
 * login takes any user and password and makes that user the current one, and tells the connection
 * listeners it is connected; conversations stay on this device. The connection drops only when
 * {@link #disconnect} says so (as a test does), with the SDK's error code.
 */
public class EMClient {

	private static final EMClient INSTANCE = new EMClient();

	private final EMChatManager chatManager = new EMChatManager();
	private final Set<EMConnectionListener> connectionListeners = new LinkedHashSet<EMConnectionListener>();
	private String currentUser;

	public static EMClient getInstance() {
		return INSTANCE;
	}

	public void login(String userName, String password, EMCallBack callBack) {
		currentUser = userName;
		callBack.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** The service drops this device's connection: 206 the user logged in elsewhere, 207 removed. */
	public void disconnect(int error) {
		currentUser = null;
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
