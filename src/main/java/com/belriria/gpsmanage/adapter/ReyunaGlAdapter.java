/*
 * Binds each staff member to an item_oamanage row, showing the name with the department in
 * full-width brackets and the phone number separately.
 */
package com.belriria.gpsmanage.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.Person;
import com.belriria.gpsmanager.util.RowAdapter;

/**
 * 人员管理列表：每行一名员工（姓名、部门、电话），行号即列表下标
 */
public class ReyunaGlAdapter extends RowAdapter<Person> {

	public ReyunaGlAdapter(Context context, List<Person> list) {
		super(context, list, R.layout.item_oamanage);
	}

	@Override
	protected void bind(View row, int position) {
		// For name A and department B, the first line reads "A（B）".
		Person person = list.get(position);
		((TextView) row.findViewById(R.id.tv_oa_name)).setText(person.getName() + "（" + person.getBumen() + "）");
		((TextView) row.findViewById(R.id.tv_oa_phone)).setText(person.getTelphone());
	}
}
