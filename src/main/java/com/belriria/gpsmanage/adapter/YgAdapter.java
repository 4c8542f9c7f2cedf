/*
 * Binds each string of the list to the khname text of an item_employee row, with no other
 * formatting.
 */
package com.belriria.gpsmanage.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanager.util.RowAdapter;

/**
 * 地图侧栏的部门 / 员工名单，一行一个名字（第一行可为返回 "<<"）
 */
public class YgAdapter extends RowAdapter<String> {

	public YgAdapter(Context context, List<String> list) {
		super(context, list, R.layout.item_employee);
	}

	@Override
	protected void bind(View row, int position) {
		((TextView) row.findViewById(R.id.khname)).setText(list.get(position));
	}
}
