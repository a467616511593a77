/*
 * Drives the services screens under Robolectric against the test server held by the base class. It
 * covers news paging and search, service types ordered by a saved location, a service's points and
 * their detail page, booking a point through order confirmation, and the offline case. Each test
 * launches a screen, waits until a list reaches an expected row count, then clicks, pages or
 * refreshes and checks the intents started and the rows bound. A failure is injected by calling
 * server.failNext for one endpoint just before the request that should fail; the next request to
 * that endpoint is expected to succeed.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.Agriculture.R;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.fragment.ServeListFragment;
import com.lorlavia.fragment.ServeOrderListFragment;
import com.lorlavia.main.MainActivity;
import com.lorlavia.person.PersonCenterActivity;
import com.lorlavia.serves.ServeDelitesActivity;
import com.lorlavia.serves.ServeListActivity;
import com.lorlavia.serves.ServeMessageActivity;
import com.lorlavia.serves.ServeTypeLsitActivity;
import com.lorlavia.shop.MyOrderListActivity;
import com.lorlavia.shop.OrderConfirmActivity;
import com.lorlavia.shop.javabeen.ResultsList;

/** The services tab, service news and its search, services by type, a service and booking it. */
public class ServeTest extends AppTest {

	@Test
	public void servicesTabPagesNewsAndANewsItemOpensItsPage() throws Exception {
		// The "page" extra "3" opens MainActivity on the services tab, whose fragment is then
		// found in the tab container.
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "3"));
		ServeListFragment tab = (ServeListFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container);
		ListView list = (ListView) tab.getView().findViewById(R.id.xlist);
		waitUntil("the first page of news", () -> count(list) == 10);
		// The first page holds ten news; asking for the next page and idling lets its two news
		// arrive, making twelve.
		tab.onLoadMore();
		idleFor(2000);
		waitUntil("the second page of news", () -> count(list) == 12);

		// Below its own pull header and the search header, the first news is at position 2.
		list.performItemClick(null, 2, 0);
		// A click on the first news should start its detail screen with serverNewsId "1".
		Intent started = nextStarted(main);
		assertEquals(KnowleageDetailsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("serverNewsId"));
		KnowleageDetailsActivity page = launch(KnowleageDetailsActivity.class, started);
		// The shadow WebView only records the URL it was given, so the test fetches that same URL
		// itself to check the page text.
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "app/serverNewsDetail.html?"));
		assertTrue(fetch(url).contains("春耕农机作业服务队集结"));
	}

	@Test
	public void searchingServiceNewsNeedsAWordAndListsItsMatches() {
		ServeListActivity search = launch(ServeListActivity.class);
		ListView list = (ListView) search.findViewById(R.id.xlist);
		waitUntil("the unfiltered news", () -> count(list) == 10);
		// Searching with an empty field only shows the prompt toast; the list keeps its ten
		// unfiltered news.
		search.findViewById(R.id.rl_selecttype).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.edit_text)).setText("无人机");
		search.findViewById(R.id.rl_selecttype).performClick();
		// Two titles match; position 2 is the first match past the two headers, so the started
		// screen gets that news's id "11".
		waitUntil("the matches", () -> count(list) == 2);
		assertEquals("[无人机植保服务预约开始, 植保无人机飞手培训]", column(list, "title").toString());
		list.performItemClick(null, 2, 0);
		assertEquals("11", shadowOf(search).getNextStartedActivity().getStringExtra("serverNewsId"));
	}

	@Test
	public void aServiceTypeOpensItsServicesNearestToTheSavedLocationFirst() {
		// Longitude and latitude are saved as strings before the services tab opens, so the type
		// list can order services by distance.
		saveLocation("114.30", "34.80");
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "3"));
		ViewGroup types = (ViewGroup) main.findViewById(R.id.serve);
		// The service types are built as the four children of the serve container; the first has
		// productTypeId "1".
		waitUntil("the service types", () -> types.getChildCount() == 4);
		assertEquals("农机服务", ((TextView) types.getChildAt(0)).getText().toString());
		types.getChildAt(0).performClick();
		Intent started = nextStarted(main);
		assertEquals(ServeTypeLsitActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("productTypeId"));

		ServeTypeLsitActivity services = launch(ServeTypeLsitActivity.class, started);
		assertEquals("农机服务", ((TextView) services.findViewById(R.id.title_txt)).getText().toString());
		ListView list = (ListView) services.findViewById(R.id.list);
		waitUntil("the services of the type", () -> count(list) == 3);
		// Kaifeng's own service first, then the two in Zhengzhou by distance.
		assertEquals("[黄河农机服务队, 城郊农机合作社, 中原农机租赁站]", column(list, "name").toString());
		// Row 0 is bound through the adapter so the phone text and rating read are what the screen
		// shows.
		View row = rows(list).getView(0, null, list);
		assertEquals("联系电话: 0371-60000002", text(row, R.id.phone));
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.score)).getRating(), 0f);
		// Position 1 opens the first row's service (id "2"), so this list has one header before
		// its rows.
		list.performItemClick(null, 1, 0);
		Intent message = shadowOf(services).getNextStartedActivity();
		assertEquals("2", message.getStringExtra("serviceId"));
		assertEquals("黄河农机服务队", message.getStringExtra("serviceName"));
	}

	@Test
	public void aServiceShowsItsContactAndPointsAndAPointOpensItsDetails() {
		// openService launches the screen and waits for the points adapter, so the contact fields
		// and points are filled.
		ServeMessageActivity service = openService("1", "城郊农机合作社");
		assertEquals("联系人: 王师傅", text(service, R.id.contactName));
		assertEquals("联系地址: 郑州市惠济区花园口镇", text(service, R.id.contactAdress));
		assertEquals("联系电话: 0371-60000001", text(service, R.id.contactPhone));
		ListView points = (ListView) service.findViewById(R.id.ListViewForScrollView);
		assertEquals("[小麦机收, 深耕深松]", column(points, "name").toString());
		// Unlike the news lists, the points list has no header: position 0 is the first point.
		View row = points.getAdapter().getView(0, null, points);
		assertEquals("联系电话：13900000011", text(row, R.id.introtuce));
		assertEquals("有12人购买", text(row, R.id.num));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.score)).getRating(), 0f);

		points.performItemClick(null, 0, 0);
		Intent started = nextStarted(service);
		assertEquals(ServeDelitesActivity.class.getName(), started.getComponent().getClassName());
		ServeDelitesActivity details = launch(ServeDelitesActivity.class, started);
		assertEquals("服务点详情", text(details, R.id.title_txt));
		assertEquals("小麦机收", text(details, R.id.name));
		assertEquals("联系人:王师傅", text(details, R.id.contactName));
		assertEquals("联系电话:13900000011", text(details, R.id.phone));
		assertEquals("联系地址:郑州市惠济区花园口镇", text(details, R.id.contactAdress));
	}

	@Test
	public void bookingAServicePointConfirmsItAndTheOrderShowsInServiceOrders() {
		loggedIn();
		ServeMessageActivity service = openService("2", "黄河农机服务队");
		ListView points = (ListView) service.findViewById(R.id.ListViewForScrollView);
		// The book button sits inside the point row, so the row is bound and its button clicked
		// directly rather than through an item click.
		points.getAdapter().getView(0, null, points).findViewById(R.id.askbutton).performClick();
		Intent started = nextStarted(service);
		assertEquals(OrderConfirmActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("serve", started.getStringExtra("from"));
		@SuppressWarnings("unchecked")
		Map<String, Object> item = ((List<Map<String, Object>>) started.getSerializableExtra("infoList")).get(0);
		assertEquals("3", item.get("commodityId"));
		assertEquals("70", item.get("price"));
		assertEquals("1", item.get("num"));

		Context app = RuntimeEnvironment.getApplication();
		// A delivery name, phone and address are saved before the confirm screen opens, so it has
		// an address to submit with the order.
		SharedPreferencesConfig.saveStringConfig(app, "userAdressName", "老张");
		SharedPreferencesConfig.saveStringConfig(app, "userAdressPhone", MOBILE);
		SharedPreferencesConfig.saveStringConfig(app, "userAdress", "开封市龙亭区北郊乡");
		OrderConfirmActivity confirm = launch(OrderConfirmActivity.class, started);
		confirm.findViewById(R.id.ok_buy_btn).performClick();
		waitForToast("下单成功");

		MyOrderListActivity orders = launch(MyOrderListActivity.class, intent(MyOrderListActivity.class).putExtra("from", "serve"));
		// The pager's second page is the service orders tab.
		Fragment tab = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_doctor + ":1");
		ListView list = (ListView) tab.getView().findViewById(R.id.list);
		waitUntil("the service orders", () -> count(list) > 0);
		// Every row is scanned for the booked one by its first good's name, so other service
		// orders on the server don't matter; if none matches, booked stays null and the next line
		// throws.
		ResultsList booked = null;
		for (int i = 0; i < count(list); i++) {
			ResultsList order = (ResultsList) rows(list).getItem(i);
			if (order.orderCommodityList.get(0).commodityName.equals("玉米机收")) {
				booked = order;
			}
		}
		assertEquals("1", booked.orderType);
		// The total is parsed as a double, so "70" and "70.0" both pass.
		assertEquals(70.0, Double.parseDouble(booked.totalPrice), 0);
	}

	@Test
	public void pagingStopsAtTheLastNewsAndRefreshStartsOver() {
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "3"));
		ServeListFragment tab = (ServeListFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container);
		ListView list = (ListView) tab.getView().findViewById(R.id.xlist);
		waitUntil("the first page of news", () -> count(list) == 10);
		// A failed second page hides the spinner, stops the footer and is asked for again.
		server.failNext("news/getServerNewsInfoByPage.html");
		loadMore(list);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.Progress).getVisibility());
		loadMore(list);
		assertEquals(12, count(list));
		// A third page is empty, so the count stays at twelve.
		tab.onLoadMore();
		idleFor(2000);
		settle();
		assertEquals(12, count(list));
		// Refresh starts over at page one. Equal adapter and list counts show the list was told
		// its data changed before the ten rows return.
		tab.onRefresh();
		idleFor(2000);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitUntil("the first page again", () -> count(list) == 10);
		assertEquals("春耕农机作业服务队集结", column(list, "title").get(0));
	}

	@Test
	public void aSearchKeepsItsWordWhilePagingAndAWordWithoutMatchesEmptiesTheList() {
		ServeListActivity search = launch(ServeListActivity.class);
		ListView list = (ListView) search.findViewById(R.id.xlist);
		waitUntil("the unfiltered news", () -> count(list) == 10);
		// Eleven of the twelve titles hold the word: a second page that forgot it would add two.
		((EditText) search.findViewById(R.id.edit_text)).setText("服务");
		search.findViewById(R.id.rl_selecttype).performClick();
		waitUntil("the matches", () -> count(list) == 10);
		// The first loadMore fails and the second asks the same page again; if the search word
		// were dropped, two rows would be added instead of one, giving 12 rather than 11.
		server.failNext("news/getServerNewsInfoByPage.html");
		loadMore(list);
		loadMore(list);
		settle();
		assertEquals(11, count(list));
		assertTrue(column(list, "title").stream().allMatch(title -> title.contains("服务")));

		((EditText) search.findViewById(R.id.edit_text)).setText("高铁");
		search.findViewById(R.id.rl_selecttype).performClick();
		settle();
		assertEquals(0, count(list));
	}

	@Test
	public void withoutALocationServicesKeepTheirOrderAndOtherTypesStayOut() {
		// The screen is opened directly with its type extras and no saved location, so the
		// server's order is kept.
		ServeTypeLsitActivity services = launch(ServeTypeLsitActivity.class, intent(ServeTypeLsitActivity.class)
				.putExtra("productTypeName", "农机服务").putExtra("productTypeId", "1"));
		ListView list = (ListView) services.findViewById(R.id.list);
		waitUntil("the services of the type", () -> count(list) == 3);
		assertEquals("[城郊农机合作社, 黄河农机服务队, 中原农机租赁站]", column(list, "name").toString());
		// A failed later page of services shows the load-failure toast.
		server.failNext("service/getServiceInfoByPage.html");
		loadMore(list);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedFirstPageOfNewsLeavesTheNextPageItsList() {
		// The first page fails before launch; the next onLoadMore asks for page two, whose two
		// news then become the whole list.
		server.failNext("news/getServerNewsInfoByPage.html");
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "3"));
		ServeListFragment tab = (ServeListFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container);
		settle();
		tab.onLoadMore();
		idleFor(2000);
		ListView list = (ListView) tab.getView().findViewById(R.id.xlist);
		waitUntil("the second page of news", () -> count(list) == 2);
	}

	@Test
	public void serviceOrdersSurviveAnErrorReplyAFailedNextPageAndARefresh() {
		loggedIn();
		// The server can't write a NaN price, so it answers the service orders with an error object.
		Map<String, Object> order = server.find("orders", "orders", "orderId", "20240512140008");
		// With NaN stored, the first load of service orders fails. Putting "200" back lets every
		// later load succeed.
		order.put("totalPrice", Double.NaN);
		// The app reaches the orders from the person page, which readies the image loader the rows use.
		launch(PersonCenterActivity.class);
		MyOrderListActivity orders = launch(MyOrderListActivity.class, intent(MyOrderListActivity.class).putExtra("from", "serve"));
		ServeOrderListFragment tab = (ServeOrderListFragment) orders.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager_doctor + ":1");
		ListView list = (ListView) tab.getView().findViewById(R.id.list);
		waitForToast("加载失败");
		order.put("totalPrice", "200");
		tab.onLoadMore();
		idleFor(2000);
		// Page two is empty, but its reply still gives the list an adapter.
		waitUntil("the (empty) second page", () -> rows(list) != null);
		tab.onRefresh();
		idleFor(2000);
		// Refresh reloads page one, which holds three service orders.
		waitUntil("the service orders", () -> count(list) == 3);

		// A failed next page followed by a refresh must still leave the adapter and list counts
		// equal and end at three orders.
		server.failNext("orderApi/getOrderInfoByPage.html");
		loadMore(list);
		tab.onRefresh();
		idleFor(2000);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitUntil("the service orders again", () -> count(list) == 3);
	}

	@Test
	public void aServiceWithoutDetailsHidesThemAndOfflineItSaysSo() throws Exception {
		ServeMessageActivity plain = openService("3", "中原农机租赁站");
		// Service 3 has no details, so its web view is hidden. The two direct fetches show the
		// server answers state "0" for a known service and "1" for an unknown id.
		assertEquals(View.GONE, plain.findViewById(R.id.webview).getVisibility());
		assertEquals("[拖拉机租赁]", column((ListView) plain.findViewById(R.id.ListViewForScrollView), "name").toString());
		assertEquals("0", new JSONObject(fetch(server.url() + "service/selectServiceInfoById.html?serviceId=1")).getString("state"));
		assertEquals("1", new JSONObject(fetch(server.url() + "service/selectServiceInfoById.html?serviceId=99")).getString("state"));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the no-network toast and its points list stays
		// empty.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ServeMessageActivity offline = launch(ServeMessageActivity.class, intent(ServeMessageActivity.class)
				.putExtra("serviceId", "1").putExtra("serviceName", "城郊农机合作社"));
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) offline.findViewById(R.id.ListViewForScrollView)).getCount());
	}

	/**
	 * Launches a service screen, checks its title is the service name and waits until the points
	 * list has an adapter.
	 */
	private ServeMessageActivity openService(String serviceId, String serviceName) {
		ServeMessageActivity service = launch(ServeMessageActivity.class, intent(ServeMessageActivity.class)
				.putExtra("serviceId", serviceId).putExtra("serviceName", serviceName));
		assertEquals(serviceName, text(service, R.id.title_txt));
		ListView points = (ListView) service.findViewById(R.id.ListViewForScrollView);
		waitUntil("the service points", () -> points.getAdapter() != null);
		return service;
	}

	/**
	 * Saves both coordinates as strings under the "longitude" and "latitude" keys.
	 */
	private void saveLocation(String longitude, String latitude) {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesConfig.saveStringConfig(app, "longitude", longitude);
		SharedPreferencesConfig.saveStringConfig(app, "latitude", latitude);
	}

	/** Pulls up past the list's end, as the user does, and waits until its footer stops loading. */
	@Override
	protected void loadMore(ListView list) {
		super.loadMore(list);
		// The footer is the adapter's last item. Binding it gives a view whose hint text is polled
		// until it shows the idle hint string again.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		String idle = list.getContext().getString(R.string.xlistview_footer_hint_normal);
		waitUntil("the footer to stop", () -> idle.equals(text(footer, R.id.xlistview_footer_hint_textview)));
	}

	/** Lets a reply that changes nothing arrive. */
	private void settle() {
		// Waits one second of wall-clock time, since a reply that changes nothing leaves nothing
		// to wait for.
		long end = System.currentTimeMillis() + 1000;
		waitUntil("a second", () -> System.currentTimeMillis() > end);
	}

	private static int count(ListView list) {
		// A list that never got an adapter counts as empty.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static String fetch(String url) throws Exception {
		// The stream is closed by try-with-resources, and the bytes are decoded as UTF-8 because
		// the pages hold Chinese text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
