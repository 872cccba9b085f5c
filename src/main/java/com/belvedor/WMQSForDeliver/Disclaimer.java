/*
 * Shows the disclaimer layout with a title bar whose back button opens the SystemSet screen and
 * then closes this one.
 */
package com.belvedor.WMQSForDeliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class Disclaimer  extends HjActivity {
	
	private Button backButton;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.disclaimer);
		
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("免责申明");
		
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Back starts SystemSet explicitly instead of only finishing, so the settings
				// screen is shown even when this activity was opened from somewhere else.
				Intent intent = new Intent(Disclaimer.this, SystemSet.class);
				Disclaimer.this.startActivity(intent);
				Disclaimer.this.finish();
			}
		});
	}
}
