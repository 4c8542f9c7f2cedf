/*
 * Activity that only runs the base onCreate, setting no layout, window feature or listeners.
 */
package com.belriria.gpsmanage.activity;

import android.app.Activity;
import android.os.Bundle;

public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
