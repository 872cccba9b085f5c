/*
 * The settings screen. The title bar reads 系统设置 and its back button closes the screen. The about
 * button opens About above this screen. The disclaimer button opens Disclaimer and closes this
 * screen in the same click.
 */
package com.belvedor.WMQSForDeliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class SystemSet extends HjActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("系统设置");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.systemset_about_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays open under About, so back from About returns here, unlike the
				// disclaimer path.
				startActivity(new Intent(SystemSet.this, About.class));
			}
		});
		// Disclaimer's back opens a new SystemSet, so this one closes when Disclaimer opens.
		findViewById(R.id.systemset_disclaimer_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SystemSet.this, Disclaimer.class));
				finish();
			}
		});
	}
}
