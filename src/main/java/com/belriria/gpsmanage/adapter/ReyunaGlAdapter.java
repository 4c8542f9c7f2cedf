package com.belriria.gpsmanage.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Person;

/**
 * 人员管理列表：每行一名员工（姓名、部门、电话），行号即列表下标
 */
public class ReyunaGlAdapter extends BaseAdapter {

	private final Context context;
	private final List<Person> list;

	public ReyunaGlAdapter(Context context, List<Person> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_oamanage, parent, false);
		}
		Person person = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_oa_name)).setText(person.getName() + "（" + person.getBumen() + "）");
		((TextView) convertView.findViewById(R.id.tv_oa_phone)).setText(person.getTelphone());
		return convertView;
	}
}
