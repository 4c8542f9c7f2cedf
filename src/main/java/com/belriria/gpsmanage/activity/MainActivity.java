/*
 * Hosts four tab pages under a bottom RadioGroup and shows the checked one in tab_content.
 * onCreate builds the pages through createFragments, which subclasses override, and then checks
 * the first button so that the first page appears at once.
 */
package com.belriria.gpsmanage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belriria.gpsmanage.R;
import com.belriria.gpsmanage.fragment.HomeFragment;
import com.belriria.gpsmanage.fragment.MyFragment;
import com.belriria.gpsmanage.fragment.OfficeFragment;
import com.belriria.gpsmanage.fragment.TongXunLuFragment;

/**
 * 管理员主界面：底部四个标签（首页、办公、通讯、我的），选中的标签界面显示在 tab_content 中
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * One instance per tab, created once in onCreate and reused each time its tab is chosen.
	 */
	private Fragment[] fragments;
	private RadioGroup tabs_rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ApplicationBase.ActivityList.add(this);   // 退出程序时（ApplicationBase.Dispose）关闭
		fragments = createFragments();
		tabs_rg = (RadioGroup) findViewById(R.id.tabs_rg);
		tabs_rg.setOnCheckedChangeListener(this);
		((RadioButton) tabs_rg.getChildAt(0)).setChecked(true);
	}

	/** 四个标签的界面，按底部按钮的顺序 */
	protected Fragment[] createFragments() {
		return new Fragment[] { new HomeFragment(), new OfficeFragment(),
				new TongXunLuFragment(), new MyFragment() };
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Matches the checked id to its child index, so tab i shows fragments[i]; replace removes
		// the previously shown page.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.tab_content, fragments[i]).commit();
			}
		}
	}
}
