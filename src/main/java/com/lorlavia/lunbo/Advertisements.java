/*
 * Builds an auto-rotating image banner from a JSON array. initView inflates the board, then
 * creates one page and one indicator dot per item, and puts a PagerAdapter over the shared pages
 * list. A page-change listener recolors the dots. An attach-state listener posts the turn runnable
 * when the board enters a window and removes it when the board leaves, so rotation runs only while
 * the banner is attached. Subclasses can change the board layout or how a page is built through
 * the two protected methods.
 */
package com.lorlavia.lunbo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BaseActivity;
import com.belvirix.Agriculture.R;

/**
 * 自动轮播的广告图：每项一页，每页一个圆点，每隔interval毫秒翻到下一页
 */
public class Advertisements {

	protected Context context;
	protected boolean fitXY;
	protected LayoutInflater inflater;
	private int interval;
	private ViewPager vpAdvertise;
	private LinearLayout bottomIndex;
	private List<View> pages = new ArrayList<View>();
	private Handler handler = new Handler();
	/**
	 * Moves one page forward with wrap-around and reposts itself, so it fires every interval ms
	 * until removed; with 3 pages the order is 0, 1, 2, 0.
	 */
	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			vpAdvertise.setCurrentItem((vpAdvertise.getCurrentItem() + 1) % pages.size());
			handler.postDelayed(this, interval);
		}
	};

	public Advertisements(Context context, boolean fitXY, LayoutInflater inflater, int interval) {
		this.context = context;
		this.fitXY = fitXY;
		this.inflater = inflater;
		this.interval = interval;
	}

	public View initView(JSONArray advertiseArray) {
		View board = inflater.inflate(getBoardLayout(), null);
		vpAdvertise = (ViewPager) board.findViewById(R.id.vpAdvertise);
		bottomIndex = (LinearLayout) board.findViewById(R.id.bottomIndex);
		for (int i = 0; i < advertiseArray.length(); i++) {
			pages.add(createPage(advertiseArray.optJSONObject(i)));
			// One dot is added per item, so a dot's index equals the page index that showDot
			// receives.
			bottomIndex.addView(inflater.inflate(R.layout.advertisement_board_dot, bottomIndex, false));
		}
		vpAdvertise.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once in initView and reused; destroyItem only detaches the same
				// view, so it can be added again later.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpAdvertise.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The pager starts on page 0 without calling onPageSelected, so the first dot has to be
		// set here by hand.
		showDot(0);
		board.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				handler.postDelayed(turn, interval);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				handler.removeCallbacks(turn);
			}
		});
		return board;
	}

	protected int getBoardLayout() {
		return R.layout.advertisement_board1;
	}

	protected View createPage(JSONObject item) {
		View page = inflater.inflate(fitXY ? R.layout.advertisement_item_fitxy : R.layout.advertisement_item_fitcenter,
				null);
		BaseActivity.imageLoader.displayImage(item.optString("head_img"),
				(ImageView) page.findViewById(R.id.ivAdvertise), BaseActivity.options);
		return page;
	}

	private void showDot(int position) {
		for (int i = 0; i < bottomIndex.getChildCount(); i++) {
			bottomIndex.getChildAt(i).setBackgroundColor(i == position ? 0xFFFFFFFF : 0xFF888888);
		}
	}
}
