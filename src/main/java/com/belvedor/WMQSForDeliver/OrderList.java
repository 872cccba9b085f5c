/*
 * Shows a paged list of delivery orders for the signed-in courier, or for their group when the
 * "isGroup" extra is set, and lets the user filter it by delivery state. GetData posts the filters
 * to the server through HttpManager, and the response comes back through action(). action() parses
 * the JSON into one of two OrderListModel buffers and posts a message to UIHandler. UIHandler then
 * sets userIndex to that buffer, refreshes the adapter and shows or hides the "more orders"
 * footer. Broadcasts for new orders trigger a reload of page 1, while broadcasts about no
 * connection or a network error show notices.
 */
package com.belvedor.WMQSForDeliver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.OrderListModel;
import com.belvedor.Model.SimpleOrderModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分配的订单列表
 */
public class OrderList  extends HjActivity implements HttpRequestListener{

	private static final String TAG = "OrderList";
	ProgressDialog progressDialog = null;
	ListView orderListView = null;
	ListViewAdapter listViewAdapter = null;
	private UIHandler hander = new UIHandler();
	private Button refreshBtn = null;

	/**
	 * Buffer that the latest list response was written into. UIHandler copies it into userIndex
	 * only when it handles SET_ORDER_LIST.
	 */
	private int nowIndex;//当前请求返回后的数据索引
	/**
	 * Holds two buffers so that a fresh page 1 can be filled while the other buffer is still on
	 * screen.
	 */
	private OrderListModel[] orderListModel;
	private UpdateReceiver updateReceiver;
	/**
	 * Page sent with the next request. After a parse it is overwritten with the number of pages
	 * already loaded.
	 */
	private int pageindex =1;
	/**
	 * Sent as the "state" parameter. It falls back to "-1" when the launching intent lacks it.
	 */
	private String State ="-1";
	private String todayString ="0";
	private RelativeLayout downloadRelativeLayout; 
	private TextView titileTextView;
	/**
	 * Buffer the adapter reads from. It is changed only in the SET_ORDER_LIST branch of UIHandler.
	 */
	public int userIndex = 0;
	/**
	 * Used both as the requested page size and in all the page and offset arithmetic in action().
	 */
	private int pageSize = 8;
	private int total;
	private Button btnBack;
	private LayoutInflater inflater;
	private View footView;
	private ProgressBar more_order_pb;
	private TextView more_order_tv;
	/**
	 * Delivery-state filter set by the radio group. "-1" means no sendstate parameter is sent.
	 */
	protected String sendstate = "0";
	/**
	 * Blocks a second footer request while one is pending.
	 */
	private boolean isMoreOrderViewClick=true;
	private boolean isGroup;
	private HttpManager httpManager;
	private TextView tvNotice;
	
	/**
	 * Must run before the findViewById calls in onCreate, because it sets the content view.
	 * Tapping the notice text reopens Login with "relogin" set to "1".
	 */
	private void initUI() {
		this.setContentView(R.layout.orderlist);
		tvNotice = (TextView)findViewById(R.id.tv_error);
		tvNotice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent notificationIntent = new Intent(OrderList.this, Login.class);
				notificationIntent.putExtra("relogin", "1");
				startActivity(notificationIntent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so each resume reloads whatever page pageindex holds at that
		// moment, not necessarily page 1.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			State = bundle.getString("state");
			if(State==null){State="-1";}
			// Decides whether GetData sends the group id or the courier id.
			isGroup = bundle.getBoolean("isGroup");
			if(isGroup){
				titileTextView.setText("群组订单列表");
				// Decrements the shared message counter without letting it go below zero.
				if(app.OtherMsgCount>0){
					app.OtherMsgCount--;
				}
			}
		}
		//刷新数据
		getDataFromServer(OrderList.this,pageindex,true,true);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One receiver is registered for three actions, and this single unregister removes all
		// three registrations.
		this.unregisterReceiver(updateReceiver);
		app.orderListRun = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the false assignment in onDestroy, so other code can tell whether this
		// screen is alive.
		app.orderListRun = true;
		updateReceiver = new UpdateReceiver();
		// 注册自定义动作（新消息刷新ACTION）
		IntentFilter orderFlushFilter = new IntentFilter(HJAppConfig.NEW_ORDER_FLUSH);
		this.registerReceiver(updateReceiver, orderFlushFilter);
		// 未连接网络
		IntentFilter noConnectFilter = new IntentFilter(HJAppConfig.NO_CONNECT);
		this.registerReceiver(updateReceiver, noConnectFilter);
		// 网络错误
		IntentFilter netErrorFilter = new IntentFilter(HJAppConfig.NET_ERROR);
		this.registerReceiver(updateReceiver, netErrorFilter);
		// A user id of "0" sends the user to Login and finishes this activity, but the rest of
		// onCreate still runs.
		if(app.userInfo.userId.equals("0")){
			Intent notificationIntent = new Intent(this, Login.class);
			this.startActivity(notificationIntent);
		    finish();
		}
		initUI();
		titileTextView = (TextView)findViewById(R.id.textView1);
		downloadRelativeLayout = (RelativeLayout)findViewById(R.id.orderlist_loadingdata_ll);
		// Both buffers are created up front, so getCount can read orderListModel[userIndex] before
		// any response arrives.
		orderListModel = new OrderListModel[2];
		orderListModel[0] = new OrderListModel();
		orderListModel[1] = new OrderListModel();
		
		/**
		 *创建 "更多订单"View
		 */
		inflater = LayoutInflater .from(this);
		footView = inflater.inflate(R.layout.more_order_view, null);
		more_order_pb = (ProgressBar)footView.findViewById(R.id.more_order_ProgressBar);
		more_order_tv = (TextView)footView.findViewById(R.id.more_order_textview);
		
		orderListView = (ListView) findViewById(R.id.order_listview);
		// The footer is added before setAdapter, which older Android versions require.
		orderListView.addFooterView(footView);
		listViewAdapter = new ListViewAdapter();
		orderListView.setAdapter(listViewAdapter);
		
		btnBack = (Button)findViewById(R.id.title_bar_back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If MainActivity is not running, it is started before this screen closes, so
				// going back does not leave the task empty.
				if(!app.mainRun){
					app.mainRun = true;
					startActivity(new Intent(getApplication(), MainActivity.class));
				}
				finish();
			}
		});
		
		//加载更多按钮
		View.OnClickListener oclMoreBt = new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// This flag stays false while a next-page request is pending, which blocks
				// duplicate requests. SET_ORDER_LIST or NET_ERROR sets it back to true.
				if(!isMoreOrderViewClick){
					Log.v(TAG,"isMoreOrderViewClick is false");
					return;
				}
				// A next page is requested only while the loaded page count is below the total the
				// server reported.
				if(orderListModel[userIndex]!=null && orderListModel[userIndex].getPage()<orderListModel[userIndex].getTotal()){
					more_order_pb.setVisibility(View.VISIBLE);
					more_order_tv.setVisibility(View.GONE);
					isMoreOrderViewClick=false;
					// For example, with 2 pages loaded, page 3 is requested.
					int pageIndex = orderListModel[userIndex].getPage()+1;//下一页
					getDataFromServer(OrderList.this,pageIndex,false,false);
					Log.v(TAG, "读取下一页数据,页码:"+pageIndex);
				}
			}
		};
		footView.setOnClickListener(oclMoreBt);
		
		refreshBtn =(Button)findViewById(R.id.orderlist_btn_refresh);
		Log.e(TAG, "在运行");
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadRelativeLayout.setVisibility(View.VISIBLE);
				// A manual refresh always restarts at page 1 and shows the loading overlay until
				// the handler hides it.
				pageindex = 1;
				//刷新数据
				getDataFromServer(OrderList.this,pageindex,true,true);
			}
		});
		// The overlay stays visible until UIHandler handles either SET_ORDER_LIST or NET_ERROR.
		downloadRelativeLayout.setVisibility(View.VISIBLE);
		
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Log.v("OrderList", "setOnItemClickListener position:"+position);
				if(orderListModel!=null){
					// Records the page the tapped row belongs to, so a later resume reloads that
					// page. With pageSize 8, position 10 gives 10/8 = 1, plus 1, which is page 2.
					pageindex = position/pageSize;
					pageindex++;
					SimpleOrderModel orderModel = null;
					if(orderListModel[userIndex].list.size()>0 && orderListModel[userIndex].list != null ){
						// The position indexes the buffer that is currently shown.
						orderModel = orderListModel[userIndex].list.get(position);
					}
					Log.v(TAG, orderModel.getOrderId());
					Intent noticeIntent = new Intent(OrderList.this, AddOrder.class);
					// Passes the order type, the order id and the group flag on to the detail
					// screen.
					noticeIntent.putExtra("orderType", orderModel.getOrdertype());
					noticeIntent.putExtra("orderid", orderModel.getOrderId());
					noticeIntent.putExtra("isGroup", isGroup);
					OrderList.this.startActivity(noticeIntent);
				}
			}
		});

		/**
		 * 我的订单选项
		 */
		RadioGroup rg = (RadioGroup)findViewById(R.id.rg_opt);
		rg.setVisibility(View.VISIBLE);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			  // Each radio button maps to a sendstate code from "0" to "4", and the "all" button
			  // maps to "-1". Changing the filter restarts at page 1.
			  switch (checkedId) {
			  case R.id.rb_unre:
				  sendstate = "0";
				  break;
			  case R.id.rb_re:
				  sendstate = "1";
				  break;
			  case R.id.rb_rere:
				  sendstate = "2";
				  break;
			  case R.id.rb_fi:
				  sendstate = "3";
				  break;
			  case R.id.rb_fa:
				  sendstate = "4";
				  break;
			  case R.id.rb_al:
				  sendstate = "-1";
				  break;
			  }
			  pageindex = 1;
			  GetData();
			}
		   });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && !app.mainRun) {
			app.mainRun = true;
			startActivity(new Intent(getApplication(), MainActivity.class));
			finish();
		}else{
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 从网络获取数据
	 * @param context
	 * @param pageIndex
	 * @param progressDialog
	 * @param flag
	 */
	private void getDataFromServer(Context context,final int pageIndex,boolean progressDialog,boolean flag){
		// Stores the requested page and delegates to GetData. The remaining parameters do not
		// affect the request.
		pageindex = pageIndex;
		Log.v(TAG, "new LoadDataThread().start()");
		GetData();
	}


	public void GetData()
	{
		Log.v(TAG, "连接网络获取数据开始");
		// The courier id is sent for a personal list and the group id for a group list. The city
		// id, page, state and page size are always sent.
		HashMap<String, String> params = new HashMap<String, String>();
		if(isGroup){
			params.put("gid", app.userInfo.gid);//群组ID
		}else{
			params.put("did", app.userInfo.userId);//配送人ID
		}
		params.put("cityid", app.userInfo.cityid);//城市ID
		params.put("pageindex", String.valueOf(pageindex));//页数
		params.put("state", State);//区分历史、非历史
		// The filter is left out when sendstate is "-1", so the server applies no delivery-state
		// filter.
		if(sendstate.compareTo("-1")!=0){
			params.put("sendstate", sendstate);
		}
		params.put("pagesize", String.valueOf(pageSize));//页面显示个数
		// This activity is passed in as the listener, so the response arrives asynchronously in
		// action().
		httpManager = new HttpManager(OrderList.this,OrderList.this,"APP/Android/Deliver/GetOrderListByUserId.aspx?",params,2, 0);
		httpManager.postRequest();
	}
	
	@Override
	public void action(int netId, Object dataObject, int resultTag) {
		Message msg = new Message();

	    // Only a SUCCESS response is parsed. Any other id is reported as a network error.
	    switch (netId){//根据网络通讯的类型进入更新界面的方法
	    	case HttpManager.SUCCESS:

	    		try {// 异常处理
					JSONObject orderListInfoJson = new JSONObject((String)dataObject);
					
					JSONArray dataidlist = null;
					// A resultTag of 0 marks a list response. Any other tag is read as an update
					// result, whose "state" value of 1 means success.
					if(resultTag ==0){
						Log.v(TAG, "new JSONObject");
						// Both "page" and "total" arrive as strings and are parsed. A non-numeric
						// value throws NumberFormatException, which the JSONException catch does
						// not handle.
						pageindex = Integer.parseInt(orderListInfoJson.getString("page"));
						total = Integer.parseInt(orderListInfoJson.getString("total"));
						int start =0;
						nowIndex = userIndex;		
						// Two buffers are kept, and the list shows only orderListModel[userIndex].
						// A fresh page 1 goes into the other buffer when the shown one holds
						// pageSize items or more: (0-1)*-1 = 1 and (1-1)*-1 = 0. The shown list
						// then stays intact until the handler switches userIndex.
						if( pageindex== 1 && orderListModel[nowIndex].list.size() >= pageSize){
							nowIndex--;
							nowIndex*=-1;
							orderListModel[nowIndex].list.clear();
						}
						//判断该索引是否存在
						if(orderListModel[nowIndex].list.size() >0){ 
							//判断某页数据是否已经存在
							start = (pageindex-1)*pageSize;
							if(orderListModel[nowIndex].list.size() > start){
								//删除原数据
								int maxSize =  (pageindex-1)*pageSize+pageSize;
								if(maxSize > orderListModel[nowIndex].list.size()){
									maxSize = orderListModel[nowIndex].list.size();								
								}
								maxSize--;
								// Removing from the highest index downward keeps the lower indices
								// valid while the loop runs.
								for(int i=maxSize;i>=start;i--){ //替换旧数据 			
									orderListModel[nowIndex].list.remove(i);
								}						
							}
						}

						dataidlist = orderListInfoJson.getJSONArray("orderlist");//订单列表
						orderListModel[nowIndex].setTotal(total);
						// New rows are inserted from start onward, and start is incremented after
						// each one, so they keep the server's order.
						for (int i = 0; i < dataidlist.length(); i++) {
							JSONObject dataidJson = dataidlist.getJSONObject(i);
							SimpleOrderModel orderModel = new SimpleOrderModel(dataidJson);// 转换成SimpleOrderModel的类型
							orderListModel[nowIndex].list.add(start, orderModel);// 通过每一次的循环记录订单信息
							start++;
						}
						
						//根据已加载的数量计算当前页数
						pageindex = orderListModel[nowIndex].list.size()/pageSize;
						if(orderListModel[nowIndex].list.size()%pageSize !=0)pageindex++;
						if(pageindex ==0) pageindex =1;
						orderListModel[nowIndex].setPage(pageindex);
						
						// The list is only modified here, but the adapter is notified in the
						// handler, after userIndex switches to nowIndex.
						msg.what = UIHandler.SET_ORDER_LIST;						
						if(OtherManager.DEBUG)Log.v(TAG,"hander.sendMessage:SET_ORDER_LIST_ONLY");

					}else{
						if(orderListInfoJson.getInt("state") == 1){
							msg.what = UIHandler.UPDATE_ORDER_SCUESS;
						} else {
							msg.what = UIHandler.UPDATE_ORDER_FAILD;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = UIHandler.NET_ERROR;// 网络异常
				}
	    		break;
	    	default:
	    		msg.what = UIHandler.NET_ERROR;// 网络异常
	    		break;
    	}

		//将网络的变量点和数据情况反馈给Handler,进入相应的Handler状态
		hander.sendMessage(msg);
	}
	
	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new-order broadcast reloads page 1 with the current filters. The other two actions
			// are turned into handler messages.
			if (intent.getAction().equals(HJAppConfig.NEW_ORDER_FLUSH)) {//刷新订单列表
				pageindex = 1;
				GetData();
			}else {
				Message msg = new Message();
				if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
					msg.what = UIHandler.NO_NET_CONNECT;
				}else if(intent.getAction().equals(HJAppConfig.NET_ERROR)){
					msg.what = UIHandler.NET_ERROR;
				}
				hander.sendMessage(msg);
			}
		}
	}

	// 此类为解析数据并更新页面时使用
	private class UIHandler extends Handler {
		public static final int NET_ERROR = -1;
		public static final int KICK_DOWN = -4;
		public static final int NO_NET_CONNECT = -5;

		static final int SET_ORDER_LIST = 1;
		public static final int UPDATE_ORDER_SCUESS = 4;
		public static final int UPDATE_ORDER_FAILD = 500;
		// 更新页面（根据Message.what作做相应操作）
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NET_ERROR:// 数据或网络错误
					// Hides the spinners and restores the footer text. It also re-enables "load
					// more", so the user can retry.
					downloadRelativeLayout.setVisibility(View.GONE);
					more_order_pb.setVisibility(View.GONE);
					more_order_tv.setVisibility(View.VISIBLE);
					isMoreOrderViewClick=true;
					Toast.makeText(OrderList.this, "数据或网络错误", 5).show();
					break;
				case KICK_DOWN:
					tvNotice.setVisibility(View.VISIBLE);
					tvNotice.setText("您在其他地方登陆，被踢下线了");
					break;		
				case NO_NET_CONNECT:
					tvNotice.setVisibility(View.VISIBLE);
					tvNotice.setText("没有网络连接！网络暂时不可用");
					break;	
				case SET_ORDER_LIST:
					downloadRelativeLayout.setVisibility(View.GONE);
					Log.v(TAG, "ShopList.this.progressDialog.cancel()");
					if (orderListModel != null) {
						// This switch is what makes the buffer filled by the last parse the
						// visible one.
						userIndex = nowIndex;//显示当前数据
						listViewAdapter.notifyDataSetChanged();
						more_order_pb.setVisibility(View.GONE);
						more_order_tv.setVisibility(View.VISIBLE);
						int m = orderListModel[userIndex].getPage();//获取当前页
						int n = orderListModel[userIndex].getTotal();//获取总页
						//如果当前页数不小于总页数， 则隐藏加载更多
						if( m >= n ){
							footView.setVisibility(View.GONE);
							Log.v(TAG, "shopListView.removeFooterView");	
						}
						else{
							//如果当前页小于总页数， 则显示加载更多
							footView.setVisibility(View.VISIBLE);
						}
						isMoreOrderViewClick=true;
						Log.v(TAG, "case SET_SHOP_LIST end");
					} else{	
						OtherManager.Toast(OrderList.this, "获取数据失败");
					}

					break;
			}

		}
	}

	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			// The row count always comes from the shown buffer, so it changes only after userIndex
			// switches.
			return orderListModel[userIndex].list.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Uses the ViewHolder pattern. A new row is inflated only when there is no recycled view,
		 * and its child views are looked up once and cached in the tag.
		 */
		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHolderEdit viewHolder;
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.orderlistitem, null);
				viewHolder = new ViewHolderEdit();
				viewHolder.llBack = (LinearLayout)convertView.findViewById(R.id.linearLayout10);
				viewHolder.shopnameTextView = (TextView) convertView.findViewById(R.id.orderitem_shopname);
				viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.orderitem_address);
				viewHolder.ordertimeTextView = (TextView) convertView.findViewById(R.id.orderitem_ordertime);
				viewHolder.orderidTextView = (TextView) convertView.findViewById(R.id.orderitem_orderid);
				viewHolder.orderstatusTextView = (TextView) convertView.findViewById(R.id.orderitem_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderEdit) convertView.getTag();
			}

			SimpleOrderModel orderModel = orderListModel[userIndex].list.get(position);
			viewHolder.shopnameTextView.setText(orderModel.getShopName());
			viewHolder.addressTextView.setText(orderModel.getAddress());
			viewHolder.orderidTextView.setText("订单编号:"+orderModel.getOrderId());
			// The background is reset to white before the type switch, because a recycled row may
			// still be red from an earlier order.
			viewHolder.llBack.setBackgroundColor(Color.WHITE);
			//外卖-
			String value = "";
			// Type 1 is labelled as a takeout order and type 2 as an errand. An unstarted order,
			// and for errands also a dispatched one, gets a red background. Any other type leaves
			// the label empty.
			switch (orderModel.getOrdertype()) {
			case 1:
				value = "外卖-";
				switch (orderModel.getSendstate()) {
				case 0:
					value += "未配送";
					viewHolder.llBack.setBackgroundColor(Color.RED);
					break;
				case 1:
					value += "取货中";
					break;
				case 2:
					value += "配送中";
					break;
				case 3:
					value += "配送完成";
					break;
				case 4:
					value += "配送失败";
					break;
				}
				break;
			case 2:
				value = "跑腿-";
				switch (orderModel.getSendstate()) {
				case 0:
					value += "待接单";
					viewHolder.llBack.setBackgroundColor(Color.RED);
					break;
				case 1:
					value += "已调度";
					viewHolder.llBack.setBackgroundColor(Color.RED);
					break;
				case 2:
					value += "配送中";
					break;
				case 3:
					value += "配送完成";
					break;
				// For errands, any send state outside 0 to 3 shows the failure text.
				default:
					value += "配送失败";
					break;
				}
				break;

			}
			viewHolder.orderstatusTextView.setText(value);
			viewHolder.ordertimeTextView.setText(orderModel.getAddtime());
			return convertView;
		}
	}

	static class ViewHolderEdit {
		public LinearLayout llBack;
		TextView shopnameTextView;
		TextView addressTextView;
		TextView ordertimeTextView;
		TextView orderidTextView;
		TextView orderstatusTextView;
		int dataidView;
	}
}
