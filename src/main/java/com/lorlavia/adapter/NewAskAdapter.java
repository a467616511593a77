/*
 * Binds question rows from maps into items that show a name and a round head image loaded from the
 * row's img value. Rows are inflated once and then reused through a ViewHolder.
 */
package com.lorlavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BaseActivity;
import com.lorlavia.utils.CircleImageView;
import com.belvirix.Agriculture.R;

import java.util.HashMap;
import java.util.Map;

public class NewAskAdapter extends Adapter<Map<String, Object>> {

	private Context mContext;

	private LayoutInflater inflater;

	public NewAskAdapter(Context c) {
		super(c);
		this.mContext = c;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		HashMap<String, Object> map = mList.get(arg0);
		ViewHolder holder = null;
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.newask_item, null);
			holder.headImage = (CircleImageView) arg1.findViewById(R.id.head);
			holder.name = (TextView) arg1.findViewById(com.easemob.redpacketui.R.id.name);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		// String concatenation turns a missing name into the text "null" rather than throwing. The
		// image URL is trimmed before it loads.
		holder.name.setText(map.get("name") + "");
		BaseActivity.imageLoader.displayImage(
				(map.get("img") + "").trim(), holder.headImage,
				BaseActivity.options);
		return arg1;
	}

	static class ViewHolder {
		CircleImageView headImage;
		TextView name;
	}

}
