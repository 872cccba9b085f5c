/*
 * Shows the about layout, sets the title bar text and makes the title bar back button finish the
 * activity.
 */
package com.belvedor.WMQSForDeliver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class About  extends HjActivity {
	
	private Button backButton;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("关于我们");
		
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Finishing only closes this screen and starts nothing, so whichever activity
				// launched it shows again.
				About.this.finish();
			}
		});
	}
}
