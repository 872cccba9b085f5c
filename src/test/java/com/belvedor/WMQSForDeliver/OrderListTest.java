/*
 * Exercises MainActivity, OrderList and GroubOrderList against the backend: counters on the main
 * buttons, row labels and colours, refresh after an order is handed over, the state filter
 * buttons, the paging footer, opening an order, new-order notifications and reconnecting after the
 * backend goes down. The helpers read the list's adapter, whose last item is the more-orders
 * footer, so row positions and counts exclude it. Backend.handOver changes an order's owner and
 * pushes notices to online deliverers, which is how the tests create new orders.
 */
package com.belvedor.WMQSForDeliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class OrderListTest extends Harness {

	private static ListAdapter rows(Activity list) {
		return ((ListView) list.findViewById(R.id.order_listview)).getAdapter();
	}

	/** Rows shown, without the more-orders footer. */
	private static int count(Activity list) {
		// This assumes the footer is always the last adapter item, so an empty list counts 0.
		return rows(list).getCount() - 1;
	}

	private static View footer(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.order_listview);
		// Position count(list) is the last adapter item, the footer.
		return view.getAdapter().getView(count(list), null, view);
	}

	private static View row(Activity list, int position) {
		// A null convertView makes the adapter build a fresh row, so its texts and colours reflect
		// the current data.
		return rows(list).getView(position, null, (ListView) list.findViewById(R.id.order_listview));
	}

	private static String label(View row) {
		return ((TextView) row.findViewById(R.id.orderitem_state)).getText().toString();
	}

	private static int color(View row) {
		// The cast assumes the row background is a plain ColorDrawable; the tests compare it with
		// Color.RED and Color.WHITE.
		return ((ColorDrawable) row.findViewById(R.id.linearLayout10).getBackground()).getColor();
	}

	private <T extends Activity> T openList(Class<T> screen, boolean group) throws Exception {
		Intent intent = new Intent(app, screen).putExtra("isGroup", group);
		final T list = open(screen, intent);
		// The loading panel hides once the first page is shown, so later counts are read only
		// after that.
		waitFor(() -> !shown(list.findViewById(R.id.orderlist_loadingdata_ll)));
		return list;
	}

	@Test
	public void mainShowsTheCountsAndOpensEachScreen() {
		// The counters are set before the activity opens so its button labels show them, for
		// example 2 as "我的订单(2)".
		app.OrderCount = 2;
		app.OtherMsgCount = 1;
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		assertTrue(app.mainRun);
		assertEquals("我的订单(2)", text(main, R.id.main_myorder_btn));
		assertEquals("群组订单(1)", text(main, R.id.main_grouporder_btn));
		click(main, R.id.main_myorder_btn);
		assertEquals(OrderList.class.getName(), next(main));
		click(main, R.id.main_grouporder_btn);
		// The intent is read directly because its isGroup extra must be checked too, and next
		// reports only the class name.
		Intent group = shadowOf(main).getNextStartedActivity();
		assertEquals(GroubOrderList.class.getName(), group.getComponent().getClassName());
		assertTrue(group.getBooleanExtra("isGroup", false));
		click(main, R.id.main_systemset_btn);
		assertEquals(SystemSet.class.getName(), next(main));
	}

	@Test
	public void myOrdersShowLabelsRefreshFilterPageAndOpen() throws Exception {
		login("zhang", "123456");
		final OrderList list = openList(OrderList.class, false);
		// The six rows are the orders the backend's data assigns to deliverer 101.
		assertEquals(6, count(list));
		assertEquals("外卖-未配送", label(row(list, 0)));
		assertEquals(Color.RED, color(row(list, 0)));
		assertEquals("跑腿-待接单", label(row(list, 5)));
		assertFalse(shown(footer(list)));

		app.webSocketServer.LogoOut();
		// handOver gives T1301 to deliverer 101; with LogoOut called first, the seventh row is
		// expected from the refresh click.
		backend.handOver("T1301", "101", "");
		click(list, R.id.orderlist_btn_refresh);
		waitFor(() -> count(list) == 7);

		click(list, R.id.rb_re);
		waitFor(() -> count(list) == 2);
		assertEquals("外卖-取货中", label(row(list, 0)));
		assertEquals(Color.WHITE, color(row(list, 0)));
		assertEquals("跑腿-已调度", label(row(list, 1)));
		assertEquals(Color.RED, color(row(list, 1)));

		// The all filter yields more than one page: the first shows 8 rows and the footer, and
		// clicking the footer appends 3 more for 11.
		click(list, R.id.rb_al);
		waitFor(() -> shown(footer(list)));
		assertEquals(8, count(list));
		footer(list).performClick();
		waitFor(() -> !shown(footer(list)));
		assertEquals(11, count(list));
		assertEquals("跑腿-配送完成", label(row(list, 9)));

		ListView view = (ListView) list.findViewById(R.id.order_listview);
		// The detail intent carries the row's order id and its type; 2 is the value the backend
		// uses for errand orders.
		view.performItemClick(row(list, 9), 9, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("R2003", detail.getStringExtra("orderid"));
		assertEquals(2, detail.getIntExtra("orderType", 0));
		// An array is used so the anonymous observer can record the adapter count seen when the
		// filter change notifies it.
		final int[] told = new int[1];
		rows(list).registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0] = rows(list).getCount();
			}
		});
		click(list, R.id.rb_re);
		waitFor(() -> count(list) == 2);
		// The notified count must equal the final one, so the adapter notifies after the new rows
		// are in place.
		assertEquals(rows(list).getCount(), told[0]);
		click(list, R.id.title_bar_back_btn);
		assertEquals(MainActivity.class.getName(), next(list));
		assertTrue(list.isFinishing());
	}

	@Test
	public void groupOrdersAreTheGroupsUntakenOnes() throws Exception {
		login("zhang", "123456");
		GroubOrderList list = openList(GroubOrderList.class, true);
		assertEquals("群组订单列表", text(list, R.id.textView1));
		assertEquals(2, count(list));
		assertEquals("外卖-未配送", label(row(list, 0)));
		assertEquals("跑腿-待接单", label(row(list, 1)));
		// A page reply is fed in directly: page 1 of a total of 2 with no rows, so more pages
		// remain and the footer must show.
		list.action(260, "{\"page\":\"1\",\"total\":\"2\",\"orderlist\":[]}", 0);
		idle();
		assertTrue(shown(footer(list)));
	}

	@Test
	public void newOrderRaisesTheCountAndNotifiesUnlessTheListIsInFront() throws Exception {
		login("zhang", "123456");
		open(MainActivity.class, new Intent(app, MainActivity.class));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notices = shadowOf(manager);
		// An empty did with gid 7 makes T1301 a group order; the backend pushes it to online
		// deliverers of group 7, which includes zhang.
		backend.handOver("T1301", "", "7");
		waitFor(() -> notices.getNotification(2) != null);
		assertEquals(1, app.OtherMsgCount);
		assertEquals(OrderList.class.getName(),
				shadowOf(notices.getNotification(2).contentIntent).getSavedIntent().getComponent().getClassName());

		// Clears the earlier notice so the later null check can only pass if no new notification
		// is raised.
		manager.cancelAll();
		final OrderList list = openList(OrderList.class, false);
		// T1201 goes straight to 101 while OrderList is in front: the list grows and OrderCount
		// rises, but no notification is raised.
		backend.handOver("T1201", "101", "");
		waitFor(() -> count(list) == 7);
		assertEquals(1, app.OrderCount);
		assertNull(notices.getNotification(2));
	}

	@Test
	public void lostConnectionShowsNoticeAndTheNextServiceStartLogsInAgain() throws Exception {
		login("zhang", "123456");
		final OrderList list = openList(OrderList.class, false);
		backend.stop();
		waitFor(() -> shown(list.findViewById(R.id.tv_error)));
		assertEquals("没有网络连接！网络暂时不可用", text(list, R.id.tv_error));

		// startBackend binds a new port and rewrites HJAppConfig, so the restarted service reaches
		// the new backend.
		backend = com.belvedor.host.Start.startBackend();
		// onStartCommand is called by hand, standing in for a service restart; the wait passes
		// once it has logged in again.
		app.webSocketServer.onStartCommand(new Intent(app, OrderNoticeService.class), 0, 1);
		waitFor(() -> app.webSocketServer.GetLoginState());
	}
}
