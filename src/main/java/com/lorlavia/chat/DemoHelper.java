/*
 * Keeps the current chat user name on a single shared instance created when the class loads.
 */
package com.lorlavia.chat;

/**
 * 聊天的当前用户
 */
public class DemoHelper {

	private static DemoHelper instance = new DemoHelper();

	private String currentUserName;

	public static DemoHelper getInstance() {
		return instance;
	}

	public void setCurrentUserName(String name) {
		currentUserName = name;
	}
}
