/*
 * List with a pull-down refresh header and an optional load-more footer. Touch moves resize the
 * header content; releasing past its natural height calls the listener's onRefresh, and a footer
 * tap or stopping at the list end calls onLoadMore. mPullRefreshing and mPullLoading keep each
 * from firing again until the owner calls stopRefresh or stopLoadMore. The header is added first,
 * so it sits at list position 0 and shifts item positions by one.
 */
package com.lorlavia.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvirix.Agriculture.R;

/**
 * 下拉刷新、上拉加载更多的列表：位置0是自己的下拉头
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Implemented by the owning screen; each callback starts work that it must end with
	 * stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked, and up or cancel
	 * resets it.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Natural content height read from the inflated layout params: the threshold a pull must pass
	 * and the height held while refreshing, so the layout must give the content a fixed height.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Collapsed before adding, so the list starts with no visible header.
		setHeaderHeight(0);
		// Not selectable, so it takes position 0 without receiving item clicks.
		addHeaderView(mHeaderView, null, false);

		// Inflated here but only attached by setPullLoadEnable(true).
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// A tap on the footer starts a load exactly as reaching the end does.
		mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The list is its own scroll listener; a later setOnScrollListener call would replace it
		// and stop end-of-list loading.
		super.setOnScrollListener(this);
	}

	public void setPullLoadEnable(boolean enable) {
		// The flag guards against adding the footer twice or removing one never added, e.g. two
		// enable(true) calls add it once.
		if (enable && !mEnablePullLoad) {
			addFooterView(mFooterView, null, false);
		} else if (!enable && mEnablePullLoad) {
			removeFooterView(mFooterView);
		}
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		// Collapses the header fully; with no refresh running the call does nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// Returns the footer to its idle hint; ignored when no load is running.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamps to 0, since an upward drag can make the computed height negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void showHeaderState() {
		// Ready uses the same test as release: strictly above the natural height.
		boolean ready = mHeaderContent.getLayoutParams().height > mHeaderHeight;
		mHeaderArrow.setVisibility(mPullRefreshing ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (ready) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void startLoadMore() {
		// Guards against a second onLoadMore from another tap or scroll before stopLoadMore;
		// without a listener nothing changes.
		if (mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the baseline when no DOWN was recorded, so the first MOVE yields a delta of 0
		// instead of a jump from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int current = mHeaderContent.getLayoutParams().height;
			// Only while the top row shows: a downward move opens the header, and once open an
			// upward move shrinks it before the list itself scrolls.
			if (getFirstVisiblePosition() == 0 && (current > 0 || deltaY > 0)) {
				// Dividing by 1.8 adds drag resistance, e.g. a 90 px finger move grows the header
				// by 50 px.
				setHeaderHeight(current + (int) (deltaY / 1.8f));
				showHeaderState();
				// Pins the list to the top while the header grows; returning true consumes the
				// move so ListView does not scroll too.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Starts one refresh only when released past the threshold, e.g. with 60 px
				// natural height, 61 px triggers and 60 px does not.
				if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					mPullRefreshing = true;
					showHeaderState();
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// Snaps to the natural height while refreshing, otherwise closes the header.
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			break;
		}
		// Every event still reaches ListView so normal scrolling, flings and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the footer itself must be visible when
		// scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Required by the interface; nothing happens per scroll frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
