/*
 * The map screen for one order. It reads the shop's position and address (slat, slng, sAddr) and
 * the customer's (ulat, ulng, uAddr) from the starting intent's extras. It then puts a blue shop
 * marker and a red customer marker on the map, each labelled with its address. The title bar's
 * back button closes the screen.
 */
package com.belvedor.WMQSForDeliver;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.belvedor.common.HjActivity;

/**
 * The in-app map with the shop and the customer of an order, each labelled with its address.
 */
public class SearchOnMap extends HjActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchonmap);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("地图导航");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The starter must supply the extras. A missing double reads as 0.0, and a missing address
		// makes its label end in "null".
		Bundle extras = getIntent().getExtras();
		MapView mapView = (MapView) findViewById(R.id.searchonmap_mapview);
		mapView.addMarker(extras.getDouble("slat"), extras.getDouble("slng"), "商家：" + extras.getString("sAddr"), Color.BLUE);
		mapView.addMarker(extras.getDouble("ulat"), extras.getDouble("ulng"), "客户：" + extras.getString("uAddr"), Color.RED);
	}
}
