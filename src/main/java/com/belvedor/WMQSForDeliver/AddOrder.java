/*
 * Shows one delivery order to a courier and moves it through its delivery states on the server.
 * onCreate wires the views and, given an order id, GetData fetches the order detail. Every request
 * reports back through action, which parses the JSON reply and posts a code to UIHandler. The
 * handler updates the views on the thread that built the activity. The shared OrderModel held in
 * mOrderModel is replaced by each detail reply and has its send state advanced after each
 * successful state update, and the buttons shown always follow that send state.
 */
package com.belvedor.WMQSForDeliver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.FoodInOrderModel;
import com.belvedor.Model.OrderModel;
import com.belvedor.common.HjActivity;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback and as the item-click listener of the interval picker list, so
 * both callbacks must tell their sources apart by tag or by parent view.
 */
public class AddOrder extends HjActivity implements AdapterView.OnItemClickListener, HttpRequestListener {
	private static final String TAG = "AddOrder";
	/**
	 * Created while the activity is constructed, so the handler is bound to that thread's looper
	 * and its handleMessage touches views there even when action is called elsewhere.
	 */
	private UIHandler hander = new  UIHandler();
	/**
	 * Reassigned by every action that starts a request and dismissed by UIHandler for every
	 * message it receives, so one reply closes whichever dialog was shown last.
	 */
	ProgressDialog progressDialog = null;
	private String orderidString;
	private String shopidString;
	/**
	 * 1 selects the food-order detail endpoint, price rows and state labels; 2 hides the food
	 * rows, shows a distance and uses the other endpoint and labels.
	 */
	private int orderType=1;
	private String shopnameString;
	private TextView shopnameTextView;
	private TextView totalpriceTextView;
	private LinearLayout llFoodDetail;
	private LinearLayout llFoodMoeny;
	private TextView usernameTextView;
	private TextView phoneTextView;
	private TextView orderaddtimeTextView;
	private TextView senttimeTextView;
	private TextView orderidTextView;
	private TextView addorder_state;
	private TextView showshopTextView;
	private TextView ordernoTextView;
	private TextView togoAddressTextView;
	private TextView tvPayMoeny;
	private TextView togoTelTextView;
	private TextView sendmoneyTextView;
	private TextView paymodeTextView;
	private int orderstateString;
	private TextView paystateTextView;
	private String sendmoney;
	private String PayMode;
	private TextView addressTextView;
	/**
	 * Holds the server's msg field from a failed state update until UIHandler shows it as a toast.
	 */
	private String msgString;
	private String paystate;
	private LinearLayout llPayState;
	private LinearLayout llPayMoney;
	private ListFoodAdapter listFoodAdapter;
	private OrderModel mOrderModel;
	private String intervalString;
	private LinearLayout ll_food_list;
	private Button okButton;
	private Button btnBack;
	private Button btnProfit;
	private Button updateButton;
	private TextView tvSendNotice;
	private Hoder listHolder;
	private HttpManager localHttpManager;
	private Button nearFilter;
	private ListView nearListView;
	private ArrayAdapter<String> nearAdapter;
	/**
	 * Backing list for the interval picker; its order must match the position mapping in
	 * onItemClick.
	 */
	private ArrayList<String> nearlist=new ArrayList<String>();
	private TextView tvTotalPriceName;
	private TextView togoPrice;
	
	/**
	 * Routes the accept action to the receive-order endpoint and chooses which app counter is
	 * decremented on success; cleared after one successful accept.
	 */
	private boolean isGroup=false;
	private TextView tvAllPrice;
	private TextView tvSendTime;
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
        
        // Only its presence matters: a passed ordermodel extra suppresses the network fetch below,
        // and its content is not parsed here.
        String logdata = null;
        if (extras != null) {
        	orderidString=extras.getString("orderid");
        	orderType=extras.getInt("orderType");
        	logdata=extras.getString("ordermodel");
        	isGroup=extras.getBoolean("isGroup");
        } 
        Log.v("AddOrder", "AddOrder onCreate()");
        setContentView(R.layout.addorder);
        llFoodMoeny=(LinearLayout)this.findViewById(R.id.ll_food_moeny);
        llFoodDetail=(LinearLayout)this.findViewById(R.id.ll_food_detail);
        shopnameTextView=(TextView)this.findViewById(R.id.addorder_shopname);
        totalpriceTextView=(TextView)this.findViewById(R.id.addorder_totalprice);
        tvTotalPriceName=(TextView)this.findViewById(R.id.textView10);
        // Errand-type orders have no food lines, so the food money and detail rows are hidden and
        // the total price label is reused for distance.
        if (orderType==2) {
			llFoodMoeny.setVisibility(View.GONE); 
			llFoodDetail.setVisibility(View.GONE); 
			tvTotalPriceName.setText("配送距离：");
        }
        addressTextView=(TextView)this.findViewById(R.id.addorder_address);
        usernameTextView=(TextView)this.findViewById(R.id.addorder_username);
        phoneTextView=(TextView)this.findViewById(R.id.addorder_userphone);
        tvAllPrice=(TextView)this.findViewById(R.id.order_all_totalprice);
        togoPrice=(TextView)this.findViewById(R.id.order_all_togolprice);
        tvSendTime=(TextView)this.findViewById(R.id.addorder_sendtime);
		// The phone number is read from mOrderModel at click time, so before the detail arrives
		// the placeholder model supplies it and an empty or null number does nothing.
		phoneTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (mOrderModel.getPhone()!=null&&!mOrderModel.getPhone().equals("")) {
					Uri callUri = Uri.parse("tel:"+mOrderModel.getPhone()); 
					Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);  
					startActivity(callIntent);
				}
				
				
			}
		});
        orderaddtimeTextView=(TextView)this.findViewById(R.id.addorder_addtime);
        senttimeTextView=(TextView)this.findViewById(R.id.addorder_senttime);
        orderidTextView=(TextView)this.findViewById(R.id.addorder_orderid);
        addorder_state = (TextView)this.findViewById(R.id.addorder_state);
        showshopTextView=(TextView)this.findViewById(R.id.addorder_tv_showshop);
        showshopTextView.setVisibility(View.GONE);
        ordernoTextView=(TextView)this.findViewById(R.id.addorder_tv_ordernote);
        tvSendNotice = (TextView)this.findViewById(R.id.tv_send_notice);
        togoAddressTextView=(TextView)this.findViewById(R.id.addorder_togoaddress);
        togoTelTextView=(TextView)this.findViewById(R.id.addorder_togotel);
        togoTelTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (mOrderModel.getTogoTel()!=null&&!mOrderModel.getTogoTel().equals("")) {
					Uri callUri = Uri.parse("tel:"+mOrderModel.getTogoTel()); 
					Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);  
					startActivity(callIntent);
				}
				
				
			}
		});
        sendmoneyTextView=(TextView)this.findViewById(R.id.addorder_sentmoney);
        paystateTextView=(TextView)this.findViewById(R.id.addorder_paystate);
        paymodeTextView=(TextView)this.findViewById(R.id.addorder_paymode);
        tvPayMoeny=(TextView)this.findViewById(R.id.addorder_paymoney);
        llPayState = (LinearLayout)this.findViewById(R.id.ll_paystate);
        llPayMoney=(LinearLayout)this.findViewById(R.id.ll_paymoney);
        
        okButton=(Button)this.findViewById(R.id.addorder_bt_ok);
        updateButton=(Button)this.findViewById(R.id.addorder_bt_update_5);
        
        ll_food_list=(LinearLayout)findViewById(R.id.addorder_ll_foodlist);
        btnBack = (Button) this.findViewById(R.id.title_bar_back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddOrder.this.finish();
			}
		});
        
        btnProfit = (Button) this.findViewById(R.id.btn_profit);
		btnProfit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback first shows a progress dialog and then submits both entered
				// strings, so the reply handler always has a dialog to dismiss.
				InputDialogActivity input=new InputDialogActivity(AddOrder.this, "利润", "", "", 0xff, 1, true, new InputDialogActivity.OnClickOKListener() {
					public void getInput(String str1,String str2) {
						progressDialog = ProgressDialog.show(AddOrder.this, "", "提交数据中，请稍后...");
						ProfitToServer(str1,str2);
					}
				});
            	input.show();
			}
		});
        
        // A placeholder model so click handlers and UpdateOrderState can read a send state before
        // the detail reply replaces it.
        mOrderModel = new OrderModel();
        okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddOrder.this, "", "更新数据中，请稍后...");
				// Both branches request state 1. The ordertype argument picks the endpoint, and
				// UpdateOrderState may raise the state by one.
				if(isGroup)
					{
					UpdateOrderState(1, 1, "","");
					}else
					{
						UpdateOrderState(0, 1, "","");
					}
			}
		});
        
        
        updateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(AddOrder.this, "", "更新数据中，请稍后...");
				// Requests state 3. This button is shown only at send state 2, so the increment in
				// UpdateOrderState does not apply and 3 is sent.
				UpdateOrderState(0,3,"","");
			}
		});
        // One listener serves both address views. The view id decides which coordinates the
        // external map option opens; in-app navigation always receives both ends.
        final View.OnClickListener btnGoToMapClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(AddOrder.this)
                .setTitle("提示")
                .setMessage("导航选择？");
			
		        // Passes the customer end as ulat/ulng/uAddr and the shop end as slat/slng/sAddr.
		        DialogInterface.OnClickListener directOnClick=new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(final DialogInterface dialog, final int which) {
		     			Intent i = new Intent(AddOrder.this, SearchOnMap.class);
		     			i.putExtra("ulat", mOrderModel.getuLat());
		     			i.putExtra("ulng", mOrderModel.getuLon());
		     			i.putExtra("slat", mOrderModel.getsLat());
		     			i.putExtra("slng", mOrderModel.getsLon());
		     			i.putExtra("uAddr", mOrderModel.getAddress());
		     			i.putExtra("sAddr", mOrderModel.getTogoAddress());
						startActivity(i);
		            }
		        } ;
		        DialogInterface.OnClickListener outDirectOnClick;
				switch (v.getId()) {
				case R.id.addorder_address:
	
					outDirectOnClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Builds a geo URI with the coordinates and the URL-encoded address as
							// query, then lets any installed map app handle ACTION_VIEW.
							Uri mapuri = Uri.parse(String.format("geo:%f,%f?q=%s", mOrderModel.getuLat(), mOrderModel.getuLon(),Uri.encode(mOrderModel.getAddress())));
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapuri);
							startActivity(mapIntent);
						}
	
					};
					break;
	
				default:
					// Any view other than the customer address, in practice the shop address view,
					// falls here and maps the shop coordinates.
					outDirectOnClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Uri mapuri = Uri.parse(String.format("geo:%f,%f?q=%s", mOrderModel.getsLat(), mOrderModel.getsLon(),Uri.encode(mOrderModel.getTogoAddress())));
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapuri);
							startActivity(mapIntent);
						}
	
					};
					break;
				}
	
				ad.setPositiveButton("直接导航", directOnClick).setNegativeButton("外部导航", outDirectOnClick).create().show();
			}
		};
        
        togoAddressTextView.setOnClickListener(btnGoToMapClick);
        addressTextView.setOnClickListener(btnGoToMapClick);
        
        nearFilter=(Button)this.findViewById(R.id.btn_filter1);
        // The interval button is hidden, so the interval normally stays at the 30 set below unless
        // dialog 114 is opened some other way.
        nearFilter.setVisibility(View.GONE);
        nearFilter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				AddOrder.this.showDialog(114);
			}
		});
        nearListView=new ListView(this);
		nearListView.setOnItemClickListener(this);
		nearFilter.setText("30分钟");
		intervalString="30";
		Log.v(TAG,"AddOrder onCreate() end");
        // Without an order id nothing is fetched and the screen keeps its layout defaults.
        if (orderidString!=null&&logdata==null) {
        	GetData();
		}
     }  
	/**
	 * Copies the order into the views, then picks the payment labels, state label and visible
	 * button from orderType and send state, and finally stores the model and rebuilds the food
	 * rows.
	 */
	private void UpdateOrderInfo(OrderModel orderModel) {
		shopnameTextView.setText(orderModel.getShopName());
		// Shows the amount the courier collects, total minus prepaid. For example, total 50, paid
		// 20, food price "45" and delivery fee 5 give "30.00(...45+...5.00-...20.00)".
		tvAllPrice.setText(String.format("%.2f(客户应付：菜品总价%s+送餐费%.2f-在线支付%.2f)", (orderModel.getTotalMoney() - orderModel.getPayMoney()), orderModel.getFoodPrice(),orderModel.getSentmoney(), orderModel.getPayMoney()));
		togoPrice.setText(orderModel.getTogoPrice()+"(应付商家)");
		addressTextView.setText(Html.fromHtml("<u>" + orderModel.getAddress() + "(点击导航)</u>"));
		phoneTextView.setText(Html.fromHtml("<u>" + orderModel.getPhone() + "</u>"));
		tvSendTime.setText(orderModel.getEattime());
		usernameTextView.setText(orderModel.getRealname());
		orderaddtimeTextView.setText(orderModel.getAddtime());
		senttimeTextView.setText(orderModel.getEattime());
		orderidTextView.setText(orderModel.getOrderid());
		ordernoTextView.setText(orderModel.getNote());
		togoAddressTextView.setText(Html.fromHtml("<u>" + orderModel.getTogoAddress() + "(点击导航)</u>"));
		togoTelTextView.setText(Html.fromHtml("<u>" + orderModel.getTogoTel() + "</u>"));
		sendmoneyTextView.setText(String.valueOf(orderModel.getSentmoney()));
        tvSendNotice.setText(orderModel.getLogistics());
		// This discount text is overwritten by both orderType branches below and stays visible
		// only for another orderType value.
		paymodeTextView.setText(orderModel.getDiscountMonye());
        Log.v("AddOrder", "state:"+orderModel.getState());
		// Both buttons start hidden, so send states with no case (3, 4 and unknown values) end
		// with no action button.
		okButton.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		switch (orderType) {
		case 1:
			totalpriceTextView.setText(orderModel.getFoodPrice());
			// For food orders, pay mode 4 shows no payment-state row. Mode 1 and all other modes
			// show the payment state, and the paid amount row appears only when paystate is
			// nonzero.
			if (orderModel.getPaymode()==4) {
				paymodeTextView.setText("货到付款");
			} else {
				if (orderModel.getPaymode()==1) {
					paymodeTextView.setText("支付宝");
				} else {
					paymodeTextView.setText("账户余额");
				}
				llPayState.setVisibility(View.VISIBLE);
				if (orderModel.getPaystate()==0) {
					paystateTextView.setText("未支付");
				} else {
					paystateTextView.setText("已经支付");
					llPayMoney.setVisibility(View.VISIBLE);
					tvPayMoeny.setText(String.format("￥%.2f", orderModel.getPayMoney()));
					
				}
			}
			// State 0 offers accept, 1 offers start delivery, 2 offers the complete button, and 3
			// and 4 are final with no button.
			switch(orderModel.getSendstate()){
			case 0:
				addorder_state.setText("外卖-未配送");
				okButton.setText("接受配送");
				okButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				break;
			case 1:
				addorder_state.setText("外卖-取货中");
				okButton.setText("去送货");
				okButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				break;
			case 2:
				addorder_state.setText("外卖-配送中");
				okButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				addorder_state.setText("外卖-配送完成");
				break;
			case 4:
				addorder_state.setText("外卖-配送失败");
				break;
			}
			break;
		case 2:
			// For errand orders the total money value is displayed as a distance with a kilometre
			// suffix.
			totalpriceTextView.setText(orderModel.getTotalmoney()+"公里");
			switch (orderModel.getPaymode()) {
			case 2:
				paymodeTextView.setText("发件人支付");
				break;
			case 3:
				paymodeTextView.setText("账户支付");
				break;
			case 4:
				paymodeTextView.setText("收件人支付");
				break;
			default:
				paymodeTextView.setText("未知");
				break;
			}
			switch(orderModel.getSendstate()){
			case 0:
				addorder_state.setText("跑腿-待接单");
				okButton.setText("接受配送");
				okButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				break;
			case 1:
				addorder_state.setText("跑腿-已调度");
				okButton.setText("去送货");
				okButton.setVisibility(View.VISIBLE);
				updateButton.setVisibility(View.GONE);
				break;
			case 2:
				addorder_state.setText("跑腿-配送中");
				okButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				addorder_state.setText("跑腿-配送完成");
				break;
			// Unlike the food branch, every send state other than 0 to 3 shows the failed label
			// here.
			default:
				addorder_state.setText("跑腿-配送失败");
				break;
			}
			break;
		}

		// The model is stored before the adapter is built because ListFoodAdapter reads its food
		// list from this field.
		mOrderModel=orderModel;
		listFoodAdapter = new ListFoodAdapter();
		setAdapter(listFoodAdapter);
		Log.v("AddOrder", "setAdapter()");
	}
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Android caches each managed dialog by id after its first creation, so this runs once per
    	// id until removeDialog is called; ids other than 114 and 333 yield null.
    	Log.v(TAG,"onCreateDialog:"+id);
    	Dialog dialog = null;
    	if(id==114)
        {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			ArrayList<String> buffer = getNearData();
			nearAdapter = new ArrayAdapter<String>(AddOrder.this,android.R.layout.simple_list_item_1, buffer);
			// The one ListView made in onCreate is reused as the dialog body and gets a fresh
			// adapter built from getNearData.
			nearListView.setAdapter(nearAdapter);
            dialog = builder.setView(nearListView)
                .create();
        }else if(id==333)
        {
        	AlertDialog.Builder ad = new AlertDialog.Builder(AddOrder.this)
            .setTitle("提示")
            .setMessage("订单已经更新");
            DialogInterface.OnClickListener okOnClick=new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                	// Removing instead of dismissing makes the next showDialog(333) rebuild the
                	// dialog.
                	AddOrder.this.removeDialog(333);
                }
            } ;
            dialog= ad.setPositiveButton("确定", okOnClick).create();
        }
    	return dialog;
    }
    
	/**
	 * Fetches the order detail by GET with request tag 8, so action parses the reply into a new
	 * OrderModel; orderType picks the food or errand endpoint.
	 */
	public void GetData()
	{
		Log.v(TAG,"连接网络获取数据开始");
		progressDialog = ProgressDialog.show(AddOrder.this, "", "数据加载中，请稍后...");
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("orderid",this.orderidString);
		// Identifies the courier to the server with the logged-in user's id from the shared app
		// object.
		params.put("did", app.userInfo.userId);
		if (orderType==1) {
			localHttpManager = new HttpManager(this,this,"APP/Android/deliver/GetOrderDetailByOrderId.aspx?",params,2,8);
		} else {
			localHttpManager = new HttpManager(this,this,"APP/Android/deliver/GetRunOrderDetailByOrderId.aspx?",params,2,8);
		}
		localHttpManager.getRequeest();
	}
	/**
	 * Posts a new send state for the current order. The value that is finally sent also becomes
	 * the request tag, and action stores it as the model's send state on success.
	 */
	public void UpdateOrderState(int ordertype, int state, String value,String totalMoeny)
	{
		String pUrl;
		HashMap<String,String> params=new HashMap<String,String>();
		Log.v(TAG,"参数准备完毕");
		// Set before posting and cleared only on failure or error replies in action, so after a
		// success the app-wide flag stays true.
		app.isUpdateOrderStatus = true;
		if (ordertype==0) {
			pUrl = "/App/Android/deliver/SaveOrderState.aspx?";
			// While the model is at send state 1, the requested state is raised by one. For
			// example, pressing the accept button at state 1 posts 2, which also adds the
			// interval.
			if (mOrderModel.getSendstate()==1) {
				state++;
			}
			params.put("state", String.valueOf(state));
			if (state==2) {
				params.put("interval", intervalString);
			}
		} else {
			// The receive-order endpoint always receives the interval, and the state value is used
			// only as the tag.
			pUrl = "/App/Android/deliver/deliverreceiveorder.aspx?";
			params.put("interval", intervalString);
		}
		
		params.put("ordertype",String.valueOf(orderType));
		params.put("did", app.userInfo.userId);
		params.put("orderid", this.orderidString);
		// Rebate and Totalprice are sent even when empty; every current caller passes empty
		// strings.
		params.put("Rebate", value);
		params.put("Totalprice", totalMoeny);
		// the new send state doubles as the request tag
		localHttpManager = new HttpManager(this, this, pUrl, params, 2, state);
		localHttpManager.postRequest();
		Log.v(TAG, "url:"+pUrl);
	}
	
	/**
	 * Sends the profit and remark by GET with tag 7; the reply only produces a success or failure
	 * toast and does not change the order state.
	 */
	public void ProfitToServer(String profit,String remark)
	{
		Log.v(TAG,"连接网络获取数据开始");
		app.isUpdateOrderStatus = true;
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("orderid",this.orderidString);
		params.put("togoremark", remark);
		params.put("profit", profit); 
		localHttpManager = new HttpManager(this, this, "APP/Android/deliver/setprofit.aspx?", params, 2, 7);
		localHttpManager.getRequeest();
	}
	
	/**
	 * Inflates every food row at once into a plain LinearLayout, with no recycling, so the rows
	 * show fully inside the page layout.
	 */
	private void setAdapter(ListFoodAdapter adapter) {
		ll_food_list.removeAllViews();
        int count=listFoodAdapter.getCount();
		Log.v("AddOrder", "listFoodAdapter.getcount:"+count );
		for (int i = 0; i < count; i++) {
			// A null convertView is passed for every row, so getView inflates a fresh view each
			// time.
			View v = listFoodAdapter.getView(i, null, null);
			ll_food_list.addView(v);
		}
		Log.v("AddOrder", "j >= i setAdapter end");
	}
	/**
	 * Only clicks from the interval list are handled. Position p sets an interval of 30+10p
	 * minutes, so position 3 gives "60", and positions past 6 leave the interval unchanged with an
	 * empty button label.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ViewParent pl=view.getParent();
		String buf = "";
		Log.v("AddOrder", "onItemClick:"+position);
		if (pl == nearListView) {
			if (position==0) {
				buf = "30分钟";
				intervalString="30";
			} else if (position==1) {
				buf = "40分钟";
				intervalString="40";
			} else if (position==2) {
				buf = "50分钟";
				intervalString="50";
			} else if (position==3) {
				buf = "60分钟";
				intervalString="60";
			} else if (position==4) {
				buf = "70分钟";
				intervalString="70";
			} else if (position==5) {
				buf = "80分钟";
				intervalString="80";
			} else if (position==6) {
				buf = "90分钟";
				intervalString="90";
			}
			Log.v("AddOrder", buf);
			nearFilter.setText(buf);
			dismissDialog(114);

		}
	}
	
	/**
	 * Rebuilds the seven interval labels on each call. Their order is the position mapping that
	 * onItemClick relies on.
	 */
	private ArrayList<String> getNearData()
	{
		nearlist=new ArrayList<String>();
		nearlist.add("30分钟");
		nearlist.add("40分钟");
		nearlist.add("50分钟");
		nearlist.add("60分钟");
		nearlist.add("70分钟");
		nearlist.add("80分钟");
		nearlist.add("90分钟");
		return nearlist;
	}
		@Override
		public void action(int task, Object result,int tag) {
			Message message=new Message();
			// Only a SUCCESS task has its result parsed. Any other task is reported as a network
			// error.
			if (task==HttpManager.SUCCESS) {
				try {
					String json = (String) result;
					JSONObject ht = new JSONObject(json);
					// The state field is read for every reply, detail included, so a reply without
					// it takes the JSONException path and is reported as a network error.
					int isSuccess=ht.getInt("state");
					
					// tag 7: profit submission, tag 8: order detail, other tags: new send state
					switch (tag) {
					case 7:
						if (isSuccess==1) {
							message.what=UIHandler.PROFIT_SUCCESS;
							break;
						}
						if (app.isUpdateOrderStatus)
						{
							app.isUpdateOrderStatus = false;
						}
						message.what=UIHandler.PROFIT_FAILD;
						break;
					case 8:
						// The detail reply always replaces the model, even when the state field
						// reports failure; the new model is then drawn in SET_ORDER_LIST.
						mOrderModel=new OrderModel();
						mOrderModel.JSONToBean(ht, orderType);
						message.what=UIHandler.SET_ORDER_LIST;
						break;	
					default:
						if (isSuccess==1) {
							boolean updateState = true;
							// Tags 1 to 5 are send states and update the model. Tag 6 posts a code
							// UIHandler has no case for. Any other tag leaves the code at 0, so
							// the handler only closes the progress dialog.
							switch (tag) {
							case 1:
								if(isGroup)
								{
									// Unread-count bookkeeping: accepting a group order decrements
									// OtherMsgCount and other orders decrement OrderCount, never
									// below zero.
									if (app.OtherMsgCount>0) {
										app.OtherMsgCount--;
									}
									isGroup=false;
								}else
								{
									if (app.OrderCount>0) {
										app.OrderCount--;
									}
								}
								break;
							case 2:
								break;
							case 3:
								break;
							case 4:
								break;
							case 5:
								break;
							case 6:
								message.what=UIHandler.PICP_SUCESS;
								updateState = false;
								break;
							default:
								updateState = false;
								break;
							}	
							if (updateState) {
								// An accepted errand order goes straight to send state 2. The
								// order then shows the complete button instead of the start
								// delivery step.
								if (orderType==2&&tag==1) {
									tag=2;
								}
								mOrderModel.setSendstate(tag);
								message.what = UIHandler.UPDATE_ORDER_SUCCESS;
							}
						} else {
							// A missing msg field throws here and becomes a network error instead
							// of an update failure.
							msgString = ht.getString("msg");		
							if (app.isUpdateOrderStatus)
							{
								app.isUpdateOrderStatus = false;
							}
							message.what=UIHandler.UPDATE_FAILD;
						}
						break;
					}
					
				} catch (JSONException e) {
					if (app.isUpdateOrderStatus)
					{
						app.isUpdateOrderStatus = false;
					}
					e.printStackTrace();
					message.what=UIHandler.NET_ERROR;
				}
				
			}else {
				if (app.isUpdateOrderStatus)
				{
					app.isUpdateOrderStatus = false;
				}
				message.what=UIHandler.NET_ERROR;
			}
			// Always sent, even with code 0, so the progress dialog is dismissed on every path.
			hander.sendMessage(message);
		}


		/**
		 * Serves the food lines of mOrderModel. It is used only to build row views for setAdapter,
		 * never attached to a ListView.
		 */
		class ListFoodAdapter extends BaseAdapter
		{
			LayoutInflater inflater;
			Hoder hoder;
			@Override
			public int getCount() {
				return mOrderModel.list.size();
			}

			@Override
			public Object getItem(int position) {
				return mOrderModel.list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The inflater is fetched again on each call, and row views are bound through the
				// shared listHolder field.
				inflater = LayoutInflater.from(AddOrder.this);
				if (convertView==null) {
					convertView=inflater.inflate(R.layout.addorder_foodlistitem, null);
					Log.v(TAG,"convertView == null");
					listHolder=new Hoder();
					listHolder.tv_foodCount = (TextView)convertView.findViewById(R.id.addorder_foodcount);
					listHolder.tv_foodName = (TextView)convertView.findViewById(R.id.addorder_foodname);
					listHolder.tv_foodPrice = (TextView)convertView.findViewById(R.id.addorder_foodprice);
					convertView.setTag(convertView);
				}else {
					listHolder = (Hoder)convertView.getTag();
				}
				// A null food entry keeps the row's layout defaults and is only logged.
				FoodInOrderModel foodInOrderModel = mOrderModel.list.get(position);
				
				if (foodInOrderModel!=null) {
					listHolder.tv_foodCount.setText(String.valueOf(foodInOrderModel.getCount()));
					listHolder.tv_foodPrice.setText(String.valueOf(foodInOrderModel.getPrice()));
					listHolder.tv_foodName.setText(foodInOrderModel.getName());
				}else {
					Log.v(TAG,"foodInOrderModel is null");
				}
				Log.v(TAG, "return convertView");
				return convertView;
			}

		}



		/**
		 * Maps each code posted by action to a view change. Positive codes are successes and
		 * negative codes are failures.
		 */
		private class UIHandler extends Handler {
			static final int SET_ORDER_LIST = 1;
			static final int UPDATE_ORDER_SUCCESS = 2;
			static final int SET_FOODLIST_SUCCESS = 3;
			static final int DO_WITH_DATA = 4;
			protected static final int PROFIT_SUCCESS = 5;
			public static final int PICP_SUCESS = 6;
			protected static final int PROFIT_FAILD = -3;
			public static final int UPDATE_FAILD = -2;
			public static final int NET_ERROR=-1;
			@Override
			public void handleMessage(Message msg) {
				// Every message first closes the current progress dialog, including codes with no
				// case below.
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				// Shows the same state label and button choices as UpdateOrderInfo, but only for
				// the new send state, then confirms with dialog 333.
				case UPDATE_ORDER_SUCCESS:
			        okButton.setVisibility(View.GONE);
			        updateButton.setVisibility(View.GONE);
					switch (orderType) {
					case 1:
						switch(mOrderModel.getSendstate()){
						case 0:
							addorder_state.setText("外卖-未配送");
							okButton.setText("接受配送");
							okButton.setVisibility(View.VISIBLE);
							updateButton.setVisibility(View.GONE);
							break;
						case 1:
							addorder_state.setText("外卖-取货中");
							okButton.setText("去送货");
							okButton.setVisibility(View.VISIBLE);
							updateButton.setVisibility(View.GONE);
							break;
						case 2:
							addorder_state.setText("外卖-配送中");
							okButton.setVisibility(View.GONE);
							updateButton.setVisibility(View.VISIBLE);
							break;
						case 3:
							addorder_state.setText("外卖-配送完成");
							break;
						case 4:
							addorder_state.setText("外卖-配送失败");
							break;
						}
						break;
					case 2:
						switch(mOrderModel.getSendstate()){
						case 0:
							addorder_state.setText("跑腿-待接单");
							okButton.setText("接受配送");
							okButton.setVisibility(View.VISIBLE);
							updateButton.setVisibility(View.GONE);
							break;
						case 1:
							addorder_state.setText("跑腿-已调度");
							okButton.setText("去送货");
							okButton.setVisibility(View.VISIBLE);
							updateButton.setVisibility(View.GONE);
							break;
						case 2:
							addorder_state.setText("跑腿-配送中");
							okButton.setVisibility(View.GONE);
							updateButton.setVisibility(View.VISIBLE);
							break;
						case 3:
							addorder_state.setText("跑腿-配送完成");
							break;
						default:
							addorder_state.setText("跑腿-配送失败");
							break;
						}
						break;
					}
					
					// 333 is the "order updated" dialog built in onCreateDialog.
					showDialog(333);
					break;
				case SET_ORDER_LIST:
					// The detail is drawn first, then the order id view is overwritten with a
					// prefixed id taken from the intent, not from the model.
					shopidString=mOrderModel.getShopId();
					UpdateOrderInfo(mOrderModel);
					orderidTextView.setText("订单编号："+orderidString);
					break;
				case SET_FOODLIST_SUCCESS:
					break;
				case NET_ERROR:
					// Toast duration values other than Toast.LENGTH_LONG are treated by Android as
					// short.
					Toast.makeText(AddOrder.this, "数据或网络错误", 15).show();
					break;
				case UPDATE_FAILD:
					// The server's message is preferred when present; otherwise a generic retry
					// text is shown.
					if (msgString!=null&&msgString.length()>0) {
						Toast.makeText(AddOrder.this, msgString, 15).show();
					} else {
						Toast.makeText(AddOrder.this, "更新订单状态失败，请稍后再试", 5).show();
					}
					break;
				case PROFIT_FAILD:
					Toast.makeText(AddOrder.this, "提交利润数据失败，请稍后再试", 15).show();
					
					break;	
				case PROFIT_SUCCESS:
					Toast.makeText(AddOrder.this, "提交利润数据成功", 15).show();
					break;	
				}
			}

		}
		/**
		 * Holds the three text views of one food row so getView can fill count, name and price.
		 */
		class Hoder
		{
			TextView tv_foodCount;
			TextView tv_foodName;
			TextView tv_foodPrice;
		}
	}
