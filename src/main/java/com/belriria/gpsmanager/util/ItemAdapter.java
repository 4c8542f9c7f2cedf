/*
 * Adapter for a post's comment lines: each row of item_workspaceview shows one prebuilt string in
 * its textview, while RowAdapter handles inflation and row reuse.
 */
package com.belriria.gpsmanager.util;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 动态下的评论列表，每行一条“姓名:内容”
 */
public class ItemAdapter extends RowAdapter<String> {

	public ItemAdapter(ArrayList<String> lines, Context context) {
		super(context, lines, R.layout.item_workspaceview);
	}

	@Override
	protected void bind(View row, int position) {
		((TextView) row.findViewById(R.id.textview)).setText(list.get(position));
	}
}
