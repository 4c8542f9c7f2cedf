/*
 * Lists the phone's contacts that have a number and returns the tapped one to the caller. On
 * Android 6.0 and later, onCreate asks for the contacts permission when it is missing.
 * findContacts runs either directly or from the permission callback. It fills list_contacts, which
 * both the adapter and the item click handler index by row position, so rows and returned data
 * stay aligned.
 */
package com.belriria.gpsmanage.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belriria.gpsmanage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导入联系人：列出手机通讯录，选中一人后以结果码0带回 "name" 和 "phone"（AddrenyuanActivity）。
 * 调用方在结果码0（即RESULT_CANCELED）时读取Intent，所以未选人离开时返回RESULT_OK。
 */
public class AddlistActivity extends Activity implements OnTouchListener {
	private Button bt_fanhui;
	private ListView contacts_list_view;
	/**
	 * Each map holds "name" and "phone"; row i of the list view is entry i here.
	 */
	private List<Map<String, String>> list_contacts = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_importperson);
		setResult(RESULT_OK);// 返回键和返回按钮都不带回联系人
		bt_fanhui = (Button) findViewById(R.id.bt_fanhui);
		bt_fanhui.setOnTouchListener(this);
		contacts_list_view = (ListView) findViewById(R.id.contacts_list_view);
		contacts_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("name", list_contacts.get(arg2).get("name"));
				intent.putExtra("phone", list_contacts.get(arg2).get("phone"));
				setResult(0, intent);
				finish();
			}
		});
		// Runtime permissions start at SDK 23; earlier versions grant contacts access at install
		// time.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
		} else {
			findContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Runs whatever the user chose. If access was denied, the query's SecurityException is
		// caught in findContacts, which leaves an empty list and shows the empty-list toast.
		findContacts();
	}

	/**
	 * 读取手机通讯录中有电话号码的联系人
	 */
	private void findContacts() {
		// Cleared first so that a second query doesn't duplicate rows.
		list_contacts.clear();
		Cursor cursor = null;
		try {
			// Sorted by display name; a contact with several numbers shows once for each number.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				Map<String, String> contact = new HashMap<String, String>();
				contact.put("name", cursor.getString(0));
				// String.valueOf turns a null number into the text "null" before cleaning. Spaces
				// and dashes are removed, so "123 456-789" becomes "123456789".
				contact.put("phone", String.valueOf(cursor.getString(1)).replaceAll("[\\s-]", ""));
				list_contacts.add(contact);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (list_contacts.size() == 0) {
			Toast.makeText(this, "通讯录没有可导入的联系人", Toast.LENGTH_LONG).show();
		}
		// Set even when the list is empty, so the view shows no rows.
		contacts_list_view.setAdapter(new SimpleAdapter(this, list_contacts, R.layout.item_friend,
				new String[] { "name", "phone" }, new int[] { R.id.contentname, R.id.contentphone }));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the back button's background while it is pressed and closes the screen on release.
		// Returning true consumes the event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.drawable.btn_return);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.drawable.btn_return1);
			finish();
		}
		return true;
	}
}
