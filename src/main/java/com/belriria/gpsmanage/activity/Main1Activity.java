/*
 * Employee home screen: reuses MainActivity's tab handling but supplies its own four pages, with
 * attendance first.
 */
package com.belriria.gpsmanage.activity;

import android.support.v4.app.Fragment;

import com.belriria.gpsmanage.fragment.KaoqinFragment;
import com.belriria.gpsmanage.fragment.NewMyFragment;
import com.belriria.gpsmanage.fragment.OfficetwoFragment;
import com.belriria.gpsmanage.fragment.TongXunLutwoFragment;

/**
 * 员工主界面：与管理员相同的底部标签，第一个为考勤
 */
public class Main1Activity extends MainActivity {

	@Override
	protected Fragment[] createFragments() {
		return new Fragment[] { new KaoqinFragment(), new OfficetwoFragment(),
				new TongXunLutwoFragment(), new NewMyFragment() };
	}
}
