/*
 * Shows a static about screen: onCreate only runs the base activity setup and then sets its
 * layout.
 */
package com.lorlavia.index;

import android.os.Bundle;

import com.BaseActivity;
import com.belvirix.Agriculture.R;

public class AboutUsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutas);
	}
}
