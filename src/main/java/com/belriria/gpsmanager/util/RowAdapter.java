/*
 * Base adapter that maps list index to row, with the item id equal to the position. getView
 * inflates the layout only when no recycled row is passed in, then always calls bind, so a reused
 * row is overwritten with its new item.
 */
package com.belriria.gpsmanager.util;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器的共同部分：一行对应列表的一项（行号即下标），行布局 layout，由子类 bind 填写
 */
public abstract class RowAdapter<T> extends BaseAdapter {

	protected final Context context;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	protected final List<T> list;
	private final int layout;

	protected RowAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false keeps the layout's own size params without
			// adding the row to the parent itself.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, position);
		return convertView;
	}

	/** 用第 position 项填写行 row */
	protected abstract void bind(View row, int position);
}
