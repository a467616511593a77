/*
 * Shows one question thread as chat bubbles and lets the asker post follow-ups. getData fetches
 * the thread for the messageMainId extra, turns each message into a row map flagged expert or not,
 * and replaces the rows. addReply posts the typed text with the saved regUserId; on success it
 * clears the box and calls getData to reload the whole thread. Both requests are signed with
 * Constant.accessKey and treat state "0" as success, otherwise showing the server's msg.
 */
package com.lorlavia.index;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.Adapter;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答详情：问题和回答，提问人可以继续追问
 */
public class AskMessageActivity extends BaseActivity {
	private Context mContext;
	private ListView listView;
	private EditText edit;
	private MessageAdapter adapter;
	/**
	 * Shared with the adapter through setList, so it is refilled in place rather than replaced.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askmessage);
		initView();
		getData();
	}

	private void initView() {
		mContext = this;
		setTitle("问答详情");
		listView = (ListView) findViewById(R.id.list);
		adapter = new MessageAdapter(mContext);
		adapter.setList(mList);
		listView.setAdapter(adapter);
		edit = (EditText) findViewById(R.id.edit);
		// 只有提问人能追问；首页传来的是 "ture"/"fasle"
		String isVisable = getIntent().getStringExtra("isVisable");
		if ("true".equals(isVisable) || "ture".equals(isVisable)) {
			// For any other value the reply area keeps the visibility set in the layout.
			findViewById(R.id.reply).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is rejected before any request; text made only of spaces still
				// counts as content.
				if (edit.getText().toString().equals("")) {
					showToast("回复内容不能为空");
				} else {
					addReply();
				}
			}
		});
	}

	private void getData() {
		if (haveNet()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", Constant.accessId);
			map.put("messageMainId", getIntent().getStringExtra("messageMainId"));
			// The signed parameters go in the query string here, whereas addReply sends them as a
			// form body with sign added.
			String url = Constant.jutiMessage + "&" + ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5(Constant.accessKey, map);
			new AsyncHttpClient().post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						if (object.getString("state").equals("0")) {
							JSONObject data = new JSONObject(object.getString("data"));
							JSONObject asker = data.getJSONObject("regUserInfo");
							JSONObject expert = data.getJSONObject("expertUserInfo");
							JSONArray array = data.getJSONArray("userMessageInfoList");
							// Rebuilt from scratch on every load, so reloading after a reply never
							// duplicates earlier rows.
							mList.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject message = array.getJSONObject(i);
								// 专家的回答在左边，提问人的问题和追问在右边
								JSONObject writer = message.getString("regUserId").equals(data.getString("expertUserId"))
										? expert : asker;
								// For example, a message whose regUserId equals expertUserId gets
								// expert=true along with the expert's nickName and photo. Any
								// other writer is treated as the asker.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("expert", writer == expert);
								map.put("name", writer.getString("nickName"));
								map.put("img", writer.getString("photo"));
								map.put("content", message.getString("messageContent"));
								map.put("time", message.getString("createTime"));
								mList.add(map);
							}
							adapter.notifyDataSetChanged();
							// Jumps to the newest message at the bottom.
							listView.setSelection(mList.size() - 1);
						} else {
							showToast(object.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("加载失败");
				}
			});
		}
	}

	private void addReply() {
		if (haveNet()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", Constant.accessId);
			map.put("messageMainId", getIntent().getStringExtra("messageMainId"));
			// The author id is the regUserId saved in config.
			map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			map.put("messageContent", edit.getText().toString());
			RequestParams params = new RequestParams(map);
			// The signature is computed over the map before sign is added, so sign itself is not
			// part of what it covers.
			params.put("sign", ZDevMD5Utils.getMd5(Constant.accessKey, map));
			new AsyncHttpClient().post(Constant.answerQuestion, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						if (object.getString("state").equals("0")) {
							edit.setText("");
							// Reloads the whole thread instead of appending locally, so the list
							// shows what the server stored.
							getData();
						} else {
							showToast(object.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showToast("回复失败");
				}
			});
		}
	}

	/**
	 * Picks each bubble's side from the row's expert flag: expert rows use the left layout and
	 * everyone else uses the right one.
	 */
	private static class MessageAdapter extends Adapter<Map<String, Object>> {
		private LayoutInflater inflater;

		MessageAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 for expert rows and 1 for the rest must line up with the layouts in getView
			// so recycled views keep the right side. Every row must carry the Boolean expert flag.
			return (Boolean) mList.get(position).get("expert") ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String, Object> map = mList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate((Boolean) map.get("expert") ? R.layout.chatting_item_msg_text_left
						: R.layout.chatting_item_msg_text_right, null);
			}
			((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(map.get("time") + "");
			((TextView) convertView.findViewById(R.id.tv_username)).setText(map.get("name") + "");
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(map.get("content") + "");
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// An empty photo falls back to the bundled default avatar; otherwise the photo path is
			// appended to Constant.adTop.
			if ((map.get("img") + "").equals("")) {
				head.setImageResource(R.drawable.ease_default_avatar);
			} else {
				BaseActivity.imageLoader.displayImage(Constant.adTop + map.get("img"), head, BaseActivity.options);
			}
			return convertView;
		}
	}
}
