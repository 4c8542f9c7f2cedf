/*
 * Binds contacts to item_person rows and shows a letter header only on the first row of each
 * initial. getPositionForSelection finds that row by scanning from the top, and bind compares the
 * result with the row's own position.
 */
package com.belriria.gpsmanage.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.pojo.PersonBean;
import com.belriria.gpsmanager.util.RowAdapter;

/**
 * 通讯录列表（按拼音排好序的联系人）：每个首字母的第一行显示字母标题。
 * 保留调用者的列表本身，调用者在创建后再对它排序。
 */
public class SortAdapter extends RowAdapter<PersonBean> {

	public SortAdapter(Context context, List<PersonBean> list) {
		super(context, list, R.layout.item_person);
	}

	/** 首字母为 c 的第一行，没有时为 -1 */
	public int getPositionForSelection(char c) {
		// Returns the first match from the top. With initials A, A, B, searching 'B' gives 2 and
		// searching 'C' gives -1.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFirstPinYin().charAt(0) == c) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void bind(View row, int position) {
		PersonBean person = list.get(position);
		String letter = person.getFirstPinYin();
		// Rows where this is false hide the letter and show a divider line instead.
		boolean first = position == getPositionForSelection(letter.charAt(0));
		TextView tag = (TextView) row.findViewById(R.id.tv_lv_item_tag);
		tag.setText(letter);
		tag.setVisibility(first ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.view_lv_item_line).setVisibility(first ? View.GONE : View.VISIBLE);
		((TextView) row.findViewById(R.id.tv_txl_name)).setText(person.getName());
		((TextView) row.findViewById(R.id.tv_txl_tel)).setText(person.getTelphone());
	}
}
