/*
 * Fills search-result rows with a title, a description, a like count and an image, and wires two
 * actions per row. Tapping the like image posts a signed request to Constant.TianJianZan. When the
 * reply is accepted, thingNum in the row's map goes up by one, and so does the label if it still
 * shows that map. Tapping the phone area builds a CustomAlertDialog whose buttons go to the shared
 * listener field. The number is stored in phoneNum at tap time, so confirm dials the row tapped
 * last; careNum and dialog are likewise shared by all rows.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.utils.CustomAlertDialog;
import com.lorlavia.utils.OnClickAvoidForceListener;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TianJianSearchAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Holds the dialog built by the latest phone tap; the listener's cancel branch dismisses this
	 * instance.
	 */
	private CustomAlertDialog dialog;

	public TianJianSearchAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	class ViewHolder {
		TextView title;
		TextView connect;
		TextView careNum;
		ImageView img;
		ImageView imgZan;
		LinearLayout phone_zixun;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final HashMap<String, Object> map = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tianjian_search_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.connect = (TextView) convertView.findViewById(R.id.connect);
			holder.careNum = (TextView) convertView.findViewById(R.id.careNum);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.imgZan = (ImageView) convertView.findViewById(R.id.imgZan);
			holder.phone_zixun = (LinearLayout)convertView.findViewById(R.id.phone_zixun);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText("" + map.get("title"));
		holder.connect.setText("" + map.get("desInfo"));
		holder.careNum.setText("赞(" + map.get("thingNum") + ")");
		// parseInt throws NumberFormatException when "thingNum" is missing or not a whole number,
		// so every row's map must carry an integer count.
		careNum = Integer.parseInt("" + map.get("thingNum"));
		BaseActivity.imageLoader.displayImage(Constant.adTop + map.get("imgUrl"),
				holder.img, BaseActivity.options);
		// The holder rides on the like image's tag so the click handler can reach this row's count
		// label, and the label's tag holds the row it now shows.
		holder.imgZan.setTag(holder);
		holder.careNum.setTag(map);
		holder.imgZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHolder viewHold = (ViewHolder) v.getTag();
				if (viewHold.imgZan == v) {
					// Sends the row's styleId, the regUserId saved in shared preferences and the
					// app's accessId.
					Map<String, String> params = new HashMap<String, String>();
					params.put("styleId", "" + map.get("styleId"));
					params.put("regUserId", SharedPreferencesConfig
							.getStringConfig(mContext, "regUserId"));
					params.put("accessId", Constant.accessId);

					AsyncHttpClient client = new AsyncHttpClient();
					// Both ZDevMD5Utils calls read the same params map, so any parameter must be
					// put in before this line to appear in both the query and the sign.
					String url = Constant.TianJianZan + "&" + ZDevMD5Utils.PJ(params) + "&sign="
							+ ZDevMD5Utils.getMd5(Constant.accessKey, params);

					// All parameters travel in the URL; the post is sent with no body.
					client.post(url, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							System.out.println("田间点赞" + new String(arg2));
							try {
								// The body is decoded with the platform default charset; a
								// JSONException, such as a missing "state" key, is only printed.
								JSONObject json = new JSONObject(new String(
										arg2));
								// A state of "0" counts as accepted, and the label then shows the
								// tapped row's thingNum plus one; any other state shows the server's msg.
								if (json.getString("state").equals("0")) {
									// Example: thingNum 7 gives careNum 8 and the label "赞(8)".
									// The count starts from the map, not the label.
									careNum = Integer.parseInt("" + map.get("thingNum")) + 1;
									// If the recycled view now shows another row's map, the label
									// is left alone, so a late reply never writes into a different
									// entry.
									if (viewHold.careNum.getTag() == map) {
										viewHold.careNum.setText("赞(" + careNum + ")");
									}
									map.put("thingNum", careNum); // kept in the row, so a redrawn row shows the new count
								} else
									ToastManager.getInstance(mContext)
											.showToast(json.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}
					});
				}
			}
		});
		holder.phone_zixun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A phone of exactly the empty string gets a toast; any other value opens the
				// confirmation dialog and is kept for the confirm button.
				if((""+map.get("phone")).equals("")){
					ToastManager.getInstance(mContext).showToast("没有设置相关电话");
				}else{
					dialog = new CustomAlertDialog(mContext, listener);
					dialog.setTitle("提 示");
					dialog.setMessage("确认拨打"+map.get("phone")+"吗");
					phoneNum = ""+map.get("phone");
				}
				
			}
		});
		return convertView;
	}

	/**
	 * Written at each phone tap and read by the confirm button, so it holds the number of the last
	 * row whose phone area was tapped.
	 */
	private String phoneNum="";
	/**
	 * One listener serves every dialog built here; it reads dialog and phoneNum when clicked
	 * rather than capturing them.
	 */
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {// 处理对话框上的点击事件
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
			case R.id.btn_custom_alertdialog_cancel:// 取消
				dialog.dismiss();
				break;
			case R.id.btn_custom_alertdialog_confirm:// 确定
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission; the
				// URI is "tel:" followed by the stored number.
				intent.setData(Uri.parse("tel:" + phoneNum));
				mContext.startActivity(intent);
				break;
			}
		}
	};
	/**
	 * Written by each getView and by each accepted like; the like branch sets it right before use,
	 * so no value needs to last between rows.
	 */
	private int careNum;
}
