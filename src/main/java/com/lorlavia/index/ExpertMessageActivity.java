/*
 * Shows one expert's profile page: a header with the expert's introduction, avatar, stats and a
 * grid of recent askers, above a paged list of questions put to that expert, plus a bottom dialog
 * for asking a new question. onCreate runs initView first, because it sets mContext and the views
 * that every request and callback uses, then starts three independent async requests. The list
 * requests share page and mList with pull-to-refresh, load-more and the success path of a
 * submitted question; each of these resets or advances page and then calls getRequestList. Every
 * request is signed through ZDevMD5Utils over the same map of parameters it sends.
 */
package com.lorlavia.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.ExpertMessageAdapter;
import com.lorlavia.adapter.NewAskAdapter;
import com.lorlavia.android5.CircularProgress;
import com.lorlavia.chat.ChatActivity;
import com.lorlavia.utils.CircleImageView;
import com.lorlavia.utils.CustomerDialog;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.xlistview.XListView;
import com.lorlavia.xlistview.XListView.IXListViewListener;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the XListView pull listener (refresh and load-more) and as the click handler for
 * the re_cipher header button.
 */
public class ExpertMessageActivity extends BaseActivity implements
		IXListViewListener,OnClickListener {
	private View headView;
	private TextView introduce, newASk, score, askNum;
	private CircleImageView head_img;
	private ExpertMessageAdapter adapter;
	private EditText edit_connect;
	private Button btn_submit;
	private LinearLayout re_chat, re_cipher;
	private Context mContext;
	private XListView xListView;
	private Handler mHandler;
	private CustomerDialog dialog;
	/**
	 * Recent askers appended by getNewAsk, each a map with "name" and sometimes "img";
	 * NewAskAdapter is handed this same list.
	 */
	private List<Map<String, Object>> askList = new ArrayList<Map<String, Object>>();
	/**
	 * Question rows in arrival order across all loaded pages, keyed regUserId, messageMainId,
	 * expertUserId, img, answer and question; it is cleared on refresh and after a question is
	 * submitted.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private CircularProgress progress;
	private GridView gridView;
	private NewAskAdapter askAdapter;
	/**
	 * 1-based page number sent with rows=5; it never drops below 1 because both rollback paths
	 * check page > 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expertmessage);
		initView();
		getRequestList();
		getNewAsk();
		getData();
	}

	/**
	 * Loads the recent-askers grid, asking the server for 4 entries for this expertUserId.
	 */
	private void getNewAsk() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("expertUserId", getIntent().getStringExtra("expertUserId"));
			map.put("count", 4 + "");
			AsyncHttpClient client = new AsyncHttpClient();
			// The query is Constant.NewAsk, then "&", then the map rendered by ZDevMD5Utils.PJ,
			// then "&sign=" and the value getMd5 computes over that same map; getData and
			// getRequestList build their URLs the same way.
			String url = Constant.NewAsk + "&" + ZDevMD5Utils.PJ(map) + "&sign="
					+ ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("最新咨询"+new String(arg2));
					try {
						JSONObject object = new JSONObject(new String(arg2));
						JSONArray jsonArray = new JSONArray(
								object.getString("data"));
						for (int j = 0; j < jsonArray.length(); j++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", jsonArray.getJSONObject(j)
									.getString("nickName"));
							// A row without "photo" simply gets no "img" key instead of aborting
							// the loop.
							try {
								map.put("img",Constant.adTop
										+ jsonArray.getJSONObject(j).getString(
												"photo"));
							} catch (Exception e) {
							}
							askList.add(map);
						}
						// The adapter is built and attached only on the first successful response.
						if (askAdapter == null) {
							askAdapter = new NewAskAdapter(mContext);
							askAdapter.setList(askList);
							gridView.setAdapter(askAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {

				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("当前无网络连接");
		}
	}

	private void initView() {
		mContext = this;
		// The extras expertUserName, introduce, expertUserId and chatId are all read from the
		// Intent that started this activity.
		setTitle(getIntent().getStringExtra("expertUserName"));
		dialog = new CustomerDialog(mContext);
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.expertmessage_head, null);
		introduce = (TextView) headView.findViewById(R.id.introduce);
		introduce.setText(getIntent().getStringExtra("introduce"));
		gridView = (GridView) headView.findViewById(R.id.grideView);
		re_chat = (LinearLayout) headView.findViewById(R.id.re_chat);
		re_cipher = (LinearLayout) headView.findViewById(R.id.re_cipher);
		re_cipher.setOnClickListener(this);
		re_chat.setOnClickListener(this);
		head_img = (CircleImageView) headView.findViewById(R.id.head_img);
		askNum = (TextView) headView.findViewById(R.id.askNum);
		newASk = (TextView) headView.findViewById(R.id.newASk);
		score = (TextView) headView.findViewById(R.id.score);
		progress = (CircularProgress) getView(R.id.Progress);
		xListView = (XListView) getView(R.id.xlist);
		// The header is added as a non-selectable row, but it still counts in item positions.
		xListView.addHeaderView(headView, null, false);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		mHandler = new Handler();
		// Setting this listener replaces the earlier setOnClickListener(this) on re_chat, so the
		// activity's onClick only receives re_cipher clicks.
		re_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ChatActivity.class)
						.putExtra("userId",
								getIntent().getStringExtra("chatId"))
						.putExtra("expertUserId",
								getIntent().getStringExtra("expertUserId")));

			}
		});
		
		xListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// two header rows precede the list items
				Intent intent = new Intent(mContext,AskMessageActivity.class);
				// For example, a tap at position 2 opens mList entry 0.
				intent.putExtra("messageMainId",  mList.get(position-2).get("messageMainId")+"");
				// "isVisable" is "true" only when the row's regUserId equals the regUserId saved
				// in SharedPreferencesConfig, that is, when the current user asked the question.
				if((mList.get(position-2).get("regUserId")+"").equals(SharedPreferencesConfig.getStringConfig(mContext, "regUserId"))){
					intent.putExtra("isVisable", "true");
				}else{
					intent.putExtra("isVisable", "false");
				}
				
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills the header stats (avatar, score, unanswered count, consultation count) from the
	 * expert-detail endpoint.
	 */
	private void getData() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("expertUserId", getIntent().getStringExtra("expertUserId"));
			System.out.println("专家ID" + getIntent()
					.getStringExtra("expertUserId"));
			AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
			String url = Constant.ExpertMessage + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			System.out.println("专家详情地址" + url);
			mAsyncHttpClient.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("专家详情" + new String(arg2));
					try {
						JSONObject object = new JSONObject(new String(arg2));
						JSONObject jsonObject = new JSONObject(
								object.getString("data"));
						// An empty photo string falls back to the bundled head_img drawable; a
						// missing "photo" key throws JSONException instead, and then none of the
						// three counts below are set.
						if (!jsonObject.getString("photo").equals("")) {
							imageLoader
									.displayImage(
											(Constant.adTop+jsonObject
													.getString("photo")).trim(),
											head_img, options);
						} else {
							head_img.setImageResource(R.drawable.head_img);
						}
						score.setText(jsonObject.getString("score"));
						newASk.setText(jsonObject.getString("noAnswerCount"));
						askNum.setText(jsonObject.getString("consulationCount"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					System.out.println("获取失败");
				}
			});
		} else {
			ToastManager.getInstance(mContext).showToast("当前无网络连接");
		}
	}

	@Override
	public void onRefresh() {
		// The reload starts 2000 ms after the pull gesture.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				mList.clear();
				// Notifying after the clear empties the visible list before the new page 1
				// arrives.
				if (adapter != null) { adapter.notifyDataSetChanged(); }
				getRequestList();
				// This stops the refresh indicator straight away rather than waiting for the
				// response, which calls onLoad again when it arrives.
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The page is advanced before the request is sent. A failed request takes it
				// back, so the next load-more asks for that page again.
				page++;
				getRequestList();
			}
		}, 2000);
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever is active, and sets the
	 * refresh-time label to an empty string.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("");
	}

	@Override
	public void onClick(View arg0) {
		{
			if (arg0 == re_cipher) {
				showDialog();
				// open the keyboard once the dialog is shown
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						// edit_connect was bound in showDialog just before the timer started, so
						// it refers to the dialog that is currently open. This runs on the Timer
						// thread, not the UI thread; the timer ends once the keyboard is asked for.
						InputMethodManager inputManager = (InputMethodManager) edit_connect
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						timer.cancel();
					}
				}, 300);
			}
		}
	}

	/**
	 * Inflates a fresh dialog view on each call and rebinds btn_submit and edit_connect to it, so
	 * both fields always refer to the dialog most recently opened.
	 */
	private void showDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_pinglun, null);
		dialog.setDialogView(view);
		// Anchors the dialog to the bottom of the screen at full width and wrap-content height.
		dialog.setDialogPostion(Gravity.BOTTOM, 0, 0, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setDialgCancelOutSide(true);
		dialog.show();
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		edit_connect = (EditText) view.findViewById(R.id.edit);
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; text made only of spaces passes.
				if (edit_connect.getText().toString().equals("")) {
					showToast("咨询的问题不能为空 ");
				} else {
					// addQuesTion reads edit_connect synchronously while building its request,
					// before the dialog is dismissed.
					addQuesTion();
					dialog.dismiss();
				}
			}
		});
	}
	/**
	 * Unlike the other requests, this one sends its values as POST body parameters, and the sign
	 * is computed over a map holding the same four values.
	 */
	private void addQuesTion() {
		if (haveNet()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			map.put("messageContent", edit_connect.getText().toString());
			System.out.println("问题"+edit_connect.getText().toString());
			map.put("expertUserId", getIntent().getStringExtra("expertUserId"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.addQusesTion;
			RequestParams params = new RequestParams();
			params.put("accessId", "YOUR_ACCESS_ID");
			params.put("expertUserId", getIntent().getStringExtra("expertUserId"));
			params.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
			params.put("messageContent",edit_connect.getText().toString());
			params.put("sign", ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("新增问题"+new String(arg2));
					try {
						JSONObject object = new JSONObject(new String(arg2));
						// A "state" of "0" counts as success; the list is then reloaded from page
						// 1 exactly as onRefresh does, but without the delay.
						if (object.getString("state").equals("0")) {
							showToast("新增问题成功");
							// Resetting page before the clear and reload means the new question
							// list starts from the first page again.
							page=1;
							mList.clear();
							if (adapter != null) { adapter.notifyDataSetChanged(); }
							getRequestList();
							onLoad();
						} else {
							showToast(object.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					System.out.println("新增失败");
				}
			});
		}
	}

	/**
	 * Fetches one page of 5 questions for this expert and appends the rows to mList.
	 */
	private void getRequestList() {
		if(haveNet()){
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "YOUR_ACCESS_ID");
			map.put("rows", "5");
			map.put("page", page + "");
			map.put("expertUserId", getIntent().getStringExtra("expertUserId"));
			System.out.println("专家ID"+getIntent().getStringExtra("expertUserId"));
			AsyncHttpClient client = new AsyncHttpClient();
			String url = Constant.ExpertMessageList + "&" + ZDevMD5Utils.PJ(map)
					+ "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					System.out.println("问题列表"+new String(arg2));
					try {
						JSONObject object = new JSONObject(
								new String(arg2));
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray jsonArray = new JSONArray(
								dataObject.getString("rows"));
						for (int j = 0; j < jsonArray.length(); j++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("regUserId", jsonArray.getJSONObject(j).getString("regUserId"));
							map.put("messageMainId", jsonArray.getJSONObject(j).getString("messageMainId"));
							map.put("expertUserId", jsonArray.getJSONObject(j).getString("expertUserId"));
							// userMessageInfoList and regUserInfo come in as strings and are
							// parsed a second time into JSON.
							JSONArray userMessageArray=new JSONArray(jsonArray.getJSONObject(j).getString("userMessageInfoList"));
							JSONObject regUserInfoObject=new JSONObject(jsonArray.getJSONObject(j).getString("regUserInfo"));
							try {
								map.put("img",Constant.adTop+ regUserInfoObject.getString("photo"));
							} catch (Exception e) {
							}
							// The answer is added only when regUserInfo has an "expertClassId" and
							// the message list has a second entry; otherwise the row carries no
							// "answer" key.
							try {
								regUserInfoObject.getString("expertClassId");
								map.put("answer", "回答： " + userMessageArray.getJSONObject(1).getString("messageContent")); // the answer is the reply, entry 1
							} catch (Exception e) {
							}
							// The first entry of userMessageInfoList is taken as the question. An
							// empty list throws a JSONException, which ends the whole parse; the
							// catch below shows the rows added to mList before it.
							map.put("question", "问题: " + userMessageArray.getJSONObject( 0).getString("messageContent"));
							mList.add(map);
						}
						// Page 1, or a later page while no page 1 has arrived, builds a fresh
						// adapter. Later pages reuse the existing one.
						if (page == 1 || adapter == null) {
							adapter = new ExpertMessageAdapter(mContext);
							adapter.setList(mList);
							xListView.setAdapter(adapter);
							onLoad();
						} else {
							// mList is already the adapter's list, so this setList and notify only
							// redraw it with the appended rows.
							adapter.setList(mList);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Rows parsed before the failure stay in mList and are shown.
						if (adapter != null) { adapter.notifyDataSetChanged(); }
						onLoad();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					System.out.println("问题列表获取失败");
					// Undoes the page++ from onLoadMore, so a failed page is requested again on
					// the next load-more.
					if (page > 1) { page--; }
					onLoad();
				}
			});
			
		} else {
			// When offline, the page is rolled back the same way and the indicators are stopped
			// without sending any request.
			if (page > 1) { page--; }
			onLoad();
		}
	}
}
