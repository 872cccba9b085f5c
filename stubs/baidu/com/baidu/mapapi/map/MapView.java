// Stand-in for the Baidu map view, a renderer that can't be had here: it draws no map, only each
// marked point as a solid dot with its label, placed by latitude and longitude inside the view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	public static class Marker {
		public final double latitude;
		public final double longitude;
		public final String label;
		public final int color;

		Marker(double latitude, double longitude, String label, int color) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.label = label;
			this.color = color;
		}
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE0));
		paint.setTextSize(32);
	}

	/**
	 * The Baidu MapView has no such method: markers there go through its BaiduMap as overlays;
	 * here they only join a list that onDraw scales into the view.
	 */
	public void addMarker(double latitude, double longitude, String label, int color) {
		markers.add(new Marker(latitude, longitude, label, color));
		invalidate();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (Marker m : markers) {
			minLat = Math.min(minLat, m.latitude);
			maxLat = Math.max(maxLat, m.latitude);
			minLng = Math.min(minLng, m.longitude);
			maxLng = Math.max(maxLng, m.longitude);
		}
		float margin = 80;
		float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
		for (Marker m : markers) {
			float x = margin + (maxLng > minLng ? (float) ((m.longitude - minLng) / (maxLng - minLng)) * w : w / 2);
			float y = margin + (maxLat > minLat ? (float) ((maxLat - m.latitude) / (maxLat - minLat)) * h : h / 2);
			paint.setColor(m.color);
			canvas.drawCircle(x, y, 16, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(m.label, x - margin / 2, y - 24, paint);
		}
	}
}
