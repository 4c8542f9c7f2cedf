/*
 * ListView with a pull-down header and a load-more footer, each hidden by a negative top padding
 * equal to its measured height. Touch handling drives a three-state header machine that calls
 * onDownPullRefresh on release, and scrolling to the bottom calls onLoadingMore once. The listener
 * must later call hideHeaderView or hideFooterView, which reset the state that blocks further
 * triggers.
 */
package com.belriria.gpsmanager.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。只有一个头部（调用者用 position-1 取行），头部和尾部不可点击；
 * 加载进行中不会再次触发 onLoadingMore，直到 hideFooterView()。
 */
public class RefreshListView extends ListView implements OnScrollListener {

	/**
	 * currentState goes from 0 to 1 when the header is pulled past its full height, from 1 back to
	 * 0 when pushed back, from 1 to 2 on release, and returns to 0 only in hideHeaderView.
	 */
	private static final int DOWN_PULL_REFRESH = 0; // 下拉刷新
	private static final int RELEASE_REFRESH = 1; // 松开刷新
	private static final int REFRESHING = 2; // 正在刷新

	private View headerView;
	private int headerViewHeight;
	private ImageView ivArrow;
	private ProgressBar mProgressBar;
	private TextView tvState;
	private TextView tvLastUpdateTime;
	private View footerView;
	private int footerViewHeight;

	/**
	 * -1 means no press has been recorded, so ACTION_MOVE takes its own y as the start for moves
	 * that arrive without a recorded ACTION_DOWN.
	 */
	private int downY = -1;
	private int currentState = DOWN_PULL_REFRESH;
	/**
	 * Set by onScroll and read by onScrollStateChanged.
	 */
	private boolean isScrollToBottom;
	/**
	 * Blocks repeat loads until hideFooterView clears it.
	 */
	private boolean isLoadingMore = false;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}

	private void initHeaderView() {
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_header, null);
		ivArrow = (ImageView) headerView.findViewById(R.id.iv_listview_header_arrow);
		mProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_listview_header);
		tvState = (TextView) headerView.findViewById(R.id.tv_listview_header_state);
		tvLastUpdateTime = (TextView) headerView.findViewById(R.id.tv_listview_header_last_update_time);
		tvLastUpdateTime.setText("最后刷新时间: " + getLastUpdateTime());
		// measure(0, 0) uses UNSPECIFIED specs and gives the header's natural height before any
		// layout.
		headerView.measure(0, 0);
		headerViewHeight = headerView.getMeasuredHeight();
		// Padding of minus the full height pulls the header out of view; a drag slides it back by
		// raising this value.
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		// Not selectable, so it takes no clicks, but it still occupies position 0.
		addHeaderView(headerView, null, false);
	}

	private void initFooterView() {
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.listview_footer, null);
		footerView.measure(0, 0);
		footerViewHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// Not selectable, and it adds one to the adapter count alongside the header.
		addFooterView(footerView, null, false);
	}

	private String getLastUpdateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY == -1) {
				downY = (int) ev.getY();
			}
			// Halved for drag resistance: a 240 px drag moves the header 120 px. With a 100 px
			// header, paddingTop is -100 + 120 = 20, which is above zero, so the state becomes
			// release.
			int diff = ((int) ev.getY() - downY) / 2;
			int paddingTop = -headerViewHeight + diff;
			// Acts only at the top of the list, when not already refreshing, and for a downward
			// drag. Returning true consumes the move so the list does not scroll as well.
			if (currentState != REFRESHING && getFirstVisiblePosition() == 0 && paddingTop > -headerViewHeight) {
				if (paddingTop > 0 && currentState == DOWN_PULL_REFRESH) {
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
					currentState = DOWN_PULL_REFRESH;
					refreshHeaderView();
				}
				headerView.setPadding(0, paddingTop, 0, 0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (currentState == RELEASE_REFRESH) {
				// During a refresh the header stays shown at exactly its full height.
				headerView.setPadding(0, 0, 0, 0);
				currentState = REFRESHING;
				refreshHeaderView();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();
				}
			} else if (currentState == DOWN_PULL_REFRESH) {
				// Released before the threshold, so the header snaps back out of view.
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			}
			break;
		}
		// Moves not consumed above, plus DOWN and UP, still reach ListView for scrolling and
		// clicks.
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderView() {
		switch (currentState) {
		case DOWN_PULL_REFRESH:
			tvState.setText("下拉刷新");
			// setFillAfter in rotate keeps the arrow at its final angle between the two flips.
			ivArrow.startAnimation(rotate(-180, 0));
			break;
		case RELEASE_REFRESH:
			tvState.setText("松开刷新");
			ivArrow.startAnimation(rotate(0, -180));
			break;
		case REFRESHING:
			ivArrow.clearAnimation();
			// The arrow is hidden and the spinner shown; hideHeaderView restores both.
			ivArrow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			tvState.setText("正在刷新中...");
			break;
		}
	}

	private Animation rotate(float from, float to) {
		RotateAnimation a = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(300);
		a.setFillAfter(true);
		return a;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers when scrolling stops or flings while at the bottom. isLoadingMore then blocks
		// repeats until hideFooterView.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isScrollToBottom && !isLoadingMore) {
			isLoadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Jumps to the end so the footer that was just revealed is visible.
			setSelection(getCount());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer, so more than 2 means at least one data
		// row; an empty list never loads more.
		isScrollToBottom = totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	/** 刷新完成：收起头部 */
	public void hideHeaderView() {
		headerView.setPadding(0, -headerViewHeight, 0, 0);
		ivArrow.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		tvState.setText("下拉刷新");
		tvLastUpdateTime.setText("最后刷新时间: " + getLastUpdateTime());
		// Going back to the pull state re-enables dragging, which is ignored while REFRESHING.
		currentState = DOWN_PULL_REFRESH;
	}

	/** 加载更多完成：收起尾部 */
	public void hideFooterView() {
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// Clearing the flag allows the next bottom scroll to load again.
		isLoadingMore = false;
	}
}
