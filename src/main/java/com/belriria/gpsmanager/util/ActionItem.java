/*
 * Pairs a popup menu title with its icon. The drawable is loaded from resources once, when the
 * item is built, so a bad id fails here.
 */
package com.belriria.gpsmanager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup 的一个动作：标题和图标
 */
public class ActionItem {

	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
