/*
 * The screen after login. Three buttons open the own-order list, the group-order list (with
 * isGroup set to true) and the settings screen. Each time the screen returns to the front, the
 * application's two new-order counters are written into the first two buttons' labels. app.mainRun
 * stays true from creation until onDestroy.
 */
package com.belvedor.WMQSForDeliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvedor.common.HjActivity;

/**
 * The screen after login: my orders, group orders and settings, with the new-order counts.
 */
public class MainActivity extends HjActivity {

	private Button myOrderButton;
	private Button groupOrderButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout loads, so the flag is already up while this screen exists.
		app.mainRun = true;
		setContentView(R.layout.main);

		myOrderButton = (Button) findViewById(R.id.main_myorder_btn);
		myOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, OrderList.class));
			}
		});
		groupOrderButton = (Button) findViewById(R.id.main_grouporder_btn);
		groupOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GroubOrderList is opened with isGroup set to true, so it can tell it is showing
				// group orders.
				Intent intent = new Intent(MainActivity.this, GroubOrderList.class);
				intent.putExtra("isGroup", true);
				startActivity(intent);
			}
		});
		findViewById(R.id.main_systemset_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SystemSet.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The labels are refreshed here and not in onCreate, so counts the notice service raised
		// while another screen was in front appear on return. For example, OrderCount 3 reads
		// 我的订单(3).
		myOrderButton.setText("我的订单(" + app.OrderCount + ")");
		groupOrderButton.setText("群组订单(" + app.OtherMsgCount + ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.mainRun = false;
	}
}
