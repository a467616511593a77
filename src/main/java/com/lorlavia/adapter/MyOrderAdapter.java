/*
 * Lists the user's orders, each with its contact, address, total, state name and a nested list of
 * its commodities, and offers actions by state: pay and cancel for unpaid orders, and review for
 * received ones. Paying asks the server for a payment order string, hands it to the Alipay PayTask
 * on a background thread, and reports the outcome through mHandler. Cancelling posts a signed
 * close request and, on success, marks the order closed in place and refreshes the list. Rows are
 * split into three view types by state, so a recycled view keeps the button visibility of its own
 * state.
 */
package com.lorlavia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavia.Constant;
import com.lorlavia.serves.ServePingJiaActivity;
import com.lorlavia.shop.javabeen.Commodity;
import com.lorlavia.shop.javabeen.ResultsList;
import com.lorlavia.shop.pay.PayResult;
import com.lorlavia.utils.ToastManager;
import com.lorlavia.utils.ZDevMD5Utils;
import com.lorlavia.utils.ZDevStringUtils;
import com.lorlavia.utils.ZImgLoaders;
import com.alipay.sdk.app.PayTask;
import com.belvirix.Agriculture.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * View type codes returned by getItemViewType. They run from zero to getViewTypeCount minus
	 * one, as ListView requires.
	 */
	public interface OrderViewType {
		int UNPAID = 0;
		int RECEIVED = 1;
		int OTHER = 2;
	}

	private Activity context;
	public List<ResultsList> contentlist;
	private LayoutInflater inflater;

	public MyOrderAdapter(Activity context, List<ResultsList> contentlist) {
		this.context = context;
		this.contentlist = contentlist;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return contentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return contentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps stateId 1 to UNPAID and 4 to RECEIVED, and every other state, including closed state 5,
	 * shares OTHER. ListView hands back only convertViews of the same type, so the unpaid branch
	 * in getView never receives buttons that another state's branch hid.
	 */
	@Override
	public int getItemViewType(int position) {
		ResultsList indent = contentlist.get(position);
		int viewType = 0;
		if (indent.stateId == 1) {
			viewType = OrderViewType.UNPAID;
		} else if (indent.stateId == 4) {
			viewType = OrderViewType.RECEIVED;
		} else {
			viewType = OrderViewType.OTHER;
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, which is three.
		return 3;
	}

	/**
	 * Position of the row whose pay button was tapped last, read back from that button's tag.
	 */
	private int buyPosition;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = inflater.inflate(R.layout.myorder_item, null);
			viewHold.address = (TextView) convertView
					.findViewById(R.id.address);
			viewHold.child_linear = (LinearLayout) convertView
					.findViewById(R.id.child_linear);
			viewHold.indent_buy = (TextView) convertView
					.findViewById(R.id.indent_buy);
			viewHold.indent_zt = (TextView) convertView
					.findViewById(R.id.indent_zt);
			viewHold.order_sn = (TextView) convertView
					.findViewById(R.id.order_sn);
			viewHold.order_status = (TextView) convertView
					.findViewById(R.id.order_status);
			viewHold.shopName = (TextView) convertView
					.findViewById(R.id.shopName);
			viewHold.status = (TextView) convertView.findViewById(R.id.status);
			viewHold.indet_pingjia = (TextView) convertView
					.findViewById(R.id.indet_pingjia);
			viewHold.allMoney = (TextView) convertView
					.findViewById(R.id.allMoney);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// 填充数据
		final ResultsList indent = (ResultsList) getItem(position);

		// The pay button carries its row position so that its click handler knows which order to
		// pay.
		viewHold.indent_buy.setTag(position);
		viewHold.order_sn.setText("订单号:" + indent.orderId);
		viewHold.address
				.setText("联系人:" + indent.receivingUserName + "(" + indent.phone
						+ ")");
		viewHold.status.setText(indent.receivingAddress);
		viewHold.allMoney.setText("总计： ￥" + indent.totalPrice);
		viewHold.order_status.setText(indent.mateOrderState.stateName);
		viewHold.shopName.setText("商品列表");
		viewHold.indent_zt.setTag(indent);

		// 1 未付款, 4 已收货, 5 已关闭
		if (indent.stateId == 1) {
			viewHold.indent_buy.setText("付款");
			viewHold.indent_zt.setText("交易取消");
			viewHold.indet_pingjia.setVisibility(View.GONE);

		} else if (indent.stateId == 4) {
			viewHold.indent_buy.setVisibility(View.GONE);
			viewHold.indent_zt.setVisibility(View.GONE);
			viewHold.indet_pingjia.setVisibility(View.VISIBLE);
			viewHold.indet_pingjia.setText("去评价");
		} else {
			viewHold.indent_buy.setVisibility(View.GONE);
			viewHold.indent_zt.setVisibility(View.GONE);
			viewHold.indet_pingjia.setVisibility(View.GONE);
		}
		// A reused row still holds the previous order's commodity views, so they are cleared
		// before this order's are added.
		viewHold.child_linear.removeAllViews();
		if (indent.orderCommodityList != null && indent.orderCommodityList.size() > 0) {
			for (int i = 0; i < indent.orderCommodityList.size(); i++) {
				View child_lin = inflater.inflate(
						R.layout.myindent_item_child, null);
				ImageView img_child = (ImageView) child_lin
						.findViewById(R.id.img);
				TextView name_child = (TextView) child_lin
						.findViewById(com.easemob.redpacketui.R.id.name);
				TextView money_child = (TextView) child_lin
						.findViewById(R.id.money);
				TextView count_child = (TextView) child_lin
						.findViewById(R.id.count1);
				TextView skuname=(TextView) child_lin
						.findViewById(R.id.skuname);
				final Commodity commodity = indent.orderCommodityList.get(i);
				// The picture loads only for a non-empty imgUrl, from Constant.adTop joined with
				// that path. Each child view is freshly inflated, so without a URL it keeps the
				// layout's default image.
				if (!ZDevStringUtils.isEmpty(commodity.imgUrl))
					ZImgLoaders
							.with(context)
							.prepare()
							.placeHoldImg(R.drawable.loadingpic)
							.errorLoadImg(R.drawable.loadingpicz)
							.load(Constant.adTop + commodity.imgUrl)
							.into(img_child).start();
				name_child.setText(commodity.commodityName);
				// A skuName equal to the text "null" counts as no sku and shows the price alone.
				// Otherwise the label reads like ￥12/ followed by the sku name.
				if(!commodity.skuName.equals("null")){
					money_child.setText("￥" + commodity.price+"/"+commodity.skuName);
				}else{
					money_child.setText("￥" + commodity.price);
				}
				count_child.setText(commodity.num + "件");
				viewHold.child_linear.addView(child_lin);
			}

		}
		viewHold.indent_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("开始支付");
				// The position comes from the tag set at bind time, so the order id is looked up
				// for the row this button currently shows.
				buyPosition = (Integer) v.getTag();
				doCreateOrder(contentlist.get(buyPosition).orderId);
			}
		});
		viewHold.indet_pingjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The review screen receives the order id and the id of the first commodity only,
				// so this action needs a non-empty commodity list.
				final Commodity commodity = indent.orderCommodityList.get(0);
				context.startActivity(new Intent(context,
						ServePingJiaActivity.class)
						.putExtra("orderId", contentlist.get(position).orderId)
						.putExtra("serviceComId", commodity.commodityId));
			}
		});
		viewHold.indent_zt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				try {
					map.put("accessId", Constant.accessId);
					map.put("orderId",contentlist.get(position).orderId );
					System.out.println("拼接ID"+contentlist.get(position).orderId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The close request is signed: the parameters are joined into the query, and an
				// MD5 sign built from the access key and the same map is appended.
				String url = Constant.updateOrderClose
						+ "&"
						+ ZDevMD5Utils.PJ(map)
						+ "&sign="
						+ ZDevMD5Utils.getMd5(Constant.accessKey, map);
				AsyncHttpClient client = new AsyncHttpClient();
				System.out.println("关闭订单地址"+url);
				client.post(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("关闭订单"+new String(responseBody));
						try {
							JSONObject object = new JSONObject(new String(
									responseBody));
							if (object.getString("state").equals("0")) {
								// The row's own order: by the reply the button may show another row.
								indent.stateId=5;
								// The state text follows the closed state.
								indent.mateOrderState.stateName = "已关闭";
								// Redraws every row. This order now reports type OTHER, so its row
								// is rebuilt with all three actions hidden.
								notifyDataSetChanged();
							} else {
								// Any non-zero state leaves the order unchanged and shows the
								// reply's msg text.
								ToastManager.getInstance(context).showToast(
										object.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable error) {
						System.out.println("失败");
					}
				});
			}
		});
		return convertView;

	}

	/**
	 * Caches one order row's views. getView shows or hides the three action texts according to the
	 * order's state.
	 */
	private final class ViewHold {
		TextView address;// 联系人
		TextView order_sn; // 订单编号
		TextView order_status;// 订单状态
		TextView status;// 收货地址
		LinearLayout child_linear;// 商品列表
		TextView shopName;
		TextView allMoney;// 商品总价

		TextView indet_pingjia;// 评价
		TextView indent_buy;// 付款
		TextView indent_zt;// 交易取消
	}

	/**
	 * Message codes that mHandler dispatches on. doPay sends SDK_PAY_FLAG.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	public boolean onClinkisOK = false;

	/**
	 * Unlike the close request, this URL carries only the orderId and no sign. On state "0" the
	 * reply's msg is the payment order string passed to doPay. Any exception from doPay is caught
	 * and printed, and a failed request is ignored.
	 */
	private void doCreateOrder(String orderid) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try {
			map.put("orderId", orderid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = Constant.ZfB
				+ ZDevMD5Utils.PJ(map);
		System.out.println("下单地址"+url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("生成账单"+new String(responseBody));
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					if (object.getString("state").equals("0")) {
						doPay(object.getString("msg"), context, mHandler);

					} else {
						ToastManager.getInstance(context).showToast(
								object.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable error) {

			}
		});
	}

	/**
	 * PayTask.pay waits for the payment flow to finish, so it runs on a new thread. Its raw result
	 * string is then posted to mHandler as SDK_PAY_FLAG. The activity must stay usable while the
	 * payment runs.
	 */
	public static void doPay(final String orderInfo, final Activity activity,
			final Handler mHandler) throws Exception {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口
				String result = alipay.pay(orderInfo);
				System.out.println("pay:" + result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the adapter, where its toasts are shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// PayResult parses the raw result to get its status. Status 9000 has no break, so
				// control falls through into SDK_CHECK_FLAG and shows the check toast with the raw
				// result string. Status 8000 shows a pending toast, and any other status shows a
				// failure toast.
				String resultStatus = payResult.getResultStatus();
				// “9000”代表支付成功，此时继续执行下面的检查结果提示
				if (!TextUtils.equals(resultStatus, "9000")) {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// 其他值判断为支付失败
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(
						context,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		}
	};

}
