/*
 * Runs a one-to-one text chat with the user whose chat id arrives as the "userId" extra. On
 * creation it gets or creates the local conversation through EMClient, marks it read, and binds an
 * adapter that reads straight from the conversation's messages. Sending builds a text message,
 * hands it to the chat manager, clears the input and refreshes the list. A send error shows a
 * toast on the UI thread.
 */
package com.lorlavia.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.chat.db.UserDao;
import com.belvirix.Agriculture.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 和专家单聊：会话里的消息和发送框
 */
public class ChatActivity extends BaseActivity {
	private Context mContext;
	private ListView listView;
	private EditText editText;
	// 对方的环信ID
	private String toChatUsername;
	/**
	 * Saved contact details, or null when this contact was never stored. When it is null, the chat
	 * id is shown instead of a nickname and no avatar is loaded.
	 */
	private EaseUser user;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mContext = this;
		toChatUsername = getIntent().getStringExtra("userId");
		// 标题显示保存过的专家昵称
		user = new UserDao(mContext).getContact(toChatUsername);
		setTitle(user == null ? toChatUsername : user.getNick());
		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		// The final true asks the SDK to create the conversation if none exists yet, so the later
		// calls on conversation have an object to work with.
		conversation = EMClient.getInstance().chatManager()
				.getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
		conversation.markAllMessagesAsRead();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is ignored silently; text made only of spaces is still sent.
				if (!editText.getText().toString().equals("")) {
					sendMessage(editText.getText().toString());
				}
			}
		});
	}

	private void sendMessage(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The status callback may arrive off the main thread, so the toast is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		EMClient.getInstance().chatManager().sendMessage(message);
		editText.setText("");
		// Re-reads the conversation and scrolls to the last row so the newest message is in view.
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the conversation's message list on every call instead of caching it, so count
			// and rows come from the same source.
			return conversation.getAllMessages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 for sent and 0 for received matches the two layouts chosen in getView, so a
			// recycled view already has the matching side.
			return getItem(position).direct() == EMMessage.Direct.SEND ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean send = message.direct() == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						send ? R.layout.chatting_item_msg_text_right : R.layout.chatting_item_msg_text_left, null);
			}
			((TextView) convertView.findViewById(R.id.tv_sendtime))
					.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getMsgTime())));
			((TextView) convertView.findViewById(R.id.tv_chatcontent))
					.setText(((EMTextMessageBody) message.getBody()).getMessage());
			TextView name = (TextView) convertView.findViewById(R.id.tv_username);
			// Your own messages show the nickname saved in config under "nickName". Received
			// messages use the stored contact and fall back to the raw chat id; only the
			// stored-contact case loads an avatar.
			if (send) {
				name.setText(SharedPreferencesConfig.getStringConfig(mContext, "nickName"));
			} else if (user == null) {
				name.setText(toChatUsername);
			} else {
				name.setText(user.getNick());
				imageLoader.displayImage(user.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_userhead), options);
			}
			return convertView;
		}
	}
}
