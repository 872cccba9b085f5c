/*
 * Reacts to the ALARM_MANAGEER broadcast by checking whether OrderNoticeService is already
 * running. If it is, the receiver binds to it and marks it as in the foreground once the binding
 * connects. Other actions are ignored, and nothing happens when the service is not running.
 */
package com.belvedor.WMQSForDeliver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvedor.util.HJAppConfig;

import java.util.List;

public class ActionBroadCast extends BroadcastReceiver {

	ServiceConnection webServerConnecttion;
	OrderNoticeService webSocketServer;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(HJAppConfig.ALARM_MANAGEER)) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Only the first 30 running services are examined, so the service is missed if the
			// system lists it later than that.
			List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(30);
			for (ActivityManager.RunningServiceInfo info : infos) {
				if (info.service.getClassName().equals("com.belvedor.WMQSForDeliver.OrderNoticeService")) {
					webServerConnecttion = new ServiceConnection() {
						public void onServiceConnected(ComponentName className, IBinder boundService) {
							webSocketServer = ((OrderNoticeService.ServiceBinder) boundService).getService();
							webSocketServer.setInForeground(true);
						}

						public void onServiceDisconnected(ComponentName className) {
						}
					};

					Intent serviceIntent = new Intent(context, OrderNoticeService.class);
					// Binding happens only after the service was seen running, so BIND_AUTO_CREATE
					// here normally attaches to the existing instance.
					context.bindService(serviceIntent, webServerConnecttion, Context.BIND_AUTO_CREATE);

					break;
				}
			}

		}
	}

}
