package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Hyphenate conversation with one peer: its messages on this device, oldest first. No peer
 * answers here, so none is ever unread.
 */
public class EMConversation {

	public enum EMConversationType {
		Chat
	}

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public int getUnreadMsgCount() {
		return 0;
	}

	public void markAllMessagesAsRead() {
	}

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
