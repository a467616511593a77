/*
 * Binds each delivery-address map to a row showing name, phone, address and whether it is the
 * default, and handles edit, delete and set-default taps on that row. A delete or set-default tap
 * records the row's addressId and position in shared fields. The dialog's confirm button and
 * setDefault read those fields later, so they act on the most recent tap. Delete sends a signed
 * request and removes the row locally on success. Set-default sends a signed request and, on
 * success, reloads the whole list from the server. Binding a default row also saves its name,
 * phone and address to preferences.
 */
package com.lorlavia.shop.adress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
import com.lorlavia.adapter.Adapter;
import com.lorlavia.utils.CustomAlertDialog;
import com.lorlavia.utils.NetworkUtil;
import com.lorlavia.utils.OnClickAvoidForceListener;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items are maps with the keys name, adress, phone, addressId and isDefault, the same keys the
 * reload in setDefault fills.
 */
@SuppressLint("ResourceAsColor")
public class AdressAdapter extends Adapter<Map<String, Object>> {
	private LayoutInflater inflater;
	private Context mContext;
	private CustomAlertDialog dialog;
	/**
	 * Row chosen by the last delete or set-default tap; shared by all rows and overwritten on each
	 * such tap.
	 */
	String addressId;
	int selectedPosition;

	public AdressAdapter(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = mList.get(position);
		final ViewHolder holder;
		// A holder is created only when a new row view is inflated and is kept in the view's tag,
		// so recycled views skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.adress_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.adress = (TextView) convertView.findViewById(R.id.textAdress);
			holder.bianji = (LinearLayout) convertView.findViewById(R.id.lineBianji);
			holder.delete = (LinearLayout) convertView.findViewById(R.id.linedelete);
			holder.img_default = (ImageView) convertView.findViewById(R.id.img_default);
			holder.text_default = (TextView) convertView.findViewById(R.id.text_default);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText("" + map.get("name"));
		// Addresses are stored as region￥street, the format AddAdressActivity writes; the two
		// parts are shown joined without the separator. For example, "广东省广州市￥XX路1号" is shown as
		// "广东省广州市XX路1号". Each value needs a ￥ so that ss[1] exists.
		String[] ss = ("" + map.get("adress")).split("￥");
		holder.adress.setText(ss[0] + ss[1]);
		holder.phone.setText("" + map.get("phone"));
		// Recycled views are reset for both "0" and "1"; any other value changes neither the icon
		// nor the colour.
		if (map.get("isDefault").equals("0")) {
			holder.img_default.setImageResource(R.drawable.undefault);
			holder.text_default.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		if (map.get("isDefault").equals("1")) {
			holder.img_default.setImageResource(R.drawable.defaultimg);
			holder.text_default.setTextColor(mContext.getResources().getColor(R.color.common_title_bar_background));
			// These preferences are rewritten each time a default row is bound, so they follow the
			// default row drawn most recently.
			SharedPreferencesConfig.saveStringConfig(mContext, "userAdressName", "" + map.get("name"));
			SharedPreferencesConfig.saveStringConfig(mContext, "userAdressPhone", "" + map.get("phone"));
			SharedPreferencesConfig.saveStringConfig(mContext, "userAdress", ss[0] + ss[1]);
			System.out.println("设置默认");
		}
		holder.bianji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("开始编辑");
				Intent intent = new Intent(mContext, UpdateAdressActivity.class);
				// The whole item map is passed to the edit screen as a Serializable extra.
				intent.putExtra("list", mList.get(position));
				mContext.startActivity(intent);

			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("开始删除");
				// The row's id and position are stored before the dialog is created, because the
				// confirm handler reads them from the shared fields, not from this row.
				addressId = "" + map.get("addressId"); // 在这里获取一下
				System.out.println("adressId" + addressId);
				selectedPosition = position;
				// The same listener handles both dialog buttons.
				dialog = new CustomAlertDialog(mContext, listener);
				dialog.setTitle("提 示");
				dialog.setMessage("确认删除改地址吗？");
			}
		});

		holder.text_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only rows that are not already the default start a request; tapping the default
				// row's label does nothing.
				if (("" + map.get("isDefault")).equals("0")) { // 没有设置默认
					addressId = "" + map.get("addressId"); // 在这里获取一下
					selectedPosition = position;
					System.out.println("开始修改");
					setDefault();
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private TextView name, adress, phone;
		private LinearLayout bianji;
		private LinearLayout delete;
		private ImageView img_default;
		private TextView text_default;
	}

	/**
	 * Cancel closes the dialog at once. Confirm leaves it open and closes it only after the server
	 * reports a successful delete.
	 */
	private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View view) {
			switch (view.getId()) {
			case R.id.btn_custom_alertdialog_cancel:

				dialog.dismiss();
				break;

			case R.id.btn_custom_alertdialog_confirm:
				deleteAdress();
				break;
			}
		}
	};

	/**
	 * When offline, nothing is sent and no message is shown.
	 */
	private void deleteAdress() {
		if (NetworkUtil.isOnline(mContext)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("accessId", "99999");
			map.put("addressId", addressId);
			System.out.println("adressId" + addressId);

			AsyncHttpClient client = new AsyncHttpClient();
			// The fields are appended to the URL after '&', followed by "&sign=" and the MD5
			// computed from the same map, so the request carries no body.
			String url = Constant.deleteAdress + '&' + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
			client.post(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] body) {
					System.out.println("删除" + new String(body));
					try {
						JSONObject object = new JSONObject(new String(body));
						if (object.getString("state").equals("0")) {
							ToastManager.getInstance(mContext).showToast("删除地址成功");
							// Removes the row recorded when delete was tapped, then redraws the
							// list.
							mList.remove(selectedPosition);
							notifyDataSetChanged();
							dialog.dismiss();
						} else {
							ToastManager.getInstance(mContext).showToast(object.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					ToastManager.getInstance(mContext).showToast("删除失败");

				}
			});
		}
	}

	/**
	 * Works in two chained requests: the first marks the chosen address as default, and only on
	 * success the second fetches all addresses for the stored regUserId.
	 */
	private void setDefault() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accessId", "99999");
		map.put("addressId", addressId);
		System.out.println("adressId" + addressId);

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Constant.setDefault + '&' + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
		System.out.println("修改默认地址" + url);
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] body) {
				System.out.println("修改默认" + new String(body));
				try {
					JSONObject object = new JSONObject(new String(body));
					if (object.getString("state").equals("0")) {
						// Reloading the whole list shows the new default flags on every row,
						// including the row that was the default before.
						Map<String, String> map = new HashMap<String, String>();
						map.put("accessId", "99999");
						map.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
						AsyncHttpClient client = new AsyncHttpClient();
						String url = Constant.getAdress + '&' + ZDevMD5Utils.PJ(map) + "&sign=" + ZDevMD5Utils.getMd5("YOUR_SIGN_KEY", map);
						client.post(url, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] body) {
								System.out.println("收货地址" + new String(body));
								try {
									JSONObject object = new JSONObject(new String(body));
									JSONArray array = new JSONArray(object.getString("data"));
									// The list is cleared only after the reply parses, so an
									// unparseable reply leaves the old rows in place.
									mList.clear();
									for (int i = 0; i < array.length(); i++) {
										// Each map is built with the keys getView reads, and
										// isDefault stays a string such as "0" or "1".
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name", array.getJSONObject(i).getString("receivingUserName"));
										map.put("adress", array.getJSONObject(i).getString("receivingAddress"));
										map.put("phone", array.getJSONObject(i).getString("phone"));
										map.put("addressId", array.getJSONObject(i).getString("addressId"));
										map.put("isDefault", array.getJSONObject(i).getString("isDefault"));
										mList.add(map);
									}
									notifyDataSetChanged();
									ToastManager.getInstance(mContext).showToast("修改默认地址成功");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// If the reload fails, the list is left unchanged and no message is
							// shown.
							@Override
							public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

							}
						});
					} else {
						ToastManager.getInstance(mContext).showToast(object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastManager.getInstance(mContext).showToast("删除失败");

			}
		});
	}
}
