/*
 * ListView meant to sit inside a RefreshListView row. It measures with an AT_MOST height so it
 * grows to show all its rows, up to maxHeight, instead of collapsing to one. On each intercept
 * check it lets the outer list take touches again.
 */
package com.belriria.gpsmanager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 嵌在外层 RefreshListView 行里的列表（评论）：量出全部行（最高 maxHeight），滑动交还外层列表。
 */
public class ListViewRun extends ListView {

	private RefreshListView parentListView;
	/**
	 * Shifted right by two so the size fits below the mode bits of a MeasureSpec;
	 * Integer.MAX_VALUE itself would not fit.
	 */
	private int maxHeight = Integer.MAX_VALUE >> 2;

	public ListViewRun(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentListView(RefreshListView parentListView) {
		this.parentListView = parentListView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentListView != null) {
			parentListView.requestDisallowInterceptTouchEvent(false);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
