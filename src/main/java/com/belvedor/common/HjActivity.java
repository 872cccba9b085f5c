package com.belvedor.common;

import android.app.Activity;
import android.os.Bundle;

import com.belvedor.WMQSForDeliver.EasyEatApplication;

/**
 * Base of every screen: registers itself with the running application and tells it which screen
 * is in front.
 */
public class HjActivity extends Activity {

	protected EasyEatApplication app;
	protected boolean isBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EasyEatApplication) getApplication();
		app.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.setCurrentActivity(this);
	}
}
