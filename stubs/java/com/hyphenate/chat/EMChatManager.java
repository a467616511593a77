package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat manager: the conversations of this device. A message sent by the
 * signed-in user is kept in the conversation with its receiver; no peer answers. Without a signed-in user
 * nothing is sent and the message's callback hears the SDK's error.
 */
public class EMChatManager {

	/** The SDK's error code for a send without a signed-in user. */
	private static final int USER_NOT_LOGIN = 201;

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public EMConversation getConversation(String userName) {
		return conversations.get(userName);
	}

	public EMConversation getConversation(String userName, EMConversation.EMConversationType type, boolean createIfNotExists) {
		if (!conversations.containsKey(userName) && createIfNotExists) {
			conversations.put(userName, new EMConversation());
		}
		return conversations.get(userName);
	}

	public void sendMessage(EMMessage message) {
		if (EMClient.getInstance().getCurrentUser() == null) {
			message.callBack().onError(USER_NOT_LOGIN, "User is not logged in");
			return;
		}
		getConversation(message.getTo(), EMConversation.EMConversationType.Chat, true).getAllMessages().add(message);
		message.callBack().onSuccess();
	}
}
