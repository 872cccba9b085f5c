/*
 * Shows a paged list of delivery orders fetched from the server, filtered by group id or by the
 * user's own id depending on the isGroup extra, and opens an order when a row is tapped. onResume,
 * the refresh button, the footer "more" view and a NEW_ORDER_FLUSH broadcast all end in GetData,
 * which posts the request with HttpManager. The reply arrives in action, which parses it into one
 * of two OrderListModel buffers and posts a message to UIHandler. UIHandler then copies nowIndex
 * into userIndex and refreshes the adapter, which always reads orderListModel[userIndex]. A page-1
 * load fills the buffer not on screen, so the old rows stay visible until that swap, while later
 * pages are merged into the displayed buffer.
 */
package com.belvedor.WMQSForDeliver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * The activity is its own HttpRequestListener, so every HttpManager reply for this screen comes
 * back through action.
 */
public class GroubOrderList extends HjActivity implements HttpRequestListener {
	// member values

	private static final String TAG = "OrderList";
	private LayoutInflater inflater;
	ProgressDialog progressDialog = null;
	ListView orderListView = null;
	ListViewAdapter listViewAdapter = null;
	private Button btnBack;
	private UIHandler hander = new UIHandler();
	private TextView titileTextView;
	private HttpManager httpManager;
	private Button refreshBtn = null;
	private RelativeLayout downloadRelativeLayout;
	/**
	 * Two buffers, slot 0 and slot 1: userIndex picks the one on screen and nowIndex the one the
	 * last reply wrote.
	 */
	private OrderListModel[] orderListModel;
	private UpdateReceiver updateReceiver;

	/**
	 * Holds the page to request before a call; after a list reply is parsed it holds the number of
	 * pages loaded (rows divided by pageSize, rounded up, at least 1).
	 */
	private int pageindex = 1;

	/**
	 * Sent as the state parameter; it stays "-1" when the intent has no "state" extra.
	 */
	private String State = "-1";
	private String todayString = "0";
	public int userIndex = 0;
	/**
	 * Set by each parsed list reply and copied into userIndex only when SET_ORDER_LIST is handled.
	 */
	private int nowIndex;
	private boolean isGroup;
	private TextView tvNotice;

	/**
	 * Must run before the findViewById calls in onCreate because it sets the content view; tapping
	 * the notice opens Login with relogin set to "1".
	 */
	private void initUI() {

		setContentView(R.layout.orderlist);
		tvNotice = (TextView) findViewById(R.id.tv_error);
		tvNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent notificationIntent = new Intent(GroubOrderList.this, Login.class);
				notificationIntent.putExtra("relogin", "1");
				startActivity(notificationIntent);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Extras are read on every resume, so State and isGroup are set before the request below
		// reads them.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			State = bundle.getString("state");
			if (State == null) {
				State = "-1";
			}
			isGroup = bundle.getBoolean("isGroup");

			if (isGroup) {
				titileTextView.setText("群组订单列表");
				// In group mode each resume lowers the shared OtherMsgCount by one, never below
				// zero.
				if (app.OtherMsgCount > 0) {
					app.OtherMsgCount--;
				}
			}
		}
		// Requests pageindex rather than 1, so once more pages were loaded this reloads the last
		// loaded page into the displayed buffer.
		getDataFromServer(this, pageindex, true, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One unregisterReceiver call removes the receiver from all four filters it was registered
		// with in onCreate.
		unregisterReceiver(updateReceiver);
		app.orderListRun = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and cleared in onDestroy, so the flag is true only while this activity exists.
		app.orderListRun = true;
		updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter(HJAppConfig.NEW_ORDER_FLUSH);
		registerReceiver(updateReceiver, intentFilter);

		IntentFilter noConnect = new IntentFilter(HJAppConfig.NO_CONNECT);
		registerReceiver(updateReceiver, noConnect);

		IntentFilter netError = new IntentFilter(HJAppConfig.NET_ERROR);
		registerReceiver(updateReceiver, netError);

		IntentFilter kickDown = new IntentFilter(HJAppConfig.KICK_DOWN);
		registerReceiver(updateReceiver, kickDown);

		// A userId of "0" sends the user to Login and finishes this activity.
		if (app.userInfo.userId.equals("0")) {// 需要重新登陆
			Intent loginIntent = new Intent(GroubOrderList.this, Login.class);
			startActivity(loginIntent);
			finish();

		}
		initUI();

		titileTextView = (TextView) findViewById(R.id.textView1);

		downloadRelativeLayout = (RelativeLayout) findViewById(R.id.orderlist_loadingdata_ll);
		// Both buffers must exist before setAdapter, because getCount reads
		// orderListModel[userIndex].list as soon as the list asks for rows.
		orderListModel = new OrderListModel[2];
		orderListModel[0] = new OrderListModel();
		orderListModel[1] = new OrderListModel();

		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.more_order_view, null);

		more_order_pb = (ProgressBar) footView.findViewById(R.id.more_order_ProgressBar);
		more_order_tv = (TextView) footView.findViewById(R.id.more_order_textview);

		orderListView = (ListView) findViewById(R.id.order_listview);

		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		orderListView.addFooterView(footView);
		listViewAdapter = new ListViewAdapter();
		orderListView.setAdapter(listViewAdapter);

		btnBack = (Button) this.findViewById(R.id.title_bar_back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!app.mainRun) {
					app.mainRun = true;
					startActivity(new Intent(getApplication(), MainActivity.class));
				}
				GroubOrderList.this.finish();

			}
		});

		final View.OnClickListener oclMoreBt = new View.OnClickListener() {
			public void onClick(View view) {
				if (!isMoreOrderViewClick) {
					Log.v("OrderList", "isMoreOrderViewClick is false");
				} else {
					// 如果当前页数小于最大页数，开始请求下一页数据
					if (orderListModel[userIndex] != null) {
						int nowPage = orderListModel[userIndex].getPage();
						int totalPage = orderListModel[userIndex].getTotal();
						// The stored total is compared with a page number here and in
						// SET_ORDER_LIST, so it is treated as a page count: page 2 of total 3
						// still loads page 3.
						if (nowPage < totalPage) {
							more_order_pb.setVisibility(View.VISIBLE);
							more_order_tv.setVisibility(View.GONE);
							// Cleared until SET_ORDER_LIST or NET_ERROR sets it again, so repeated
							// footer taps do not send a second request for the same next page.
							isMoreOrderViewClick = false;
							int p = orderListModel[userIndex].getPage() + 1;
							getDataFromServer(GroubOrderList.this, p, false, false);
							Log.v("OrderList", "读取下一页数据,页码:" + p);
						}
					}
				}
			}
		};
		footView.setOnClickListener(oclMoreBt);

		refreshBtn = (Button) findViewById(R.id.orderlist_btn_refresh);
		Log.e("OrderList", "在运行");
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				downloadRelativeLayout.setVisibility(View.VISIBLE);
				// Page 1 makes the reply fill the hidden buffer, which is shown only after parsing
				// succeeds.
				pageindex = 1;
				getDataFromServer(GroubOrderList.this, pageindex, true, true);

			}
		});

		downloadRelativeLayout.setVisibility(View.VISIBLE);

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.v(TAG, "setOnItemClickListener position:" + position);
				if (orderListModel != null) {
					SimpleOrderModel model = null;
					if (orderListModel[userIndex].list.size() > 0 && orderListModel[userIndex].list != null) {
						// position indexes the displayed buffer, the same list getView draws rows
						// from.
						model = orderListModel[userIndex].list.get(position);
					}
					Log.v(TAG, model.getOrderId());
					Intent intent = new Intent(GroubOrderList.this, AddOrder.class);

					// Here OtherMsgCount is lowered only while above 1, unlike the above-0 check
					// in onResume.
					if (app.OtherMsgCount > 1) {
						app.OtherMsgCount--;
					}
					intent.putExtra("orderType", model.getOrdertype());
					intent.putExtra("orderid", model.getOrderId());
					intent.putExtra("isGroup", true);
					startActivity(intent);
				}

			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// MainActivity is restarted if it is not running, so that leaving this screen does not
		// close the app.
		if (keyCode == KeyEvent.KEYCODE_BACK && !app.mainRun) {
			app.mainRun = true;
			startActivity(new Intent(getApplication(), MainActivity.class));
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private View footView;
	private ProgressBar more_order_pb;
	private TextView more_order_tv;
	private int total;
	/**
	 * Sent to the server as the page size and used by action to find which slots each page
	 * occupies in a buffer.
	 */
	private int pageSize = 20;
	private boolean isMoreOrderViewClick = true;

	private void getDataFromServer(final Context context, final int pagecount, final boolean isRefresh,
			final boolean isShowLoading) {

		// Only the page number shapes the request: it is stored in pageindex, which GetData reads.
		pageindex = pagecount;

		Log.v(TAG, "new LoadDataThread().start()");
		GetData();
	}

	public void GetData() {

		Log.v(TAG, "连接网络获取数据开始");

		HashMap<String, String> map = new HashMap<String, String>();
		// Group mode filters by the user's gid; otherwise the user's own id is sent as did.
		if (isGroup) {
			map.put("gid", app.userInfo.gid);
		} else {
			map.put("did", app.userInfo.userId);
		}
		map.put("cityid", app.userInfo.cityid);
		map.put("pageindex", String.valueOf(pageindex));
		map.put("state", State);
		map.put("pagesize", String.valueOf(pageSize)); // 每页数据
		// This activity is passed as both context and listener, so the reply or failure arrives in
		// action.
		httpManager = new HttpManager(this, this, "APP/Android/Deliver/GetOrderListByUserId.aspx?", map,
				2, 0);
		httpManager.postRequest();

	}

	@Override
	public void action(int connId, Object object, int callBackId) {
		// UIHandler was created with the activity on the main thread, so views are updated there
		// whatever thread calls action.
		Message msg = new Message();
		// Only a SUCCESS connId carries a response body. callBackId 0 is the order list; any other
		// id is read as an order-update result with a "state" field.
		if (connId == HttpManager.SUCCESS) {
			String jsonString = (String) object;
			try {
				JSONObject json = new JSONObject(jsonString);
				if (callBackId == 0) {
					JSONArray jsonarray;

					Log.v(TAG, "new JSONObject");
					// The server's page decides whether this is a first-page load and where the
					// rows go; pageindex is recomputed from the buffer size below.
					pageindex = Integer.parseInt(json.getString("page"));
					total = Integer.parseInt(json.getString("total"));
					int index = 0;
					// 解析对象，添加列表
					nowIndex = userIndex;
					// 当是第一页的时候，初始化原订单，再添加新的到集合中
					if (pageindex == 1) {
						// Switches to the buffer not on screen, userIndex 0 giving nowIndex 1 and
						// userIndex 1 giving 0, and empties it before filling.
						if (nowIndex == 1) {
							nowIndex = 0;
						} else {
							nowIndex++;
						}
						orderListModel[nowIndex].list.clear();
					}
					// 移除集合中该页原有的数据
					if (orderListModel[nowIndex].list.size() > 0) {
						// Replaces the slots this page already holds. Example: page 2 with 35 rows
						// loaded gives index 20 and end 40, capped to 35, so rows 34 down to 20
						// are removed; with only 20 rows loaded nothing is removed and the page is
						// appended at 20.
						index = (pageindex - 1) * pageSize;
						if (orderListModel[nowIndex].list.size() > index) {
							int size = (pageindex - 1) * pageSize + pageSize;
							if (size > orderListModel[nowIndex].list.size()) {
								size = orderListModel[nowIndex].list.size();
							}
							// Removing from the highest index down keeps the lower indexes valid
							// as the list shrinks.
							for (int i = size - 1; i >= index; i--) {
								orderListModel[nowIndex].list.remove(i);

							}
						}
					}
					jsonarray = json.getJSONArray("orderlist");

					orderListModel[nowIndex].setTotal(total);

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonObject = jsonarray.getJSONObject(i);
						SimpleOrderModel model = new SimpleOrderModel(jsonObject);

						// Inserting at index, rather than appending, keeps rows of later pages
						// after the replaced page.
						orderListModel[nowIndex].list.add(index, model);
						index++;
					}
					// Example: 35 rows gives 35 / 20 = 1, plus 1 for the remainder, so page 2; an
					// empty list gives 0, raised to 1.
					pageindex = orderListModel[nowIndex].list.size() / pageSize;
					if (orderListModel[nowIndex].list.size() % pageSize != 0) {
						pageindex++;
					}
					if (pageindex == 0) {
						pageindex = 1;
					}
					orderListModel[nowIndex].setPage(pageindex);
					msg.what = UIHandler.SET_ORDER_LIST;

					if (OtherManager.DEBUG) {
						Log.v(TAG, "hander.sendMessage:SET_ORDER_LIST_ONLY");
					}
				} else {

					// Replies with any other callback id are read only for state: 1 means success,
					// anything else failure.
					if (json.getInt("state") == 1) { // 修改订单成功
						msg.what = UIHandler.UPDATE_ORDER_SCUESS;
					} else {
						msg.what = UIHandler.UPDATE_ORDER_FAILD;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply is reported to the user the same way as a network failure.
				msg.what = UIHandler.NET_ERROR;
			}
		} else {
			msg.what = UIHandler.NET_ERROR; // 发送失败，数据错误消息
		}
		// 发送
		hander.sendMessage(msg);

	}

	/**
	 * 子项Item布局载体
	 */
	static class ViewHolderEdit {

		TextView shopnameTextView;// 商家名称
		TextView addressTextView; // 地址
		TextView ordertimeTextView;// 订单时间
		TextView orderidTextView; // 订单号
		TextView orderstatusTextView; // 订单状态
		int dataidView;
	}

	// 定义 Adapter 子类Tag
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		// 设置显示数量
		public int getCount() {
			// Counts only the displayed buffer, so rows change when UIHandler swaps userIndex or a
			// later page is merged into that buffer.
			return orderListModel[userIndex].list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public void toggle(int position) {

			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder;
			// Rows are recycled: a view is inflated and its child views cached in a ViewHolderEdit
			// tag only when convertView is null.
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.orderlistitem, null);

				holder = new ViewHolderEdit();
				holder.shopnameTextView = (TextView) convertView.findViewById(R.id.orderitem_shopname);

				holder.addressTextView = (TextView) convertView.findViewById(R.id.orderitem_address);
				holder.ordertimeTextView = (TextView) convertView.findViewById(R.id.orderitem_ordertime);
				holder.orderidTextView = (TextView) convertView.findViewById(R.id.orderitem_orderid);

				holder.orderstatusTextView = (TextView) convertView.findViewById(R.id.orderitem_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}

			SimpleOrderModel model = orderListModel[userIndex].list.get(position);

			holder.shopnameTextView.setText(model.getShopName());
			holder.addressTextView.setText(model.getAddress());
			holder.orderidTextView.setText("订单编号:" + model.getOrderId());
			String result = "";
			// Status is a type prefix plus a delivery stage: type 1 (takeaway) maps sendstate 0 to
			// 4 and leaves just the prefix for other values, type 2 (errand) shows the failure
			// text for any value past 3, and other types show an empty status.
			switch (model.getOrdertype()) {
			case 1:
				result = "外卖-";
				switch (model.getSendstate()) {
				case 0:
					result += "未配送";
					break;
				case 1:
					result += "取货中";
					break;
				case 2:
					result += "配送中";
					break;
				case 3:
					result += "配送完成";
					break;
				case 4:
					result += "配送失败";
					break;

				}
				break;
			case 2:

				result = "跑腿-";
				switch (model.getSendstate()) {
				case 0:
					result += "待接单";
					break;
				case 1:
					result += "已调度";
					break;
				case 2:
					result += "配送中";
					break;
				case 3:
					result += "配送完成";
					break;
				default:
					result += "配送失败";
					break;

				}

				break;
			}
			holder.orderstatusTextView.setText(result);
			holder.ordertimeTextView.setText(model.getAddtime());

			return convertView;
		}
	}

	/**
	 * Runs the screen updates for codes posted by action and UpdateReceiver; codes with no case
	 * here are ignored.
	 */
	private class UIHandler extends Handler {
		static final int SET_ORDER_LIST = 1;
		public static final int UPDATE_ORDER_SCUESS = 4;
		public static final int UPDATE_ORDER_FAILD = 500;
		public static final int KICK_DOWN = -4;
		public static final int NET_ERROR = -1;
		public static final int NO_NET_CONNECT = -5;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				// Hides both loading indicators and re-enables the footer so the same page can be
				// requested again.
				downloadRelativeLayout.setVisibility(View.GONE);
				more_order_pb.setVisibility(View.GONE);
				more_order_tv.setVisibility(View.VISIBLE);
				isMoreOrderViewClick = true;
				Toast.makeText(GroubOrderList.this, "数据或网络错误", 5).show();
				break;
			case SET_ORDER_LIST:

				downloadRelativeLayout.setVisibility(View.GONE);
				Log.v(TAG, "ShopList.this.progressDialog.cancel()");
				if (orderListModel != null) {
					// 用户的索引赋值，再按新数据显示
					userIndex = nowIndex;
					more_order_pb.setVisibility(View.GONE);
					more_order_tv.setVisibility(View.VISIBLE);
					int p = orderListModel[userIndex].getPage();
					int total = orderListModel[userIndex].getTotal();
					// The footer is hidden once the loaded page count reaches the total, e.g. page
					// 3 of total 3, so no further page can be requested.
					if (p >= total) {
						footView.setVisibility(View.GONE);
						Log.v(TAG, "shopListView.removeFooterView");
					} else {
						footView.setVisibility(View.VISIBLE);
					}
					listViewAdapter.notifyDataSetChanged();

					isMoreOrderViewClick = true;
					Log.v(TAG, "case SET_SHOP_LIST end");
				} else {
					OtherManager.Toast(GroubOrderList.this, "获取数据失败");
				}
				break;
			case KICK_DOWN:
				// Both notices reuse tvNotice, whose click handler from initUI opens Login for a
				// new sign-in.
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("您在其他地方登陆，被踢下线了");
				break;
			case NO_NET_CONNECT:
				tvNotice.setVisibility(View.VISIBLE);
				tvNotice.setText("没有网络连接！网络暂时不可用");
				break;
			}
		}
	}

	class UpdateReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// A new-order broadcast reloads page 1 at once without the loading overlay, so the
			// reply fills the hidden buffer.
			if (intent.getAction().equals(HJAppConfig.NEW_ORDER_FLUSH)) {
				pageindex = 1;
				GetData();
			} else {
				// The other three registered actions become UIHandler codes so they share the
				// handling in handleMessage.
				Message msg = new Message();
				if (intent.getAction().equals(HJAppConfig.NO_CONNECT)) {
					msg.what = UIHandler.NO_NET_CONNECT;
				} else if (intent.getAction().equals(HJAppConfig.KICK_DOWN)) {
					msg.what = UIHandler.KICK_DOWN;
				} else if (intent.getAction().equals(HJAppConfig.NET_ERROR)) {
					msg.what = UIHandler.NET_ERROR;
				}
				hander.sendMessage(msg);
			}
		}
	}
}
