/*
 * Focusable popup holding two fixed text views from comment_popu. addAction fills them in call
 * order, and a click dismisses the popup and then reports the item and its index to the listener.
 * show places the popup left of the anchor, centred vertically on it.
 */
package com.belriria.gpsmanager.util;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 动态行右侧的弹出菜单（赞 / 评论），显示在锚点左侧。动作按 addAction 的顺序编号：0 = 赞，1 = 评论。
 */
public class TitlePopup extends PopupWindow {

	/** 点击菜单项的回调 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * Slots in fixed order: the first action goes into index 0 and the second into index 1.
	 */
	private final TextView[] mViews;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.comment_popu, null), width, height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A background is set so that touches outside the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mViews = new TextView[] { (TextView) getContentView().findViewById(R.id.popu_praise),
				(TextView) getContentView().findViewById(R.id.popu_comment) };
	}

	public void addAction(ActionItem action) {
		// Null actions, and any beyond the two slots, are ignored.
		if (action != null && mActionItems.size() < mViews.length) {
			// Captured as final so each click listener reports its own slot, 0 or 1.
			final int position = mActionItems.size();
			mActionItems.add(action);
			TextView v = mViews[position];
			v.setText(action.mTitle);
			v.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissed first, so the popup is gone before the callback runs.
					dismiss();
					if (mItemOnClickListener != null) {
						mItemOnClickListener.onItemClick(mActionItems.get(position), position);
					}
				}
			});
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	/** 显示在锚点左侧，垂直居中 */
	public void show(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// getWidth and getHeight are the sizes given to the constructor. With width 300 and an
		// anchor at x = 900, the popup starts at x = 600; with height 60 beside a 40 px anchor at
		// y = 500, it starts at 500 - (60 - 40) / 2 = 490.
		showAtLocation(view, android.view.Gravity.NO_GRAVITY, location[0] - getWidth(),
				location[1] - (getHeight() - view.getHeight()) / 2);
	}
}
