/*
 * Empty activity that only calls the superclass onCreate and sets no layout.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;

public class FwysActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
