/*
 * Robolectric checks of what the application does at start, without Harness or a backend. With no
 * saved user, the loaded userId is "0". The application registers itself as the instance, starts
 * OrderNoticeService and puts the bound service in the foreground. It also schedules a repeating
 * 30 s alarm whose firing starts the service again. An ALARM_MANAGEER broadcast puts a running
 * service back in the foreground, and the map SDK's error broadcasts become toasts.
 */
package com.belvedor.WMQSForDeliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvedor.util.HJAppConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startBindsTheNoticeServiceInTheForegroundAndSetsTheAlarm() throws Exception {
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		// Idling runs the queued start and bind work, so webSocketServer is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// OtherManager gives userId "0" when no user is saved, which is the case in a fresh test.
		assertEquals("0", app.userInfo.userId);
		assertSame(app, EasyEatApplication.getInstance());
		assertEquals(OrderNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(app.webSocketServer);
		assertNotNull(shadowOf(app.webSocketServer).getLastForegroundNotification());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(30 * 1000, alarm.getIntervalMs());
		// Firing the alarm by hand stands for the 30 s tick, which should start the service again.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OrderNoticeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void alarmManagerBroadcastPutsTheRunningServiceInTheForeground() {
		EasyEatApplication app = (EasyEatApplication) RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		// Foreground is stopped first, so the later check shows that the broadcast turned it back
		// on.
		app.webSocketServer.setInForeground(false);
		assertTrue(shadowOf(app.webSocketServer).isForegroundStopped());

		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, OrderNoticeService.class);
		// The service is listed as running so that the broadcast handler finds it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		app.sendBroadcast(new Intent(HJAppConfig.ALARM_MANAGEER));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!shadowOf(app.webSocketServer).isForegroundStopped());
	}

	@Test
	public void mapSdkErrorsShowToasts() {
		Context app = RuntimeEnvironment.getApplication();
		// The action strings are the map SDK's own error broadcasts, each shown as a toast.
		app.sendBroadcast(new Intent("permission check error"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Key 验证失败", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent("network error"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}
}
