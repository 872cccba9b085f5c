/*
 * Robolectric tests of the order detail screen against the backend Harness starts. Most tests log
 * in, open AddOrder with an order id, type and group flag, and wait for the network answer to fill
 * the screen. They then click through the screen and check both the views and the order as the
 * backend stores it. One test checks that the order models give null when they cannot write or
 * read an order.
 */
package com.belvedor.WMQSForDeliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.belvedor.Model.OrderModel;
import com.belvedor.Model.SimpleOrderModel;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddOrderTest extends Harness {

	/**
	 * The detail arrives on a network thread, so the helper waits until the id label reads 订单编号：
	 * plus the id before any test reads the screen.
	 */
	private AddOrder openOrder(String orderid, int orderType, boolean group) throws Exception {
		login("zhang", "123456");
		Intent intent = new Intent(app, AddOrder.class).putExtra("orderid", orderid).putExtra("orderType", orderType)
				.putExtra("isGroup", group);
		final AddOrder order = open(AddOrder.class, intent);
		waitFor(() -> text(order, R.id.addorder_orderid).equals("订单编号：" + orderid));
		return order;
	}

	/**
	 * State labels change only after the server answers, so each step waits for the new text
	 * instead of reading it at once.
	 */
	private static void waitForState(final AddOrder order, final String state) throws Exception {
		waitFor(() -> text(order, R.id.addorder_state).equals(state));
	}

	/**
	 * The latest AlertDialog shown in this test, used both for result messages and for choice
	 * dialogs.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Takeaway (type 1) steps through 未配送, then 取货中 with sendstate 1, then 配送中, then 配送完成 with
	 * sendstate 3. The button text and the update_5 button follow each step.
	 */
	@Test
	public void takeawayShowsItsFieldsFoodRowsAndSteps() throws Exception {
		AddOrder order = openOrder("T1001", 1, false);
		assertEquals("老盛昌汤包", text(order, R.id.addorder_shopname));
		assertEquals("支付宝", text(order, R.id.addorder_paymode));
		assertEquals("已经支付", text(order, R.id.addorder_paystate));
		assertEquals("￥47.00", text(order, R.id.addorder_paymoney));
		LinearLayout food = (LinearLayout) order.findViewById(R.id.addorder_ll_foodlist);
		// The list holds two food rows, and the second row is 蛋皮汤.
		assertEquals(2, food.getChildCount());
		assertEquals("蛋皮汤", ((TextView) food.getChildAt(1).findViewById(R.id.addorder_foodname)).getText().toString());
		assertEquals("外卖-未配送", text(order, R.id.addorder_state));
		assertEquals("接受配送", text(order, R.id.addorder_bt_ok));

		click(order, R.id.addorder_bt_ok);
		waitForState(order, "外卖-取货中");
		assertEquals("订单已经更新", shadowOf(dialog()).getMessage());
		assertEquals(1, backend.order("T1001").getInt("sendstate"));
		assertEquals("去送货", text(order, R.id.addorder_bt_ok));
		click(order, R.id.addorder_bt_ok);
		waitForState(order, "外卖-配送中");
		assertTrue(shown(order.findViewById(R.id.addorder_bt_update_5)));
		click(order, R.id.addorder_bt_update_5);
		waitForState(order, "外卖-配送完成");
		assertEquals(3, backend.order("T1001").getInt("sendstate"));
	}

	/**
	 * A NaN total makes beanToString give null. Reading JSON that holds only an orderid gives null
	 * from both order models.
	 */
	@Test
	public void unwritableOrUnreadableOrdersGiveNull() throws Exception {
		OrderModel model = new OrderModel();
		model.setTotalmoney(Double.NaN);
		// beanToString runs on a daemon thread read with a 10 s limit, so a hang fails the test
		// instead of blocking the run.
		FutureTask<String> written = new FutureTask<String>(model::beanToString);
		Thread writer = new Thread(written);
		writer.setDaemon(true);
		writer.start();
		assertNull(written.get(10, TimeUnit.SECONDS));
		assertNull(model.stringToBean("{\"orderid\":\"T1001\"}"));
		assertNull(new SimpleOrderModel().stringToBean("{\"orderid\":\"T1001\"}"));
	}

	/**
	 * Errand orders (type 2) reuse the price row for distance and hide the food list. Accepting
	 * goes from 待接单 straight to 配送中, with the backend's state set to 1.
	 */
	@Test
	public void errandShowsDistanceAndAcceptGoesStraightToDelivering() throws Exception {
		AddOrder order = openOrder("R2001", 2, false);
		assertEquals("配送距离：", text(order, R.id.textView10));
		assertEquals("3.2公里", text(order, R.id.addorder_totalprice));
		assertFalse(shown(order.findViewById(R.id.ll_food_detail)));
		assertEquals("发件人支付", text(order, R.id.addorder_paymode));
		assertEquals("跑腿-待接单", text(order, R.id.addorder_state));
		click(order, R.id.addorder_bt_ok);
		waitForState(order, "跑腿-配送中");
		assertEquals(1, backend.order("R2001").getInt("state"));
	}

	/**
	 * Accepting a group order stores 101 as the order's did and lowers OtherMsgCount from 1 to 0.
	 * A refused accept shows the server's message as a toast and leaves sendstate at 0.
	 */
	@Test
	public void groupAcceptTakesTheOrderAndARefusalShowsTheServersMessage() throws Exception {
		app.OtherMsgCount = 1;
		AddOrder order = openOrder("T1101", 1, true);
		click(order, R.id.addorder_bt_ok);
		waitForState(order, "外卖-取货中");
		assertEquals("101", backend.order("T1101").getString("did"));
		assertEquals(0, app.OtherMsgCount);

		order = openOrder("T1201", 1, false);
		click(order, R.id.addorder_bt_ok);
		waitFor(() -> "订单不存在或不属于您".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, backend.order("T1201").getInt("sendstate"));
	}

	/**
	 * The backend is stopped after login, so loading the detail fails and the screen shows a
	 * toast.
	 */
	@Test
	public void unreachableServerShowsDataOrNetworkError() throws Exception {
		login("zhang", "123456");
		backend.stop();
		open(AddOrder.class, new Intent(app, AddOrder.class).putExtra("orderid", "T1001").putExtra("orderType", 1));
		waitFor(() -> "数据或网络错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Children 0 and 1 of the dialog's view are the profit and remark inputs, in the order
	 * InputDialogActivity adds them.
	 */
	private void sendProfit(AddOrder order, String profit, String remark, String toast) throws Exception {
		click(order, R.id.btn_profit);
		ViewGroup inputs = (ViewGroup) shadowOf(dialog()).getView();
		((EditText) inputs.getChildAt(0)).setText(profit);
		((EditText) inputs.getChildAt(1)).setText(remark);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The profit "12.5" is stored as 12.5 along with the remark. A profit that is not a number,
	 * such as 很多, brings the failure toast.
	 */
	@Test
	public void profitAndRemarkAreSent() throws Exception {
		AddOrder order = openOrder("T1001", 1, false);
		sendProfit(order, "12.5", "准时送达", "提交利润数据成功");
		assertEquals(12.5, backend.order("T1001").getDouble("profit"), 0);
		assertEquals("准时送达", backend.order("T1001").getString("togoremark"));
		sendProfit(order, "很多", "", "提交利润数据失败，请稍后再试");
	}

	/**
	 * Both phone fields start ACTION_CALL with a tel: URI: the customer's number first, then the
	 * shop's.
	 */
	@Test
	public void phoneFieldsCallTheCustomerAndTheShop() throws Exception {
		AddOrder order = openOrder("T1001", 1, false);
		click(order, R.id.addorder_userphone);
		Intent call = shadowOf(order).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13812345678", call.getDataString());
		click(order, R.id.addorder_togotel);
		assertEquals("tel:02163221234", shadowOf(order).getNextStartedActivity().getDataString());
	}

	/**
	 * An address click offers a choice. OK opens SearchOnMap with the shop marker first at
	 * latitude 31.2351 and the customer marker second. Cancel opens a geo: view with six decimals,
	 * so 31.2351 appears as 31.235100.
	 */
	@Test
	public void addressesOpenTheMapWithBothPointsOrTheExternalMap() throws Exception {
		AddOrder order = openOrder("T1001", 1, false);
		click(order, R.id.addorder_address);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent direct = shadowOf(order).getNextStartedActivity();
		SearchOnMap map = open(SearchOnMap.class, direct);
		MapView mapView = (MapView) map.findViewById(R.id.searchonmap_mapview);
		assertEquals(2, mapView.getMarkers().size());
		assertEquals(31.2351, mapView.getMarkers().get(0).latitude, 0);
		assertEquals("商家：上海市黄浦区南京东路299号", mapView.getMarkers().get(0).label);
		assertEquals("客户：上海市黄浦区福州路318号8楼", mapView.getMarkers().get(1).label);
		click(map, R.id.title_bar_back_btn);
		assertTrue(map.isFinishing());

		click(order, R.id.addorder_togoaddress);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent external = shadowOf(order).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertTrue(external.getDataString().startsWith("geo:31.235100,121.480300?q="));
	}
}
