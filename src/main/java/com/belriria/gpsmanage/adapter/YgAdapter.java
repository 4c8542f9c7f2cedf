package com.belriria.gpsmanage.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 地图侧栏的部门 / 员工名单，一行一个名字（第一行可为返回 "<<"）
 */
public class YgAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> list;

	public YgAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_employee, parent, false);
		}
		((TextView) convertView.findViewById(R.id.khname)).setText(list.get(position));
		return convertView;
	}
}
