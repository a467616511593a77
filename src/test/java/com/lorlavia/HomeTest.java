/*
 * Robolectric tests that drive the main screen's home tab against the test server and check what
 * each part shows and opens. Each test may first seed shared preferences or edit server tables. It
 * then launches MainActivity and polls until the asynchronous replies have been bound. Finally it
 * checks the row text that adapters produce and the intents that clicks start. The list helpers
 * read rows through the adapter rather than on-screen children. detailPage follows an intent into
 * the detail screen and downloads the URL its WebView loaded, so a test can check page content as
 * well as routing.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.belvirix.Agriculture.R;
import com.lorlavia.ask.KnowleageAskActivity;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.fragment.AskFragment;
import com.lorlavia.fragment.IndexFragment;
import com.lorlavia.fragment.KnowledgeFragment;
import com.lorlavia.fragment.ServeListFragment;
import com.lorlavia.fragment.ShopFragment;
import com.lorlavia.index.AgricultureShopActivity;
import com.lorlavia.index.AllSearchActivity;
import com.lorlavia.index.AllTypeActivity;
import com.lorlavia.index.AskMessageActivity;
import com.lorlavia.index.ExpertListActivity;
import com.lorlavia.index.KnowlwdageSerach;
import com.lorlavia.index.MorewNewsActivity;
import com.lorlavia.index.TianJianActivity;
import com.lorlavia.main.MainActivity;
import com.lorlavia.notice.NoticeListActivity;
import com.lorlavia.serves.ServeListActivity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** The main screen and its home tab: carousel, notices, news, recommended Q&A, weather and tiles. */
public class HomeTest extends AppTest {

	/**
	 * Gives -1 rather than 0 while the list has no adapter rows yet, so waiting for 0 rows cannot
	 * pass before any reply has been bound.
	 */
	private int count(View list) {
		return rows(list) == null ? -1 : rows(list).getCount();
	}

	/**
	 * Passes only on an exact count; a list that grows past n keeps failing until the wait gives
	 * up.
	 */
	private void waitForRows(View list, int n) {
		waitUntil(n + " rows", () -> count(list) == n);
	}

	/** Text of view id in row i of a list, as its adapter binds it. */
	private String text(View list, int i, int id) {
		// Binds a fresh row with no convertView, so the text comes from the adapter's data for
		// position i, whether or not that row is laid out on screen.
		View row = rows(list).getView(i, null, (ViewGroup) list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps row i of a list (after XListView's own header when there is one). */
	private void tap(View list, int i) {
		AdapterView<?> view = (AdapterView<?>) list;
		// Shifts the adapter index past any header rows; for example, with one XListView header,
		// tap(list, 11) clicks position 12. The same value is passed as the item id.
		int position = i + (view.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) view.getAdapter()).getHeadersCount() : 0);
		view.performItemClick(null, position, position);
	}

	private MainActivity home() {
		return launch(MainActivity.class);
	}

	private void saveCity(String city) {
		// Written before home() so that the screen reads this city for its weather request when it
		// starts.
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "cityName", city);
	}

	/** The page that the detail screen's WebView was pointed at, fetched from the server. */
	private String detailPage(Intent intent) throws Exception {
		KnowleageDetailsActivity detail = launch(KnowleageDetailsActivity.class, intent);
		String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
		// The URL doubles as the assertion message, so a failure shows where the WebView actually
		// pointed.
		assertTrue(url, url.startsWith(Constant.top + "app/"));
		// Downloads the page from the running test server, so callers can check its body text and
		// not just the routing.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	@Test
	public void mainScreenOpensOnHomeAndEachTabShowsItsPage() {
		MainActivity main = home();
		// Ordered like the tab bar's children, so index i is the page that child i should show.
		Class<?>[] pages = { IndexFragment.class, AskFragment.class, KnowledgeFragment.class, ServeListFragment.class, ShopFragment.class };
		// Before any click, the container already holds the home fragment.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.tab_container) instanceof IndexFragment);
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.tab_bar);
		// Walks from the last tab back to the first, so every click changes the page and the loop
		// ends on home, where the news list is looked up again.
		for (int i = pages.length - 1; i >= 0; i--) {
			bar.getChildAt(i).performClick();
			// Gives the fragment transaction time to run before the container is read.
			idleFor(100);
			assertEquals(pages[i], main.getSupportFragmentManager().findFragmentById(R.id.tab_container).getClass());
		}
		assertTrue(main.findViewById(R.id.Listnews) != null);
	}

	@Test
	public void homeCarouselShowsItsAdsAndTurnsByItself() {
		MainActivity main = home();
		ViewGroup board = (ViewGroup) main.findViewById(R.id.llAdvertiseBoard);
		// The board gains its single child only once the ad reply has built the carousel.
		waitUntil("the carousel", () -> board.getChildCount() == 1);
		ViewPager pager = (ViewPager) board.findViewById(R.id.vpAdvertise);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Three seconds of idle time turn the three-page carousel by exactly one page, from 0 to
		// 1.
		idleFor(3000);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void noticesHeadlinePagedListAndPage() throws Exception {
		MainActivity main = home();
		waitUntil("the notice", () -> text(main, R.id.notice_title).equals("关于开展春季农资打假行动的通知[查看详情]"));
		main.findViewById(R.id.noticeList).performClick();
		NoticeListActivity notices = launch(NoticeListActivity.class, nextStarted(main));
		View list = notices.findViewById(R.id.xlist);
		// The first page holds 10 notices; one onLoadMore brings the remaining 2, for 12 in all.
		waitForRows(list, 10);
		assertEquals("小麦条锈病防治预警", text(list, 2, R.id.title));
		assertEquals("2016年10月10日", text(list, 2, R.id.date));
		assertEquals("小麦条锈病防治预警，请各位农户留意。", text(list, 2, R.id.connect));
		notices.onLoadMore();
		waitForRows(list, 12);
		// Index 11 is the last notice of the second page.
		tap(list, 11);
		Intent open = nextStarted(notices);
		assertEquals("notice", open.getStringExtra("from"));
		assertTrue(detailPage(open).contains("合作社登记办理指南"));
	}

	@Test
	public void newsHeadlinesMoreNewsAndArticle() throws Exception {
		MainActivity main = home();
		View headlines = main.findViewById(R.id.Listnews);
		waitForRows(headlines, 5);
		assertEquals("今年粮食总产量再创新高", text(headlines, 0, R.id.title));
		assertEquals("2016年05月28日", text(headlines, 0, R.id.time));
		// Row 1's item has no picture, so its image view is bound as GONE rather than left empty.
		assertEquals(View.GONE, rows(headlines).getView(1, null, (ViewGroup) headlines).findViewById(R.id.img).getVisibility());
		tap(headlines, 2);
		assertTrue(detailPage(nextStarted(main)).contains("新型肥料助力绿色增产"));

		main.findViewById(R.id.moreNews).performClick();
		MorewNewsActivity more = launch(MorewNewsActivity.class, nextStarted(main));
		View list = more.findViewById(R.id.xlist);
		waitForRows(list, 10);
		more.onLoadMore();
		// Ten rows plus a second page of four make 14, so index 13 is the fourteenth item and its
		// intent carries newsId "14".
		waitForRows(list, 14);
		assertEquals("农药减量行动取得成效", text(list, 13, R.id.title));
		tap(list, 13);
		Intent open = nextStarted(more);
		assertEquals("14", open.getStringExtra("newsId"));
		assertTrue(detailPage(open).contains("农药减量行动取得成效"));
	}

	@Test
	public void recommendedQuestionsShowQuestionAnswerAndAsker() {
		loggedIn();
		// Marks thread 4 as recommended before launch, so the home list's first request already
		// includes it.
		server.find("home", "threads", "messageMainId", "4").put("recommend", "1");
		MainActivity main = home();
		View list = main.findViewById(R.id.ListViewForScrollView);
		waitForRows(list, 5);
		assertEquals("问题: 水稻叶子发黄是什么原因？", text(list, 0, R.id.question));
		assertEquals("回答： 多半是缺氮，追施尿素每亩5公斤。", text(list, 0, R.id.answer));
		assertEquals("问题: 玉米螟用什么药好？", text(list, 1, R.id.question));
		assertEquals("回答： 心叶末期用辛硫磷颗粒剂灌心。", text(list, 1, R.id.answer));
		// Row 3's question has no answer; the adapter binds an empty string there, without the
		// answer prefix.
		assertEquals("", text(list, 3, R.id.answer));
		assertEquals("回答： 先做发芽试验，浸种前晒种两天。", text(list, 4, R.id.answer));
		Map<?, ?> first = (Map<?, ?>) rows(list).getItem(0);
		// The asker's picture path is stored joined to Constant.adTop, not as a bare file name.
		assertEquals(Constant.adTop + "photo/zhang.png", first.get("img"));
		tap(list, 0);
		Intent open = nextStarted(main);
		assertEquals(AskMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("messageMainId"));
	}

	@Test
	public void weatherOnHomeAndWeatherScreen() {
		saveCity("北京");
		MainActivity main = home();
		// The weather fields fill asynchronously once the city saved above has been looked up.
		waitUntil("the weather", () -> text(main, R.id.weather1).equals("晴"));
		assertEquals("25℃", text(main, R.id.temp));
		assertEquals("北京", text(main, R.id.city));
		main.findViewById(R.id.ll_weather).performClick();
		WeaterActivity weather = launch(WeaterActivity.class, nextStarted(main));
		assertEquals("农业气象", text(weather, R.id.title_txt));
		assertEquals("25℃", text(weather, R.id.currentTemp));
		assertEquals("16℃~28℃", text(weather, R.id.tempQuJian));
		assertEquals("2016-05-20", text(weather, R.id.date));
		View days = weather.findViewById(R.id.list);
		// The forecast list holds three days, starting the day after the current date shown above.
		assertEquals(3, count(days));
		assertEquals("2016-05-21", text(days, 0, R.id.date));
		assertEquals("小雨", text(days, 1, R.id.weather));
		assertEquals("14℃~26℃", text(days, 2, R.id.qujian));
		assertEquals("东北风", text(days, 2, R.id.wind));
	}

	/** How many weather calls have ended (IndexFragment logs each end). */
	private long weatherCalls() {
		// ShadowLog keeps every entry for the test's whole run, so callers read a count before
		// launching and wait for it to grow.
		return ShadowLog.getLogsForTag("sdkdemo").stream().filter(log -> log.msg.equals("onComplete")).count();
	}

	@Test
	public void homeOpensWithoutSavedOrKnownCity() {
		// Covers an empty saved city and one whose weather reply gives nothing usable; each pass
		// launches a fresh home screen.
		for (String city : new String[] { "", "拉萨" }) {
			saveCity(city);
			long before = weatherCalls();
			MainActivity main = home();
			// Waits for at least two more completed weather calls than before this launch, so the
			// empty fields below are final and not just still loading.
			waitUntil("the weather replies", () -> weatherCalls() >= before + 2);
			waitForRows(main.findViewById(R.id.Listnews), 5);
			assertEquals("", text(main, R.id.weather1));
			assertEquals("", text(main, R.id.temp));
			// The screen must stay open even though the weather could not be shown.
			assertFalse(main.isFinishing());
		}
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		MainActivity main = home();
		// Each pair maps a clickable view id to the activity its click must start.
		Object[][] tiles = { { R.id.textSerach, AllSearchActivity.class }, { R.id.linetianjian, TianJianActivity.class },
				{ R.id.lineQixiang, KnowlwdageSerach.class }, { R.id.lineserve, ServeListActivity.class },
				{ R.id.noticeList, NoticeListActivity.class }, { R.id.moreNews, MorewNewsActivity.class },
				{ R.id.moreKnowledge, KnowleageAskActivity.class }, { R.id.recommendAsk, KnowleageAskActivity.class },
				{ R.id.agrilshop, AgricultureShopActivity.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), nextStarted(main).getComponent().getClassName());
		}
		int[] experts = { R.id.shuidaoExpert, R.id.nongjiExpert, R.id.zhongziExpert, R.id.huafeiExpert, R.id.bingchongExpert };
		String[] names = { "水稻专家", "农机专家", "种子专家", "化肥专家", "病虫害专家" };
		for (int i = 0; i < experts.length; i++) {
			main.findViewById(experts[i]).performClick();
			Intent open = nextStarted(main);
			assertEquals(ExpertListActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(names[i], open.getStringExtra("expertClass"));
			// Class ids follow the order of the expert views starting at 1; for example, i = 2
			// gives "3".
			assertEquals("" + (i + 1), open.getStringExtra("expertClassId"));
		}
		View grid = main.findViewById(R.id.grideView);
		// The grid's seventh cell (index 6) opens the expert list with id "7", while its last cell
		// opens the all-types screen instead.
		waitForRows(grid, 8);
		tap(grid, 6);
		Intent open = nextStarted(main);
		assertEquals("蔬菜专家", open.getStringExtra("expertClass"));
		assertEquals("7", open.getStringExtra("expertClassId"));
		tap(grid, 7);
		assertEquals(AllTypeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void adsComeOnlyForTheirTypeAndNoneLeavesNoCarousel() {
		List<Map<String, Object>> ads = server.table("home", "ads");
		// The server table holds two ads of typeId "2". Removing every type "1" ad then leaves the
		// home carousel with nothing to show.
		assertEquals(2, ads.stream().filter(ad -> ad.get("typeId").equals("2")).count());
		ads.removeIf(ad -> ad.get("typeId").equals("1"));
		MainActivity main = home();
		waitForRows(main.findViewById(R.id.Listnews), 5);
		// Extra idle time lets a late carousel appear, so an empty board means none was built.
		idleFor(500);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.llAdvertiseBoard)).getChildCount());
	}

	@Test
	public void emptyTablesHideTheHomeListsAndListsStopAtTheEnd() {
		// With both tables cleared, both home lists hide themselves rather than show empty.
		server.table("home", "news").clear();
		server.table("home", "threads").clear();
		MainActivity main = home();
		waitUntil("the empty lists hidden", () -> main.findViewById(R.id.Listnews).getVisibility() == View.GONE
				&& main.findViewById(R.id.ListViewForScrollView).getVisibility() == View.GONE);

		// Restores the server tables before the paging check that follows.
		server.reset();
		// Removes the items at indexes 12 and 13, leaving exactly 12 news items for the screen to
		// page through.
		server.table("home", "news").subList(12, 14).clear();
		MorewNewsActivity more = launch(MorewNewsActivity.class);
		View list = more.findViewById(R.id.xlist);
		View loadMore = more.findViewById(R.id.xlistview_footer_content);
		TextView footer = (TextView) more.findViewById(R.id.xlistview_footer_hint_textview);
		String idle = more.getString(R.string.xlistview_footer_hint_normal);
		waitForRows(list, 10);
		// Page 2 brings the last 2 items and page 3 brings none. After each, the footer returns to
		// its idle hint and the count stays 12.
		for (int page = 2; page <= 3; page++) {
			loadMore.performClick();
			waitUntil("page " + page, () -> footer.getText().toString().equals(idle));
			assertEquals(12, count(list));
		}
		// A refresh drops the loaded pages and shows the first 10 rows again.
		more.onRefresh();
		waitForRows(list, 10);
	}

	@Test
	public void fewExpertClassesFillBothClassGridsAndAnUnratedExpertShows() {
		// Deletes six class rows (indexes 3 to 8), so the home grid shows only 4 cells.
		server.table("home", "expertClasses").subList(3, 9).clear();
		// An empty score checks that an expert without a rating still gets a row.
		server.find("experts", "experts", "regUserId", "104").put("score", "");
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "latitude", "34.83");
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "longitude", "112.44");
		MainActivity main = home();
		waitForRows(main.findViewById(R.id.grideView), 4);
		((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		// Tab index 1 is the ask page, whose list is then read.
		idleFor(100);
		ListView list = main.findViewById(R.id.xlist);
		waitForRows(list, 10);
		assertEquals("赵海涛", text(list, 0, R.id.name));
		// The ask list's row at index 1 holds its own class grid, which must also reach 4 cells
		// from the shortened table.
		waitForRows(list.getAdapter().getView(1, null, list).findViewById(R.id.grideView), 4);
	}
}
