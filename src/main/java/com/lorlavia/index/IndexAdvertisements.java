/*
 * Builds the pages of the showcase banner. The parent Advertisements class receives the context,
 * the fitXY flag, the inflater and the value 3000. This class supplies the board layout and one
 * clickable page per JSON item.
 */
package com.lorlavia.index;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BaseActivity;
import com.belvirix.Agriculture.R;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.lunbo.Advertisements;

/**
 * 田园风采的轮播：每页显示图片、标题和点赞数，点击打开详情
 */
public class IndexAdvertisements extends Advertisements {

	public IndexAdvertisements(Context context, boolean fitXY, LayoutInflater inflater) {
		super(context, fitXY, inflater, 3000);
	}

	@Override
	protected int getBoardLayout() {
		return R.layout.index_advertisement_board1;
	}

	@Override
	protected View createPage(final JSONObject item) {
		// The fitXY flag given to the constructor selects which of the two item layouts is
		// inflated.
		View page = inflater.inflate(fitXY ? R.layout.index_advertisement_item_fitxy
				: R.layout.index_advertisement_item_fitcenter, null);
		// optString returns an empty string for a missing field, so an item without head_img, name
		// or thingNum still makes a page instead of throwing.
		BaseActivity.imageLoader.displayImage(item.optString("head_img"),
				(ImageView) page.findViewById(R.id.ivAdvertise), BaseActivity.options);
		((TextView) page.findViewById(R.id.name)).setText(item.optString("name"));
		((TextView) page.findViewById(R.id.thingNum)).setText(item.optString("thingNum"));
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is final so the click handler can read it. The detail screen receives
				// from="tianjian" and the item's styleId.
				Intent intent = new Intent(context, KnowleageDetailsActivity.class);
				intent.putExtra("from", "tianjian");
				intent.putExtra("styleId", item.optString("styleId"));
				context.startActivity(intent);
			}
		});
		return page;
	}
}
