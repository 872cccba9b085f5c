/*
 * Holds app-wide state and starts the background order notification work when the process starts.
 * onCreate loads the saved user, builds the version string, registers a receiver for map SDK
 * errors, and initializes the map SDK and the API client. It then starts OrderNoticeService if it
 * is not running, binds to it, and schedules a repeating alarm that keeps starting the service
 * again through Alarmreceiver. Activities register in activityList so that finishAllActivity or
 * exit can close them, and setCurrentActivity records the screen that currentActivityIsOrderList
 * checks.
 */
package com.belvedor.WMQSForDeliver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.belvedor.Model.MyLocationModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.app.LazyImageLoader;
import com.belvedor.common.Configuration;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.util.LinkedList;
import java.util.List;

public class EasyEatApplication extends Application {
	public static final boolean DEBUG = Configuration.getDebug();

	/**
	 * mApi, mContext and mImageLoader are set in onCreate and stay null until it has run.
	 */
	public static EasyEatAndroid mApi = null;
	public static SharedPreferences mPref = null;
	public static final String TAG = "FsgApplication";
	public static Context mContext = null;
	public static int networkType = 0;
	public static LazyImageLoader mImageLoader = null;
	static EasyEatApplication mDemoApp;
	public String mStrKey = "YOUR_MAP_KEY";
	boolean m_bKeyRight = true;
	public String addressString = "";

	/**
	 * Default version string, which onCreate replaces with versionCode, a dot and versionName when
	 * the package info can be read.
	 */
	public String version = "1.0.8";

	public String cid = "1";
	public String userId = "0";
	public String userName = "";
	public String trueName = "";

	public int LocationType = 0;
	public MyLocationModel useLocation;
	public MyLocationModel shopLocation;
	public MyLocationModel userLocation;

	public BDLocation myLocation;

	public UserDetail userInfo;

	private static EasyEatApplication instance;

	/**
	 * Holds the activities passed to addActivity; finishAllActivity empties it, while exit leaves
	 * it filled because the process ends.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private AlarmManager alarmManager;
	/**
	 * PendingIntent for the repeating alarm, kept so that exit can cancel the same alarm.
	 */
	private PendingIntent sender;

	public int OrderCount = 0;
	public int OtherMsgCount = 0;

	public boolean orderListRun = false;
	public boolean mainRun = false;

	public boolean isUpdateOrderStatus = false;

	public boolean startLogin = false;
	// 判断是否被踢掉线.
	public boolean bKickDown = false;

	/**
	 * Both are filled in by the binding made in onCreate; webSocketServer is null until the
	 * service connects and again after a disconnect, so callers must check it.
	 */
	public ServiceConnection webServerConnecttion;
	public OrderNoticeService webSocketServer;
	
	/**
	 * Returns the application once onCreate has run; before that, creates its own object.
	 */
	public static EasyEatApplication getInstance() {
		if (instance == null) {
			instance = new EasyEatApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Cancels the alarm first so it cannot start OrderNoticeService again, then finishes every
	 * tracked activity and ends the process; it relies on onCreate having set alarmManager and
	 * sender.
	 */
	public void exit() {
		alarmManager.cancel(sender);
		for (Activity activity : activityList) {
			activity.finish();
			Log.v(TAG, activity.getPackageName());
		}
		System.exit(0);
	}

	@Override
	public void onCreate() {
		instance = this;
		userInfo = OtherManager.getUserInfo(this);

		PackageManager pm = getPackageManager();

		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode + "." + packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBroadcastRec = new SDKReceiver();
		// The receiver is registered before SDKInitializer.initialize so that error broadcasts
		// sent during initialization can reach it.
		registerReceiver(mBroadcastRec, iFilter);

		SDKInitializer.initialize(getApplicationContext());

		Log.v(TAG, "EasyEatApplication oncreate");
		mApi = new EasyEatAndroid();
		mContext = getApplicationContext();
		mImageLoader = new LazyImageLoader();
		String strMobileNetType = getNetworkType();
		// The null check covers having no active network; the cmwap comparison ignores case and
		// routes API traffic through an HTTP proxy on port 80.
		if (strMobileNetType != null && strMobileNetType.equalsIgnoreCase("cmwap")) {
			Toast.makeText(this, "您当前正在使用cmwap网络上网.", Toast.LENGTH_SHORT).show();
			mApi.getHttpClient().setProxy("10.0.0.172", 80, "http");
		}

		// 启动服务.
		boolean bServerRun = false;
		ActivityManager manager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(30);
		for (ActivityManager.RunningServiceInfo info : infos) {
			if (info.service.getClassName().equals(
					"com.belvedor.WMQSForDeliver.OrderNoticeService")) {
				bServerRun = true;
				break;
			}
		}

		Intent serviceIntent = new Intent(this, OrderNoticeService.class);
		// 启动服务
		if (!bServerRun)
			startService(serviceIntent);

		// On connect the service is told the app is in the foreground; the bind happens even when
		// startService was skipped, so this runs on every application start.
		webServerConnecttion = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder boundService) {
				webSocketServer = ((OrderNoticeService.ServiceBinder) boundService)
						.getService();

				webSocketServer.setInForeground(true);
			}

			public void onServiceDisconnected(ComponentName className) {
				webSocketServer = null;
			}
		};

		// 连接服务
		bindService(serviceIntent, webServerConnecttion,
				Context.BIND_AUTO_CREATE);

		Intent intent = new Intent(this, Alarmreceiver.class);
		intent.setAction(HJAppConfig.TIME_CHECK_RUN);
		sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		// The first alarm is due at the current elapsed time, so it fires right away and then
		// every 30000 ms, waking the device; each firing reaches Alarmreceiver, which starts
		// OrderNoticeService again.
		long firstime = SystemClock.elapsedRealtime();
		alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		// 30秒一个周期，不停的发送广播
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				firstime, 30 * 1000, sender);
	}

	/**
	 * Returns the active network's extra info string, or null when there is no active network.
	 */
	public String getNetworkType() {
		String mNetWorkType = null;

		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null) {
			mNetWorkType = activeNetInfo.getExtraInfo();
		}
		return mNetWorkType;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Unlike exit, this clears the list and leaves both the alarm and the process running.
	 */
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
			Log.v(TAG, activity.getPackageName());
		}
		activityList.clear();
	}

	/**
	 * Receives the SDK error broadcasts registered in onCreate and shows a toast for each action
	 * it recognizes; any other action is ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(EasyEatApplication.this.getApplicationContext(), "Key 验证失败", 15)
						.show();
			} else if (s.equals("network error")) {
				Toast.makeText(EasyEatApplication.this.getApplicationContext(), "网络错误",
						15).show();
			} else if (s.equals("error_code")) {
				Toast.makeText(EasyEatApplication.this.getApplicationContext(), "Key 验证失败1",
						15).show();
			}
		}
	}

	/**
	 * Records the visible HjActivity; currentActivityIsOrderList returns false until this has been
	 * called, or when the stored activity is not an OrderList.
	 */
	public void setCurrentActivity(HjActivity hjActivity) {
		this.currentActivity = hjActivity;
	}

	public boolean currentActivityIsOrderList() {
		return currentActivity instanceof OrderList;
	}

	private HjActivity currentActivity;

	private BroadcastReceiver mBroadcastRec;

	private String mData;
}
