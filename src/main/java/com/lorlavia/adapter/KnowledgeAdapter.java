/*
 * Binds knowledge rows, each a map, into list items that show an image, a title, a comment count
 * and a like count with its icon, and lets the user toggle a like. getView inflates a row or
 * reuses one through a ViewHolder, fills it from the map, and attaches a click listener to the
 * like icon. A tap posts a signed request with the knowledge id and the stored user id. The
 * reply's state tells whether the like was added or removed, and the code updates the row map and,
 * if the views still show that row, the views too.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.Constant;
import com.lorlavia.SharedPreferencesConfig;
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

public class KnowledgeAdapter extends Adapter<Map<String, Object>> {

	private Context mContext;

	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it always points at the holder of the row bound last.
	 * The click listener therefore reads its holder from the icon's tag instead.
	 */
	ViewHolder holder = null;

	public KnowledgeAdapter(Context c) {
		super(c);
		this.mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	ServeItemAdapter adapter;

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// Declared final so the click listener and the reply handler keep writing to this row's
		// map even after the view is recycled for another row.
		final HashMap<String, Object> map = mList.get(arg0);
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.knowledge_item, null);
			holder.headImage = (ImageView) arg1.findViewById(R.id.img);
			holder.careNum = (TextView) arg1.findViewById(R.id.careNum);
			holder.title = (TextView) arg1.findViewById(R.id.title);
			holder.commentNum = (TextView) arg1.findViewById(R.id.commentNum);
			holder.imgZan = (ImageView) arg1.findViewById(R.id.imgZan);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		holder.careNum.setText("点赞： "+ map.get("careNum"));
		holder.commentNum.setText(map.get("commentNum") + "");
		holder.title.setText(map.get("title") + "");
		// Seeds the holder's running like count from careNum, and a careNum that is not an integer
		// string throws NumberFormatException. Replies then step this number by one rather than
		// rereading the map.
		holder.zanNum=Integer.parseInt(map.get("careNum")+"");
		BaseActivity.imageLoader.displayImage(
				(map.get("img") + "").trim(), holder.headImage,
				BaseActivity.options);
		// Only isThing values "0" and "1" set the icon. Any other value leaves whatever icon the
		// recycled view had last, and a row without isThing throws on equals.
		if(map.get("isThing").equals("0")){
			holder.imgZan.setImageResource(R.drawable.un_zan);
		}
		if(map.get("isThing").equals("1")){
			holder.imgZan.setImageResource(R.drawable.zan);
		}
		// The like image's tag points at the row holder so the listener reaches the count and icon
		// of the tapped row; the count's tag holds the row now shown, so a reply changes the views
		// only while they still show its row.
		holder.imgZan.setTag(holder);
		holder.careNum.setTag(map);
		holder.imgZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ViewHolder viewHold = (ViewHolder) v.getTag();
				if (viewHold.imgZan==v) {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("accessId", "ACCESS_ID_PLACEHOLDER");
					paramsMap.put("knowledgeId", map.get("knowledgeId")+"");
					paramsMap.put("regUserId", SharedPreferencesConfig.getStringConfig(mContext, "regUserId"));
					AsyncHttpClient client = new AsyncHttpClient();
					// request parameters are signed with the access key
					String url = Constant.knowledgeZan+ "&" + ZDevMD5Utils.PJ(paramsMap) + "&sign="+ ZDevMD5Utils.getMd5("ACCESS_KEY_PLACEHOLDER", paramsMap);
					client.post(url, new AsyncHttpResponseHandler() {
	
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							System.out.println("点暂"+new String(responseBody));
							try {
								JSONObject object = new JSONObject(new String(responseBody));
								// State "0" means the like was recorded, so with careNum 7 the row
								// shows 8 and is marked liked. State "1" means it was withdrawn
								// and the count drops by one. Any other state changes nothing.
								if (object.getString("state").equals("0")) {
									if (viewHold.careNum.getTag() == map) {
										viewHold.imgZan.setImageResource(R.drawable.zan);
										viewHold.zanNum=viewHold.zanNum+1;
										viewHold.careNum.setText("点赞： "+viewHold.zanNum);
									}
									// the row keeps the new count and state, so a redrawn row shows them
									map.put("careNum", Integer.parseInt(map.get("careNum")+"")+1);
									map.put("isThing", "1");
								}else if(object.getString("state").equals("1")){
									if (viewHold.careNum.getTag() == map) {
										viewHold.imgZan.setImageResource(R.drawable.un_zan);
										viewHold.zanNum=viewHold.zanNum-1;
										viewHold.careNum.setText("点赞： "+viewHold.zanNum);
									}
									map.put("careNum", Integer.parseInt(map.get("careNum")+"")-1);
									map.put("isThing", "0");
									ToastManager.getInstance(mContext).showToast("取消点赞");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable error) {
							// A network or HTTP failure leaves both the views and the map as they
							// were.
							ToastManager.getInstance(mContext).showToast("点赞失败");
	
						}
					});
				}
			}
		});
	
		return arg1;
	}
	/**
	 * zanNum keeps the number shown in careNum, so a reply can step it without parsing the label
	 * text.
	 */
	static class ViewHolder {
		TextView careNum;
		TextView commentNum;
		ImageView headImage;
		TextView title;
		ImageView imgZan;
		private int zanNum;

	}
}
