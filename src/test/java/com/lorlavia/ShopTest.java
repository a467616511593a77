/*
 * Drives the shop screens under Robolectric against the test server: the shop tab and farm-shop
 * screen, goods by type, search, a good's detail and the cart. Lists are checked through their
 * adapters. count returns -1 when a list has no adapter yet, which tells a list that never loaded
 * from one that loaded empty. The cart lives in the app's SQLite table agricultureCar, which the
 * tests seed with inCart and read back with cart(), so the cart screens and the database are
 * checked against each other. Paging calls onLoadMore on the screen's XListView listener directly,
 * and failures are armed per endpoint with server.failNext.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belvirix.Agriculture.R;
import com.lorlavia.fragment.ShopFragment;
import com.lorlavia.index.AgricultureShopActivity;
import com.lorlavia.index.SearchShopActivity;
import com.lorlavia.main.MainActivity;
import com.lorlavia.shop.BuyCarMessageActivity;
import com.lorlavia.shop.OrderConfirmActivity;
import com.lorlavia.shop.ShopListActivity;
import com.lorlavia.shop.ShopMessageActivity;
import com.lorlavia.shop.sqlite.DatabaseHelper;
import com.lorlavia.xlistview.XListView;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The shop: its tab and farm-shop screen, goods by type, search, goods detail and the cart. */
public class ShopTest extends AppTest {

	/**
	 * Returns -1 when there is no adapter, so offline and failed-first-page cases can be told
	 * apart from an empty result.
	 */
	private int count(View list) {
		ListAdapter rows = rows(list);
		return rows == null ? -1 : rows.getCount();
	}

	/** Row i of a list as its adapter binds it. */
	private View row(View list, int i) {
		// Binds a fresh row with no view to reuse, so its fields show the adapter's current data.
		return rows(list).getView(i, null, (ListView) list);
	}

	private void waitForRows(View list, int n) {
		waitUntil(n + " rows", () -> count(list) == n);
	}

	private void loadMore(XListView.IXListViewListener screen) {
		// Calls the screen's load-more listener directly rather than scrolling the list, then
		// idles for 2000 before the caller checks the rows.
		screen.onLoadMore();
		idleFor(2000);
	}

	/** Lets a reply that should change nothing arrive. */
	private void settle() {
		// Waits 1.5 seconds of wall-clock time, because a reply that changes nothing gives no row
		// count to wait for.
		long end = System.currentTimeMillis() + 1500;
		waitUntil("a reply", () -> System.currentTimeMillis() > end);
	}

	private ShopFragment shopTab(MainActivity main) {
		return (ShopFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container);
	}

	private MainActivity openShopTab() {
		Intent intent = intent(MainActivity.class);
		// The "page" extra "4" opens MainActivity on the shop tab.
		intent.putExtra("page", "4");
		return launch(MainActivity.class, intent);
	}

	/** Adds a good to the cart as ShopMessageActivity's "加入购物车" does. */
	private void inCart(String id, String name, String price, String unit, int num) {
		// Inserts one cart row with the same price as market and current price, the quantity as a
		// string and the unit in properyname; the image path is Constant.adTop +
		// "goods/<id>-1.png".
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("insert into agricultureCar(imgFull,commodityId,commodityName,marketPrice,price,details,num,properyname)"
				+ "values(?,?,?,?,?,?,?,?)", new Object[] { Constant.adTop + "goods/" + id + "-1.png", id, name, price,
						price, "说明", "" + num, unit });
		db.close();
	}

	private Cursor cart() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select * from agricultureCar order by _id", null);
	}

	// The shop home in the tab and in the farm-shop screen.
	@Test
	public void shopHomeShowsAdsFlashSaleTypesAndHotGoodsPaged() {
		MainActivity main = openShopTab();
		View hot = main.findViewById(R.id.xlist);
		// The hot goods come five to a page: the first page gives five rows and one load-more
		// gives ten.
		waitForRows(hot, 5);
		View first = row(hot, 0);
		assertEquals("高效氯氰菊酯乳油", text(first, R.id.introtuce));
		assertEquals("￥18.5", text(first, R.id.price));
		assertEquals("评分为4.8分", text(first, R.id.comment));
		loadMore(shopTab(main));
		waitForRows(hot, 10);

		AgricultureShopActivity shop = launch(AgricultureShopActivity.class);
		assertEquals("农资商城", text(shop.findViewById(R.id.commontitle_layout), R.id.title_txt));
		AdapterView<?> flash = (AdapterView<?>) shop.findViewById(R.id.HorizontalListView);
		AdapterView<?> types = (AdapterView<?>) shop.findViewById(R.id.typeHorizontalListView);
		// Waits for all four parts at once: both horizontal lists' adapters, five hot goods and
		// one ad-board child.
		waitUntil("the shop home", () -> flash.getAdapter() != null && types.getAdapter() != null
				&& count(shop.findViewById(R.id.xlist)) == 5
				&& ((android.view.ViewGroup) shop.findViewById(R.id.llAdvertiseBoard)).getChildCount() == 1);
		assertEquals(4, flash.getAdapter().getCount());
		View sale = flash.getAdapter().getView(0, null, flash);
		assertEquals("￥18.5", text(sale, R.id.saleprice));
		assertEquals("￥25", text(sale, R.id.initprice));
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("农药", text(types.getAdapter().getView(0, null, types), R.id.name));

		shop.findViewById(R.id.search).performClick();
		assertEquals(SearchShopActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
	}

	// A failed first page leaves the tab no adapter: the next page makes it; a failed later page is asked again.
	@Test
	public void shopTabSurvivesFailedPages() {
		// The first page fails with a toast; the next page then fills the list with five. A later
		// failure is followed by a retry that reaches ten.
		server.failNext("commodity/getCommodityInfoByPage.html");
		MainActivity main = openShopTab();
		waitForToast("加载失败");
		View hot = main.findViewById(R.id.xlist);
		loadMore(shopTab(main));
		waitForRows(hot, 5);
		server.failNext("commodity/getCommodityInfoByPage.html");
		loadMore(shopTab(main));
		settle();
		loadMore(shopTab(main));
		waitForRows(hot, 10);
	}

	// The farm shop: a sale good without pictures still shows, a failed first page, and a failed refresh
	// that tells the list it emptied.
	@Test
	public void farmShopSurvivesImagelessSaleFailedFirstPageAndRefresh() {
		// The good with id 104 loses its pictures, yet the flash sale still shows four goods.
		server.table("shop", "images").removeIf(img -> "104".equals(img.get("commodityId")));
		server.failNext("commodity/getCommodityInfoByPage.html");
		AgricultureShopActivity shop = launch(AgricultureShopActivity.class);
		AdapterView<?> flash = (AdapterView<?>) shop.findViewById(R.id.HorizontalListView);
		waitUntil("the flash sale", () -> flash.getAdapter() != null);
		assertEquals(4, flash.getAdapter().getCount());
		ListView hot = (ListView) shop.findViewById(R.id.xlist);
		loadMore(shop);
		waitForRows(hot, 5);
		server.failNext("commodity/getCommodityInfoByPage.html");
		// A failed refresh after five rows leaves zero rows, and the equal adapter and list counts
		// show the list was told it emptied.
		shop.onRefresh();
		idleFor(2000);
		settle();
		assertEquals(0, count(hot));
		assertEquals(hot.getAdapter().getCount(), hot.getCount());
	}

	// The home tile logged as the farm shop opens the farm-shop screen.
	@Test
	public void homeTileOpensFarmShop() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.agrilshop).performClick();
		assertEquals(AgricultureShopActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	// Goods of one type, paged; a good opens its detail.
	@Test
	public void typeListsItsGoodsPagedAndOpensGood() {
		MainActivity main = openShopTab();
		AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.typeHorizontalListView);
		waitUntil("the types", () -> types.getAdapter() != null);
		// The first type has productTypeId "1", and its name becomes the title of the goods list.
		types.performItemClick(null, 0, 0);
		Intent byType = nextStarted(main);
		assertEquals("1", byType.getStringExtra("productTypeId"));

		ShopListActivity list = launch(ShopListActivity.class, byType);
		assertEquals("农药", text(list.findViewById(R.id.commontitle_layout), R.id.title_txt));
		View goods = list.findViewById(R.id.xlist);
		waitForRows(goods, 5);
		// A failed page shows the toast, the retry adds the sixth good, and a further page adds
		// nothing, so the list stays at six.
		server.failNext("commodity/getCommodityInfoByPage.html");
		loadMore(list);
		waitForToast("加载失败");
		loadMore(list);
		waitForRows(goods, 6);
		assertEquals("代森锰锌可湿性粉剂", text(row(goods, 5), R.id.introtuce));
		loadMore(list);
		settle();
		waitForRows(goods, 6);

		((ListView) goods).performItemClick(null, 2, 0);
		Intent good = nextStarted(list);
		assertEquals(ShopMessageActivity.class.getName(), good.getComponent().getClassName());
		assertEquals("102", good.getStringExtra("commodityId"));
	}

	// A shortcut tile sends no type, so the list holds every good.
	@Test
	public void shortcutTileListsAllGoods() {
		MainActivity main = openShopTab();
		waitForRows(main.findViewById(R.id.xlist), 5);
		// This tile sends only a "name" extra and no productTypeId, and the list still fills its
		// first page of five.
		main.findViewById(R.id.linehuafei).performClick();
		Intent tile = nextStarted(main);
		assertEquals("化肥", tile.getStringExtra("name"));
		ShopListActivity list = launch(ShopListActivity.class, tile);
		waitForRows(list.findViewById(R.id.xlist), 5);
	}

	// Search goods.
	@Test
	public void searchNeedsAWordAndListsMatchingGoods() {
		SearchShopActivity search = launch(SearchShopActivity.class);
		View goods = search.findViewById(R.id.xlist);
		waitForRows(goods, 5);
		search.findViewById(R.id.rl_selecttype).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.edit_text)).setText("种子");
		search.findViewById(R.id.rl_selecttype).performClick();
		// Three goods match the word, and paging past them adds none.
		waitForRows(goods, 3);
		for (int i = 0; i < 3; i++) {
			assertTrue(text(row(goods, i), R.id.introtuce).contains("种子"));
		}
		loadMore(search);
		settle();
		waitForRows(goods, 3);
	}

	private ShopMessageActivity openGood(String id) {
		Intent intent = intent(ShopMessageActivity.class);
		intent.putExtra("commodityId", id);
		ShopMessageActivity good = launch(ShopMessageActivity.class, intent);
		// The good counts as loaded once its name text is no longer empty.
		waitUntil("the good", () -> !text(good.getWindow().getDecorView(), R.id.shopName).isEmpty());
		return good;
	}

	// Goods detail with gallery, prices, details and the cart badge.
	@Test
	public void goodShowsGalleryPricesDetailsAndCartBadge() {
		// Cart quantities 2 and 3 make the badge show their sum, "5".
		inCart("104", "复合肥15-15-15", "135", "袋", 2);
		inCart("107", "郑单958玉米种子", "28", "袋", 3);
		ShopMessageActivity good = openGood("101");
		View screen = good.getWindow().getDecorView();
		assertEquals("高效氯氰菊酯乳油", text(screen, R.id.shopName));
		assertEquals("现价：￥18.5/瓶", text(screen, R.id.nowprice));
		assertEquals("市场价:￥25", text(screen, R.id.marketprice));
		assertEquals(1, ((android.view.ViewGroup) good.findViewById(R.id.llAdvertiseBoard)).getChildCount());
		assertEquals(View.VISIBLE, good.findViewById(R.id.webview).getVisibility());
		assertEquals("5", text(screen, R.id.unBuyNum));
		assertEquals(View.VISIBLE, good.findViewById(R.id.unBuyNum).getVisibility());
	}

	// A good without unit, details or pictures, and an empty cart.
	@Test
	public void goodWithoutUnitDetailsOrPicturesAndEmptyCart() {
		// With no pictures, unit or details, the price has no "/unit" suffix, the market price is
		// struck through, the details web view is gone and the badge is invisible for an empty
		// cart.
		server.table("shop", "images").removeIf(img -> "112".equals(img.get("commodityId")));
		ShopMessageActivity good = openGood("112");
		View screen = good.getWindow().getDecorView();
		assertEquals("现价：￥2300", text(screen, R.id.nowprice));
		assertTrue((((TextView) good.findViewById(R.id.marketprice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.GONE, good.findViewById(R.id.webview).getVisibility());
		assertEquals(View.INVISIBLE, good.findViewById(R.id.unBuyNum).getVisibility());
		good.findViewById(R.id.joinBuyCar).performClick();
		BuyCarMessageActivity cart = launch(BuyCarMessageActivity.class, nextStarted(good));
		assertEquals("￥2300", text(row(cart.findViewById(R.id.list), 0), R.id.nowprice));
	}

	// Offline the shop screens say so and list nothing.
	@Test
	public void offlineShopScreensSaySo() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes both screens show the no-network toast and load
		// nothing.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		ShopListActivity list = launch(ShopListActivity.class, intent(ShopListActivity.class).putExtra("name", "农药"));
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		settle();
		// -1 means the list never received an adapter.
		assertEquals(-1, count(list.findViewById(R.id.xlist)));
		ShopMessageActivity good = launch(ShopMessageActivity.class, intent(ShopMessageActivity.class).putExtra("commodityId", "101"));
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(good.getWindow().getDecorView(), R.id.shopName));
	}

	// Add to cart; adding again shows its toast.
	@Test
	public void addToCartStoresTheGoodOnce() {
		ShopMessageActivity good = openGood("101");
		// The first add stores the good with quantity "1" and its unit, then opens the cart; a
		// second add only toasts and leaves one row.
		good.findViewById(R.id.joinBuyCar).performClick();
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(BuyCarMessageActivity.class.getName(), nextStarted(good).getComponent().getClassName());
		Cursor c = cart();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("101", c.getString(c.getColumnIndex("commodityId")));
		assertEquals("18.5", c.getString(c.getColumnIndex("price")));
		assertEquals("1", c.getString(c.getColumnIndex("num")));
		assertEquals("瓶", c.getString(c.getColumnIndex("properyname")));
		assertEquals(Constant.adTop + "goods/101-1.png", c.getString(c.getColumnIndex("imgFull")));

		good.findViewById(R.id.joinBuyCar).performClick();
		assertEquals("您已经添加该商品", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cart().getCount());
	}

	private BuyCarMessageActivity openCart() {
		inCart("101", "高效氯氰菊酯乳油", "18.5", "瓶", 1);
		// The unit is the string "null", and that row shows "￥135" with no unit suffix.
		inCart("104", "复合肥15-15-15", "135", "null", 1);
		return launch(BuyCarMessageActivity.class);
	}

	private void tapRow(Activity cart, int i) {
		ListView list = (ListView) cart.findViewById(R.id.list);
		// The click passes the bound row view, with position and id both set to i.
		list.performItemClick(row(list, i), i, i);
	}

	private String total(Activity cart) {
		return ((TextView) cart.findViewById(R.id.totalprice)).getText().toString();
	}

	// Select, change quantities, and check out the selected goods.
	@Test
	public void cartSelectsCountsAndChecksOut() {
		BuyCarMessageActivity cart = openCart();
		View list = cart.findViewById(R.id.list);
		assertEquals("￥18.5/瓶", text(row(list, 0), R.id.nowprice));
		assertEquals("￥135", text(row(list, 1), R.id.nowprice));
		// Selecting row 0 gives 18.5. One add makes its quantity 2, so 37.0 in the colon format.
		// Selecting all gives 2 × 18.5 + 135 = 172.0.
		tapRow(cart, 0);
		assertEquals("合计18.5元", total(cart));
		row(list, 0).findViewById(R.id.add).performClick();
		assertEquals("合计:37.0", total(cart));
		assertEquals("2", text(row(list, 0), R.id.num));
		((TextView) cart.findViewById(R.id.chooseall)).performClick();
		assertEquals("合计172.0元", total(cart));

		// Checkout sends both selected lines to order confirmation with "from" set to "buyCar",
		// and the cart screen finishes.
		cart.findViewById(R.id.ll_jiesuan).performClick();
		Intent order = nextStarted(cart);
		assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("buyCar", order.getStringExtra("from"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> lines = (List<Map<String, Object>>) order.getSerializableExtra("infoList");
		assertEquals(2, lines.size());
		assertEquals("101", lines.get(0).get("commodityId"));
		// Concatenating with "" lets the quantity pass whether it is stored as a string or a
		// number.
		assertEquals("2", "" + lines.get(0).get("num"));
		assertEquals("瓶", lines.get(0).get("proName"));
		assertTrue(cart.isFinishing());
	}

	// Quantities stay at one or more, and are stored; removing a good keeps the others' selection;
	// deselecting all empties the total; checking out nothing is refused.
	@Test
	public void cartRulesQuantityRemovalAndEmptyCheckout() {
		BuyCarMessageActivity cart = openCart();
		View list = cart.findViewById(R.id.list);
		// Decreasing a quantity of 1 is refused with a toast. For row 1, add, add and delete take
		// 1 to 2, 3 and back to 2, and "2" is stored in the last cart row.
		row(list, 0).findViewById(R.id.delete).performClick();
		assertEquals("已经不能再减少了", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.add).performClick();
		row(list, 1).findViewById(R.id.add).performClick();
		row(list, 1).findViewById(R.id.delete).performClick();
		Cursor c = cart();
		c.moveToLast();
		assertEquals("2", c.getString(c.getColumnIndex("num")));

		// Selecting row 1 at quantity 2 gives 2 × 135 = 270.0. Removing the unselected row 0
		// leaves one row in the list and in the table, and the total stays 270.0.
		tapRow(cart, 1);
		assertEquals("合计270.0元", total(cart));
		row(list, 0).findViewById(R.id.remove).performClick();
		assertEquals(1, count(list));
		assertEquals(1, cart().getCount());
		assertEquals("合计:270.0", total(cart));

		((TextView) cart.findViewById(R.id.chooseall)).performClick();
		((TextView) cart.findViewById(R.id.chooseall)).performClick();
		// After two taps on choose-all nothing is selected, the total reads 0.0, and checkout is
		// refused with a toast.
		assertEquals("合计0.0元", total(cart));
		cart.findViewById(R.id.ll_jiesuan).performClick();
		assertEquals("请选择需要支付的商品", ShadowToast.getTextOfLatestToast());
	}
}
