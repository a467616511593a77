/*
 * Stores chat contacts' nicknames and avatars in the private "contacts" preferences file, under
 * keys made of the username plus "_nick" or "_avatar".
 */
package com.lorlavia.chat.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 聊天联系人（专家）的昵称和头像
 */
public class UserDao {
	private SharedPreferences preferences;

	public UserDao(Context context) {
		preferences = context.getSharedPreferences("contacts", Context.MODE_PRIVATE);
	}

	public void saveContact(EaseUser user) {
		preferences.edit().putString(user.getUsername() + "_nick", user.getNick())
				.putString(user.getUsername() + "_avatar", user.getAvatar()).commit();
	}

	// 没有保存过的联系人返回null
	public EaseUser getContact(String username) {
		// The nickname key alone marks a contact as saved. A saved contact with no avatar then
		// reads as an empty string.
		if (!preferences.contains(username + "_nick")) {
			return null;
		}
		EaseUser user = new EaseUser(username);
		user.setNick(preferences.getString(username + "_nick", ""));
		user.setAvatar(preferences.getString(username + "_avatar", ""));
		return user;
	}
}
