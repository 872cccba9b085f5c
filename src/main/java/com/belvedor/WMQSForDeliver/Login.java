/*
 * Drives the delivery app's login screen: it reads credentials into the shared app.userInfo,
 * validates them, and starts a background login whose outcome reaches a main-thread Handler.
 * Outcomes come by two paths, either messages posted from the worker thread or broadcasts caught
 * by UpdateReceiver, and both become UIHandler codes. On success the screen opens MainActivity and
 * finishes itself, and failures show a toast. When saved credentials already exist, the screen
 * fills the fields and logs in at once, unless the launching intent marked the user as kicked off.
 * A separate HTTP login path parses a JSON reply and saves the user id and real name.
 */
package com.belvedor.WMQSForDeliver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

import java.util.List;

import org.json.JSONObject;

public class Login extends HjActivity {
	private static final String TAG="Login";
	
	
	private EditText userNameEditText;
	private EditText passwordEditText;
	private TextView tvNotice;
	/**
	 * Built in onCreate on the UI thread, so its messages run there even when LoginThread posts
	 * them.
	 */
	private UIHandler hander;
	private UpdateReceiver updateReceiver; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The kickDown extra sets a shared flag that later suppresses the automatic login.
		Bundle bd = getIntent().getExtras();
		if(bd!=null)
			app.bKickDown = bd.getBoolean("kickDown");
		
		// One receiver serves four actions, and onDestroy unregisters it.
		updateReceiver=new UpdateReceiver();
		IntentFilter netErrorFilter=new IntentFilter(HJAppConfig.NET_ERROR);
		registerReceiver(updateReceiver, netErrorFilter); 
		netErrorFilter=new IntentFilter(HJAppConfig.LOGIN_FAILD);
		registerReceiver(updateReceiver, netErrorFilter); 
		netErrorFilter=new IntentFilter(HJAppConfig.LOGIN_SUCCESS);
		registerReceiver(updateReceiver, netErrorFilter); 
		netErrorFilter=new IntentFilter(HJAppConfig.KICK_DOWN);
		registerReceiver(updateReceiver, netErrorFilter); 
		
		this.setContentView(R.layout.login);
		
		hander = new UIHandler();
		//获取控件
		userNameEditText = (EditText) findViewById(R.id.login_account_et);
		passwordEditText = (EditText) findViewById(R.id.login_password_et);
		tvNotice=(TextView)findViewById(R.id.tv_error);
		
		Button cancelButton = (Button) findViewById(R.id.login_register_btn);
		Button loginButton = (Button) findViewById(R.id.login_btn);
		
		
		//按键监听事件
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				app.userInfo.userName = userNameEditText.getText().toString().trim();
				// The sixteen-asterisk mask stands for a saved password, so while the field still
				// holds it the stored password is kept rather than overwritten by the mask.
				if(!passwordEditText.getText().toString().equals("****************"))
					app.userInfo.password = passwordEditText.getText().toString().trim();
				// Username is checked before password, so with both empty only dialog 110 appears.
				if (app.userInfo.userName.length() <= 0) {
					//弹出消息提示
					showDialog(110);
				} else if (app.userInfo.password.length() <= 0) {
					showDialog(111);
				} else {
					
					DoLogin();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login.this.exit();
			}
		});
		// Auto-login needs both a saved username and a non-empty password.
		if(app.userInfo != null && !app.userInfo.password.equals("") && !app.userInfo.userName.equals("")){
			userNameEditText.setText(app.userInfo.userName);
			passwordEditText.setText("****************");
			
			if(app.bKickDown){
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("您在其他地方登陆，被踢下线了");
			}else{
				DoLogin();
			}
			
		}
	}
	/**
	 * Logs out of the socket server if one exists, then finishes the activity before shutting down
	 * the app.
	 */
	protected void exit() {
		if(app.webSocketServer != null){
			app.webSocketServer.LogoOut();
		}
		this.finish();
		app.exit();
	}
	/**
	 * Returns true for every key, so all key events stop here, and only Back acts, by exiting.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exit();
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Clears the back flag inherited from HjActivity each time the screen returns to the
		// foreground.
		isBack=false;
	}
	
	/**
	 * Ids 110 and 111 are the empty-username and empty-password prompts, and any other id gives
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog=null;
		switch (id) {
			case 110 :
				AlertDialog.Builder nameError = new AlertDialog.Builder(Login.this)
					.setTitle("提示")
					.setMessage("用户名不能为空");
				DialogInterface.OnClickListener nameListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removing rather than dismissing the dialog makes the next showDialog
						// rebuild it.
						Login.this.removeDialog(110);
						userNameEditText.requestFocus();
					}
				};
				alertDialog =nameError.setPositiveButton("确定", nameListener)
					.create();
				break;
			case 111 :
				AlertDialog.Builder passwordEError = new AlertDialog.Builder(Login.this)
					.setTitle("提示")
					.setMessage("密码不能为空");
				DialogInterface.OnClickListener passwordListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Login.this.removeDialog(111);
						passwordEditText.requestFocus();
					}
				};
				alertDialog = passwordEError.setPositiveButton("确定", passwordListener)
				.create();
				break;
			default :
				alertDialog = null;
		}
		return alertDialog;
	}
	
	ProgressDialog progressDialog = null;
	/**
	 * Filled only by HttpLogin from the server's JSON reply.
	 */
	private String userid, state;
	class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A new Message has what equal to 0, and UIHandler has no case for 0, so an action
			// with no match (such as NET_OK) only dismisses the progress dialog.
			Message message = new Message();
			if (intent.getAction().equals(HJAppConfig.NO_CONNECT)){
			    message.what = UIHandler.NET_ERROR;
			}else if (intent.getAction().equals(HJAppConfig.NET_OK)){
				
			}else if(intent.getAction().equals(HJAppConfig.KICK_DOWN)){
				
				// A kick-down broadcast maps to HAVE_LOGIN, which shows the already-logged-in
				// toast.
				message.what = UIHandler.HAVE_LOGIN;
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_SUCCESS)){
				message.what = UIHandler.LOGIN_SUCCESS;
			}else if(intent.getAction().equals(HJAppConfig.LOGIN_FAILD)){
				message.what = UIHandler.LOGIN_FAILD;
			}else if(intent.getAction().equals(HJAppConfig.NET_ERROR)){
				message.what = UIHandler.NET_ERROR;
			}
			hander.sendMessage(message);
		}
	}
	private class LoginThread extends Thread{
		public void run(){
		
			// Connects only when not already logged in. A failed connect posts NET_ERROR, and a
			// successful one posts nothing here, leaving the registered LOGIN_SUCCESS and
			// LOGIN_FAILD broadcasts as the other route to the handler.
			if(app.webSocketServer != null){
				if(!app.webSocketServer.GetLoginState()){
					if(!app.webSocketServer.ConnectServer(HJAppConfig.DOMAIN, HJAppConfig.WEBPORT, app.userInfo)){
						Message msg = new Message();
						msg.what = UIHandler.NET_ERROR;
						hander.sendMessage(msg);
					}
				}else{
					// Already logged in, so this goes straight to the success path.
					Message msg = new Message();
					msg.what = UIHandler.LOGIN_SUCCESS;
					hander.sendMessage(msg);
				}
			}
			
			
			Log.v(TAG, "向服务器交互数据...");
			Log.v(TAG, "更新数据成功");
		}
	}
	private void HttpLogin(){
		
		Log.v(TAG, "连接网络获取数据开始");
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		// Credentials are sent as query parameters with every space removed, so "ab c" is sent as
		// "abc".
		String url = HJAppConfig.URL + "/App/Android/Deliver/Login.aspx?username=" + app.userInfo.userName.replace(" ", "") + "&password=" + app.userInfo.password.replace(" ", "");
		Log.v(TAG, "new JSONObject");
		Message message=new Message();
		try
		{
			String result=netManager.dogetAsString(url);
			Log.v(TAG, result);
			JSONObject json=new JSONObject(result);
			// Throws if userid, state or name is missing, which lands in the catch with
			// message.what still 0.
			userid= json.getString("userid");
			state = json.getString("state");
			String trueName = json.getString("name");
			if(OtherManager.DEBUG)Log.v(TAG, "连接网络获取数据结束1:" + userid + " username:" + app.userInfo.userName);
			OtherManager.saveUserIDAndName(Login.this, userid, app.userInfo.userName, trueName);
			app.userId = userid;
			app.trueName = trueName;
			if(OtherManager.DEBUG){ //test code
			
				ActivityManager manager = (ActivityManager) (getApplication().getSystemService(Context.ACTIVITY_SERVICE));
				// Reads up to 30 running services. Each entry whose class name is not the plain
				// string "OrderNoticeService" calls startService again.
				List<ActivityManager.RunningServiceInfo> infos = manager.getRunningServices(30);
				for (ActivityManager.RunningServiceInfo alarmService : infos) {
					
					if("OrderNoticeService".equals(alarmService.service.getClassName())){
						
					}else{
						Intent alamIntent = new Intent(Login.this,OrderNoticeService.class);
						startService(alamIntent);
						if(OtherManager.DEBUG) Log.v("StartApp","startService(OrderNoticeService)");
					}
				}
				
				if(OtherManager.DEBUG)Log.v(TAG, "连接网络获取数据结束2:" + app.userId + " username:" + app.userName);
			}
			Log.v(TAG, "2111111111");
			// Only the exact string "1" counts as success, and any other state, such as "0", gives
			// LOGIN_FAILD.
			if (state.equals("1")) {
				Log.v(TAG, "311111111");
				message.what=UIHandler.LOGIN_SUCCESS;
				Log.v(TAG, "hander.sendMessage(LOGIN_SUCCESS)");
			}
			else {
				message.what=UIHandler.LOGIN_FAILD;
				Log.v(TAG, "hander.sendMessage(LOGIN_FAILD)");
			}
		}catch(Exception e)
		{
			Log.v(TAG, e.getMessage());
		}
		// Sent in every case. After an exception the message is empty and only closes the dialog.
		hander.sendMessage(message);
		
	}
	public void DoLogin(){
		
		// If the progress dialog cannot be shown, the error is swallowed and the login thread
		// still starts.
		try{
			progressDialog = ProgressDialog.show(this,"", "登录中，请稍后...");
		}catch(Exception e){
	
		}
		new LoginThread().start();
	}
	private class UIHandler extends Handler {
		/**
		 * Codes are negative for errors and positive for login results, and none of them is 0.
		 */
		static final int START_SERVER_FAILD =-1;
		static final int LOGIN_SUCCESS = 2;
		static final int LOGIN_FAILD = 3;
		protected static final int NET_ERROR =-2;
		public static final int HAVE_LOGIN = -3;
		
		public void handleMessage(Message msg) {
			// Every message closes the login progress dialog first, whatever its code.
			if (progressDialog != null)
				progressDialog.dismiss();
				switch(msg.what){
					case LOGIN_SUCCESS:
						
						Intent intent = new Intent(Login.this, MainActivity.class);
						Login.this.startActivity(intent);
						// Finishing Login keeps it out of the back stack once MainActivity opens.
						Login.this.finish();
						break;
					case LOGIN_FAILD:
						OtherManager.Toast(Login.this, "账号或者密码错误，请重新输入");
						break;
					case START_SERVER_FAILD:
						OtherManager.Toast(Login.this, "启动服务失败，请稍后再试");
						break;
					case NET_ERROR:
						OtherManager.Toast(Login.this, "网络错误，请稍后再试！");
						break;
					case HAVE_LOGIN:
						OtherManager.Toast(Login.this, "您已经在其他地方登陆了！");
						break;
				}
		}
	}
	
}
