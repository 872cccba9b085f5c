/*
 * Starts OrderNoticeService whenever the TIME_CHECK_RUN broadcast arrives; if the service is
 * already running, startService just delivers another start request to it.
 */
package com.belvedor.WMQSForDeliver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvedor.util.HJAppConfig;

public class Alarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(HJAppConfig.TIME_CHECK_RUN)) {

			Intent i = new Intent();
			i.setClass(context, OrderNoticeService.class);
			context.startService(i);
		}
	}
	
}
