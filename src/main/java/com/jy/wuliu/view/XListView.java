/*
 * ListView with a pull-down refresh header and a load-more footer. Dragging down while the list is
 * at the top grows a header that starts at zero height. Releasing past the trigger height calls
 * onRefresh and keeps the header open until stopRefresh. Load-more starts from a footer tap or
 * from coming to rest on the last item, blocked by mLoading until stopLoadMore, and stays off
 * until setPullLoadEnable(true) shows the footer.
 */
package com.jy.wuliu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.wuliu.util.DensityUtil;

/**
 * 下拉刷新、上拉加载更多的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private LinearLayout mHeader; // 头部内容，高度随手指拉出
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private TextView mFooterText;
	/**
	 * Header height in pixels at which a release starts a refresh: 60dp, or 120 pixels at density
	 * 2.
	 */
	private int mTriggerHeight;
	/**
	 * -1 means no drag is being tracked; reset on up or cancel.
	 */
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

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
		mTriggerHeight = DensityUtil.dip2px(60);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Starts at height 0, so the header takes no space until pulled.
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderText = newText(context, "下拉刷新");
		mHeaderTime = newText(context, "");
		mHeaderTime.setTextSize(12);
		mHeader.addView(mHeaderText);
		mHeader.addView(mHeaderTime);
		// The wrapper keeps mHeader's params a LinearLayout type, which setHeaderHeight casts to;
		// the list sees only the wrapper.
		LinearLayout headerBox = new LinearLayout(context);
		headerBox.addView(mHeader);
		// Not selectable, so the header never takes a click or selection.
		addHeaderView(headerBox, null, false);
		// 底部：点击加载更多
		LinearLayout footer = new LinearLayout(context);
		mFooterText = newText(context, "加载更多");
		int pad = DensityUtil.dip2px(12);
		mFooterText.setPadding(0, pad, 0, pad);
		mFooterText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterText.setVisibility(View.GONE);
		footer.addView(mFooterText);
		addFooterView(footer, null, false);
		// The list listens to its own scrolling to notice when it reaches the bottom.
		super.setOnScrollListener(this);
	}

	private TextView newText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			// Resets mLoading and the footer label so the next load can start.
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		// A drag upward past zero is clamped, so the height never goes negative.
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
		// During a refresh the label stays as set on release; otherwise it switches once the
		// height reaches mTriggerHeight.
		if (!mRefreshing) {
			mHeaderText.setText(lp.height >= mTriggerHeight ? "松开刷新" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Ignored when disabled, already loading or without a listener, so repeated bottom hits
		// send one onLoadMore until stopLoadMore.
		if (mEnablePullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooterText.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move can arrive before any down was seen here, so the first event seeds mLastY.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Also lets an already open header shrink when dragged up, even though dy is then
			// negative.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// The drag is damped: a 90-pixel finger move grows the header by 50. Returning
				// true keeps the list from scrolling at the same time.
				setHeaderHeight(getHeaderHeight() + Math.round(dy / 1.8f));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A pull at or past the trigger snaps the header to exactly mTriggerHeight and calls
			// onRefresh; a shorter one collapses it.
			if (!mRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= mTriggerHeight && mListener != null) {
					mRefreshing = true;
					mHeaderText.setText("正在刷新...");
					setHeaderHeight(mTriggerHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
