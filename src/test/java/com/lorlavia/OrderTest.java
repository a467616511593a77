/*
 * Drives the shop and service order screens end to end under Robolectric, against the test server
 * from AppTest: the address book, the order confirmation opened from the cart or a booking, the
 * paged my-orders lists, paying, cancelling and rating. Each test logs in and launches an activity
 * or follows the intent another activity just started. It then taps views, waits for toasts or row
 * counts, and checks the rows the server stored in its orders tables. The cart is seeded straight
 * into the app's SQLite table through DatabaseHelper. Activity results are handed back by hand
 * with returnTo, since Robolectric does not deliver them itself.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.belvirix.Agriculture.R;
import com.lorlavia.adapter.OrderPagerAdapter;
import com.lorlavia.person.PersonCenterActivity;
import com.lorlavia.serves.ServePingJiaActivity;
import com.lorlavia.shop.BuyCarMessageActivity;
import com.lorlavia.shop.MyOrderList2Activity;
import com.lorlavia.shop.MyOrderListActivity;
import com.lorlavia.shop.OrderConfirmActivity;
import com.lorlavia.shop.adress.AddAdressActivity;
import com.lorlavia.shop.adress.AdressManageActivity;
import com.lorlavia.shop.adress.CitySelect1Activity;
import com.lorlavia.shop.adress.UpdateAdressActivity;
import com.lorlavia.shop.javabeen.ResultsList;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.lorlavia.xlistview.XListView;

/** The address book, confirming orders, my orders, pay, cancel and rate. */
public class OrderTest extends AppTest {

	/**
	 * Seeded order ids that the tests look up on the server; UNPAID_GOODS is also the template
	 * that laterOrders and the foreign-order test copy.
	 */
	private static final String UNPAID_GOODS = "20240520093001";
	private static final String UNPAID_SERVICE = "20240519110006";
	/**
	 * Endpoint path given to server.failNext so that the next my-orders page request fails.
	 */
	private static final String MY_ORDERS = "orderApi/getOrderInfoByPage.html";

	@Test
	public void addressBookAddsEditsSetsTheDefaultAndDeletes() {
		loggedIn();
		ActivityController<AdressManageActivity> book = Robolectric.buildActivity(AdressManageActivity.class).setup();
		ListView list = book.get().findViewById(R.id.list);
		// The book starts with the one seeded address, so the new address lands at row 1.
		waitForRows(list, 1);
		book.get().findViewById(R.id.addNewAdress).performClick();
		AddAdressActivity add = launch(AddAdressActivity.class, nextStarted(book.get()));
		// Save is tapped after each field is filled, so each toast checks that validation stops at
		// the first missing or bad field, in the order receiver, phone, phone length, region,
		// street.
		click(add, R.id.btn_save, "收货人不能为空");
		type(add, R.id.et_shouhuoren, "李四");
		click(add, R.id.btn_save, "手机号码不能为空");
		// A seven-digit number is refused; the eleven-digit one typed next passes.
		type(add, R.id.et_Mobile, "1390000");
		click(add, R.id.btn_save, "请确认手机号码");
		type(add, R.id.et_Mobile, "13900000000");
		click(add, R.id.btn_save, "地区不能为空");
		add.findViewById(R.id.tv_city1).performClick();
		Intent pick = nextStarted(add);
		CitySelect1Activity picker = launch(CitySelect1Activity.class, pick);
		ListView regions = picker.findViewById(R.id.lv_city);
		// Picks province, city and district in turn by scanning the adapter for the exact name;
		// each name must be in the list shown at that step, as the scan has no upper bound.
		for (String name : new String[] { "河南省", "郑州市", "金水区" }) {
			int at = 0;
			while (!name.equals(regions.getAdapter().getItem(at))) {
				at++;
			}
			regions.performItemClick(null, at, at);
		}
		// The picker must have finished with its choice; the three picks come back joined into one
		// region string.
		returnTo(add, pick, picker);
		assertEquals("河南省郑州市金水区", text(add, R.id.tv_city1));
		click(add, R.id.btn_save, "街道信息不能为空");
		type(add, R.id.et_xiangxidizhi, "农业路1号");
		click(add, R.id.btn_save, "新增地址成功");
		assertTrue(add.isFinishing());

		// Pausing and resuming is how the test gets the book to show the newly added address.
		book.pause().resume();
		waitForRows(list, 2);
		assertEquals("河南省郑州市金水区农业路1号", text(row(list, 1), R.id.textAdress));
		row(list, 1).findViewById(R.id.lineBianji).performClick();
		UpdateAdressActivity edit = launch(UpdateAdressActivity.class, nextStarted(book.get()));
		assertEquals("农业路1号", text(edit, R.id.et_xiangxidizhi));
		type(edit, R.id.et_shouhuoren, "李小四");
		click(edit, R.id.btn_save, "修改地址成功");
		book.pause().resume();
		// Waits on the row text rather than the row count, since an edit leaves the count at 2.
		waitUntil("the edited address", () -> text(row(list, 1), R.id.name).equals("李小四"));

		// Making the new address default and then deleting the old one at row 0 through the
		// confirm dialog leaves exactly one address.
		row(list, 1).findViewById(R.id.text_default).performClick();
		waitForToast("修改默认地址成功");
		row(list, 0).findViewById(R.id.linedelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_alertdialog_confirm).performClick();
		waitForToast("删除地址成功");
		assertEquals(1, rows(list).getCount());
		List<Map<String, Object>> saved = server.table("orders", "addresses");
		assertEquals(1, saved.size());
		assertEquals("李小四", saved.get(0).get("receivingUserName"));
		assertEquals("13900000000", saved.get(0).get("phone"));
		// The server stores region and street joined by the ￥ sign, while the list shows them run
		// together.
		assertEquals("河南省郑州市金水区￥农业路1号", saved.get(0).get("receivingAddress"));
		assertEquals("1", saved.get(0).get("isDefault"));
	}

	@Test
	public void confirmingFromTheCartNeedsAnAddressThenOrdersAndEmptiesTheCart() {
		loggedIn();
		// Two cart lines: commodity 102 at 12 × 2 and commodity 104 at 135 × 1.
		cart("102", "12", "2");
		cart("104", "135", "1");
		BuyCarMessageActivity car = launch(BuyCarMessageActivity.class);
		ListView goods = car.findViewById(R.id.list);
		// Only row 0 is selected, so the total is 12 × 2 = 24 and only 102 leaves the cart.
		goods.performItemClick(row(goods, 0), 0, 0);
		car.findViewById(R.id.ll_jiesuan).performClick();
		OrderConfirmActivity confirm = launch(OrderConfirmActivity.class, nextStarted(car));
		assertEquals("合计:24.0", text(confirm, R.id.price_tv));
		// No address has been chosen yet, so ordering is refused.
		click(confirm, R.id.ok_buy_btn, "地址信息不完整");

		confirm.findViewById(R.id.lineAdress).performClick();
		Intent pick = nextStarted(confirm);
		AdressManageActivity book = launch(AdressManageActivity.class, pick);
		ListView list = book.findViewById(R.id.list);
		waitForRows(list, 1);
		list.performItemClick(row(list, 0), 0, 0);
		// The seeded address picked in the book fills the receiver and address fields.
		returnTo(confirm, pick, book);
		assertEquals("老张", text(confirm, R.id.user_name));
		assertEquals("河南省郑州市金水区花园路88号", text(confirm, R.id.user_address));

		click(confirm, R.id.ok_buy_btn, "下单成功");
		assertEquals(MyOrderList2Activity.class.getName(), nextStarted(confirm).getComponent().getClassName());
		Map<String, Object> order = newest();
		assertEquals("0", order.get("orderType"));
		assertEquals("1", order.get("stateId"));
		assertEquals("24", order.get("totalPrice"));
		assertEquals("河南省郑州市金水区花园路88号", order.get("receivingAddress"));
		// Only the ordered line is removed from the cart table; 104 stays.
		assertEquals(Arrays.asList("104"), cartIds());
	}

	@Test
	public void myOrdersListGoodsAndServicesWithTheirStatesPaged() {
		loggedIn();
		// Nine newer unpaid goods orders, 3001 to 3009, put the seeded orders behind them, newest
		// first.
		laterOrders(9);
		MyOrderListActivity orders = myOrders();
		ViewPager pager = orders.findViewById(R.id.viewpager_doctor);
		ListView goods = orderList(pager, 0);
		// A page holds ten rows: 3009 down to 3001, then UNPAID_GOODS at row 9.
		waitForRows(goods, 10);
		assertEquals("订单号:3009", text(row(goods, 0), R.id.order_sn));
		// A failed load-more stops the footer and asks for the same page again next time.
		server.failNext(MY_ORDERS);
		goods.findViewById(R.id.xlistview_footer_content).performClick();
		idleFor(2000);
		waitUntil("the footer to stop", () -> goods.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
		((XListView.IXListViewListener) fragment(pager, 0)).onLoadMore();
		idleFor(2000);
		waitForRows(goods, 13);
		View seeded = row(goods, 9);
		assertEquals("订单号:" + UNPAID_GOODS, text(seeded, R.id.order_sn));
		assertEquals("待付款", text(seeded, R.id.order_status));
		assertEquals("联系人:老张(13800000000)", text(seeded, R.id.address));
		assertEquals("总计： ￥42.5", text(seeded, R.id.allMoney));
		LinearLayout lines = seeded.findViewById(R.id.child_linear);
		// The seeded unpaid order has two goods lines, one child view each.
		assertEquals(2, lines.getChildCount());
		assertEquals("吡虫啉可湿性粉剂", text(lines.getChildAt(0), R.id.name));
		assertEquals("￥12.0/袋", text(lines.getChildAt(0), R.id.money));
		assertEquals("2件", text(lines.getChildAt(0), R.id.count1));
		assertEquals("已收货", text(row(goods, 12), R.id.order_status));
		// A refresh empties the rows and tells the list, even while the new page is missing.
		int[] told = notices(goods);
		server.failNext(MY_ORDERS);
		((XListView.IXListViewListener) fragment(pager, 0)).onRefresh();
		idleFor(2000);
		assertEquals(1, told[0]);

		// Tapping the service tab moves the pager to tab 1, whose fragment lists service orders in
		// a separate list.
		orders.findViewById(R.id.serveorder).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView services = orderList(pager, 1);
		waitForRows(services, 3);
		View booked = row(services, 0);
		assertEquals("订单号:" + UNPAID_SERVICE, text(booked, R.id.order_sn));
		assertEquals("小麦机收", text(((LinearLayout) booked.findViewById(R.id.child_linear)).getChildAt(0), R.id.name));
		assertEquals("总计： ￥600", text(booked, R.id.allMoney));
	}

	@Test
	public void payingAnUnpaidOrderFailsUnlessTheBillingServiceSaysPaid() {
		loggedIn();
		MyOrderList2Activity orders = launch(MyOrderList2Activity.class);
		ListView list = orders.findViewById(R.id.list);
		waitForRows(list, 4);
		View unpaid = row(list, 0);
		// Without a paid answer from the billing service, the first tap toasts failure.
		unpaid.findViewById(R.id.indent_buy).performClick();
		waitForToast("支付失败");
		PayTask.answerPaidOnce();
		unpaid.findViewById(R.id.indent_buy).performClick();
		// The toast begins with the result string and goes on, so startsWith is used rather than
		// equals.
		waitUntil("the paid path", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("检查结果为：resultStatus={9000}"));
	}

	@Test
	public void cancellingAnUnpaidOrderClosesIt() {
		loggedIn();
		MyOrderListActivity orders = myOrders();
		orders.findViewById(R.id.serveorder).performClick();
		ViewPager pager = orders.findViewById(R.id.viewpager_doctor);
		ListView services = orderList(pager, 1);
		waitForRows(services, 3);
		// Keeps the order object itself, because the row view is about to be rebound to another
		// order.
		ResultsList unpaid = (ResultsList) rows(services).getItem(0);
		View bound = row(services, 0);
		bound.findViewById(R.id.indent_zt).performClick();
		// Scrolled before the reply: the row's view now shows the next order.
		rows(services).getView(1, bound, services);
		// The reply must change the tapped order to state 5 and leave order 1 at state 2, not the
		// order that the reused view now shows.
		waitUntil("the cancel", () -> unpaid.stateId == 5);
		assertEquals(2, ((ResultsList) rows(services).getItem(1)).stateId);
		View closed = row(services, 0);
		assertEquals("已关闭", text(closed, R.id.order_status));
		// A closed order no longer offers payment.
		assertEquals(View.GONE, closed.findViewById(R.id.indent_buy).getVisibility());
		assertEquals("5", order(UNPAID_SERVICE).get("stateId"));
		((XListView.IXListViewListener) fragment(pager, 1)).onRefresh();
		idleFor(2000);
		waitForRows(services, 2);
		assertFalse(("" + ((ResultsList) rows(services).getItem(0)).orderId).equals(UNPAID_SERVICE));
	}

	@Test
	public void ratingAReceivedOrderNeedsAComment() {
		loggedIn();
		MyOrderListActivity orders = myOrders();
		orders.findViewById(R.id.serveorder).performClick();
		ListView services = orderList((ViewPager) orders.findViewById(R.id.viewpager_doctor), 1);
		waitForRows(services, 3);
		// Row 2 is the service order that shows the rate button.
		row(services, 2).findViewById(R.id.indet_pingjia).performClick();
		ServePingJiaActivity rate = launch(ServePingJiaActivity.class, nextStarted(orders));
		// An empty comment is refused before anything is sent.
		click(rate, R.id.btnSubmirt, "请输入评价内容");
		((RatingBar) rate.findViewById(R.id.score)).setRating(4);
		type(rate, R.id.edit_connect, "飞防及时，效果好");
		rate.findViewById(R.id.btnSubmirt).performClick();
		// The screen finishes once the rating is stored, so the rows read below exist when the
		// wait ends.
		waitUntil("the rating to be stored", rate::isFinishing);
		Map<String, Object> rating = server.table("orders", "evaluations").get(0);
		assertEquals("5", rating.get("serviceComId"));
		assertEquals("4", rating.get("score"));
		assertEquals("1", rating.get("regUserId"));
		assertEquals("飞防及时，效果好", rating.get("content"));
	}

	@Test
	public void aUserHasOneDefaultAddressWhichAnEditKeeps() {
		loggedIn();
		AddAdressActivity add = launch(AddAdressActivity.class);
		type(add, R.id.et_shouhuoren, "老张");
		type(add, R.id.et_Mobile, "13800000000");
		((TextView) add.findViewById(R.id.tv_city1)).setText("北京市北京市海淀区");
		type(add, R.id.et_xiangxidizhi, "中关村大街1号");
		((ToggleButton) add.findViewById(R.id.togglebutton)).setChecked(true);
		click(add, R.id.btn_save, "新增地址成功");
		List<Map<String, Object>> saved = server.table("orders", "addresses");
		// The seeded address loses its default flag when the new one takes it.
		assertEquals("0", saved.get(0).get("isDefault"));
		Map<String, Object> added = saved.get(1);
		assertEquals("1", added.get("isDefault"));

		// Opens the edit screen on the added address by its id, with no address book in between.
		HashMap<String, Object> shown = new HashMap<>();
		shown.put("name", "老张");
		shown.put("phone", "13800000000");
		shown.put("adress", added.get("receivingAddress"));
		shown.put("addressId", added.get("addressId"));
		Intent editing = intent(UpdateAdressActivity.class).putExtra("list", shown);
		UpdateAdressActivity edit = launch(UpdateAdressActivity.class, editing);
		type(edit, R.id.et_xiangxidizhi, "中关村大街2号");
		click(edit, R.id.btn_save, "修改地址成功");
		// added is the stored map itself, so these asserts read the server's row after the edit:
		// the street has changed and the default flag stays.
		assertEquals("北京市北京市海淀区￥中关村大街2号", added.get("receivingAddress"));
		assertEquals("1", added.get("isDefault"));

		// With the row gone, saving the same edit is refused.
		saved.remove(added);
		click(launch(UpdateAdressActivity.class, editing), R.id.btn_save, "地址不存在");
	}

	@Test
	public void theServerPricesOrdersAndAServiceOrderShowsAmongServiceOrders() {
		loggedIn();
		// The cart line claims a price of 1, but the stored total is 24, the server's price of 12
		// times the 2 ordered.
		OrderConfirmActivity stale = confirm("buyCar", "102", "1");
		click(stale, R.id.ok_buy_btn, "下单成功");
		assertEquals("24", newest().get("totalPrice"));

		int count = server.table("orders", "orders").size();
		// An unknown commodity is refused, the button stays tappable for a retry, and no order row
		// is added.
		OrderConfirmActivity unknown = confirm("buyCar", "999", "5");
		click(unknown, R.id.ok_buy_btn, "商品不存在");
		assertTrue(unknown.findViewById(R.id.ok_buy_btn).isClickable());
		assertEquals(count, server.table("orders", "orders").size());

		// A service booking at 60 × 2 is stored as order type 1 with a total of 120.
		OrderConfirmActivity service = confirm("serve", "1", "60");
		click(service, R.id.ok_buy_btn, "下单成功");
		Map<String, Object> booked = newest();
		assertEquals("1", booked.get("orderType"));
		assertEquals("120", booked.get("totalPrice"));
		// Ordering opens the order list, where the new booking is the newest and shows first.
		MyOrderList2Activity orders = launch(MyOrderList2Activity.class, nextStarted(service));
		ListView list = orders.findViewById(R.id.list);
		waitForRows(list, 4);
		assertEquals("订单号:" + booked.get("orderId"), text(row(list, 0), R.id.order_sn));
	}

	@Test
	public void onlyTheUsersOwnUnpaidOrdersCanBeCancelledOrPaidAndAReceivedGoodIsRated() {
		loggedIn();
		// A copy of the seeded unpaid order, owned by user 2 and newer than all others.
		Map<String, Object> others = new LinkedHashMap<>(order(UNPAID_GOODS));
		others.put("orderId", "4001");
		others.put("regUserId", "2");
		others.put("starttime", "2024/06/01 08:00:00");
		server.table("orders", "orders").add(others);
		MyOrderList2Activity orders = launch(MyOrderList2Activity.class);
		ListView list = orders.findViewById(R.id.list);
		// Still four rows with the seeded order first, so the other user's order is not listed.
		waitForRows(list, 4);
		assertEquals("订单号:" + UNPAID_GOODS, text(row(list, 0), R.id.order_sn));

		// The server now holds the order as state 2 while the list still shows it unpaid, so it is
		// the server's own check that refuses both the cancel and the pay.
		order(UNPAID_GOODS).put("stateId", "2");
		row(list, 0).findViewById(R.id.indent_zt).performClick();
		waitForToast("只能取消未付款的订单");
		// The refused cancel leaves the shown state at 1.
		assertEquals(1, ((ResultsList) rows(list).getItem(0)).stateId);
		row(list, 0).findViewById(R.id.indent_buy).performClick();
		waitForToast("该订单无需付款");

		// Row 3 is a received goods order; its rating is stored with serviceComId 111.
		row(list, 3).findViewById(R.id.indet_pingjia).performClick();
		ServePingJiaActivity rate = launch(ServePingJiaActivity.class, nextStarted(orders));
		type(rate, R.id.edit_connect, "好用");
		rate.findViewById(R.id.btnSubmirt).performClick();
		waitUntil("the rating to be stored", rate::isFinishing);
		assertEquals("111", server.table("orders", "evaluations").get(0).get("serviceComId"));
	}

	@Test
	public void theOrderScreenLoadsOnAfterAFailedPageAndRefreshes() {
		loggedIn();
		// Seven added orders plus the four seeded ones make 11: a page of ten and a second page of
		// one.
		laterOrders(7);
		server.failNext(MY_ORDERS);
		MyOrderList2Activity orders = launch(MyOrderList2Activity.class);
		ListView list = orders.findViewById(R.id.list);
		waitForToast("加载失败");
		// With the first page missing, the next page builds the list and stops the footer.
		View more = list.findViewById(R.id.xlistview_footer_content);
		View spinner = list.findViewById(R.id.xlistview_footer_progressbar);
		more.performClick();
		idleFor(2000);
		waitForRows(list, 1);
		assertEquals(View.GONE, spinner.getVisibility());

		// A refresh empties the rows and tells the list, even while the new page is missing.
		int[] told = notices(list);
		server.failNext(MY_ORDERS);
		orders.onRefresh();
		idleFor(2000);
		assertEquals(1, told[0]);
		orders.onRefresh();
		idleFor(2000);
		// The second refresh succeeds and starts again from page one, ten rows.
		waitForRows(list, 10);

		// A failed load-more stops the footer and asks for the same page again next time.
		server.failNext(MY_ORDERS);
		more.performClick();
		idleFor(2000);
		waitUntil("the footer to stop", () -> spinner.getVisibility() == View.GONE);
		more.performClick();
		idleFor(2000);
		// The retried load-more fetches page two, which adds the eleventh row.
		waitForRows(list, 11);
	}

	/** n unpaid goods orders of the user, newer than the seeded ones. */
	private void laterOrders(int n) {
		// Ids are "300" plus i and the day is "0" plus i, so n must stay at 9 or less to keep both
		// in this form.
		for (int i = 1; i <= n; i++) {
			Map<String, Object> later = new LinkedHashMap<>(order(UNPAID_GOODS));
			later.put("orderId", "300" + i);
			later.put("starttime", "2024/06/0" + i + " 08:00:00");
			// Each copy is appended to the server's list, so callers add them before any activity
			// loads.
			server.table("orders", "orders").add(later);
		}
	}

	/** Counts the notices of change that the list's adapter sends. */
	private static int[] notices(ListView list) {
		// A one-element array, so the anonymous observer can raise a count that the caller reads
		// later.
		int[] count = { 0 };
		rows(list).registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				count[0]++;
			}
		});
		return count;
	}

	/** My orders, as the person page opens them. */
	private MyOrderListActivity myOrders() {
		PersonCenterActivity person = launch(PersonCenterActivity.class);
		person.findViewById(R.id.myOrder).performClick();
		// Follows the intent the person page actually starts, so its extras reach the list.
		return launch(MyOrderListActivity.class, nextStarted(person));
	}

	/** The order screen as the cart or a service's booking opens it, with the address filled in. */
	private OrderConfirmActivity confirm(String from, String id, String price) {
		// One line of two units at the given price; from is "buyCar" for a cart order or "serve"
		// for a service booking.
		Map<String, Object> line = new HashMap<>();
		line.put("commodityId", id);
		line.put("commodityName", "货品" + id);
		line.put("price", price);
		line.put("num", "2");
		line.put("proName", "袋");
		ArrayList<Map<String, Object>> infoList = new ArrayList<>();
		infoList.add(line);
		// The address fields are filled on the views directly, skipping the address book.
		OrderConfirmActivity confirm = launch(OrderConfirmActivity.class,
				intent(OrderConfirmActivity.class).putExtra("infoList", (Serializable) infoList).putExtra("from", from));
		((TextView) confirm.findViewById(R.id.user_name)).setText("老张");
		((TextView) confirm.findViewById(R.id.user_phone)).setText("13800000000");
		((TextView) confirm.findViewById(R.id.user_address)).setText("河南省郑州市金水区花园路88号");
		return confirm;
	}

	private void click(Activity activity, int id, String toast) {
		activity.findViewById(id).performClick();
		waitForToast(toast);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view with no view to reuse, so it reflects the adapter's data at the
		// time of the call.
		return rows(list).getView(position, null, list);
	}

	private void waitForRows(ListView list, int count) {
		// The adapter can be unset before the first load, hence the null check.
		waitUntil(count + " rows", () -> list.getAdapter() != null && rows(list).getCount() == count);
	}

	private static android.support.v4.app.Fragment fragment(ViewPager pager, int tab) {
		return ((OrderPagerAdapter) pager.getAdapter()).getItem(tab);
	}

	private static ListView orderList(ViewPager pager, int tab) {
		return (ListView) fragment(pager, tab).getView().findViewById(R.id.list);
	}

	/** Hands the caller what the started activity returned. */
	private static void returnTo(Activity caller, Intent started, Activity called) {
		// The called activity must have finished, or its result may not be final.
		assertTrue(called.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	private Map<String, Object> order(String id) {
		return server.find("orders", "orders", "orderId", id);
	}

	private Map<String, Object> newest() {
		List<Map<String, Object>> orders = server.table("orders", "orders");
		// The last appended row is the newest order.
		return orders.get(orders.size() - 1);
	}

	private static void cart(String id, String price, String num) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Bound parameters keep the values out of the SQL text.
		db.execSQL("insert into agricultureCar(imgFull,commodityId,commodityName,marketPrice,price,details,num,properyname)"
				+ " values(?,?,?,?,?,?,?,?)", new Object[] { "", id, "货品" + id, price, price, "", num, "袋" });
		db.close();
	}

	private static List<String> cartIds() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor rows = db.rawQuery("select commodityId from agricultureCar", null);
		List<String> ids = new ArrayList<>();
		while (rows.moveToNext()) {
			ids.add(rows.getString(0));
		}
		rows.close();
		db.close();
		return ids;
	}
}
