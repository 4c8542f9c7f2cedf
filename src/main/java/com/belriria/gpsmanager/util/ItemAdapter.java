package com.belriria.gpsmanager.util;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belriria.gpsmanage.R;

/**
 * 动态下的评论列表，每行一条“姓名:内容”
 */
public class ItemAdapter extends BaseAdapter {

	private final ArrayList<String> lines;
	private final Context context;

	public ItemAdapter(ArrayList<String> lines, Context context) {
		this.lines = new ArrayList<String>(lines);
		this.context = context;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_workspaceview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textview)).setText(lines.get(position));
		return convertView;
	}
}
