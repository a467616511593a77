/*
 * Robolectric tests of the expert and Q&A screens. Each test sets state through the server's
 * tables, saved preferences or LocationClient's fix field, launches an activity, then polls with
 * waitUntil until rows, toasts or started intents match. Rows are read with column, which unwraps
 * XListView's header-and-footer adapter, while header returns the view added after the pull
 * header. The private helpers at the end save a location, build a profile intent, work the area
 * drop-down and post straight to the server.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belvirix.Agriculture.R;
import com.hyphenate.chat.EMClient;
import com.lorlavia.ask.KnowleageAskActivity;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.chat.ChatActivity;
import com.lorlavia.fragment.RoboitActivity;
import com.lorlavia.index.AllSearchActivity;
import com.lorlavia.index.AllTypeActivity;
import com.lorlavia.index.AskMessageActivity;
import com.lorlavia.index.ExpertListActivity;
import com.lorlavia.index.ExpertMessageActivity;
import com.lorlavia.login.WelcomeActivity;
import com.lorlavia.main.MainActivity;

/** Experts and Q&A: the ask tab, expert lists and profiles, questions, threads, chat and the smart search. */
public class ExpertTest extends AppTest {

	@Before
	public void noFix() {
		// The fix is a static field, so a value set by an earlier test would leak into later ones.
		LocationClient.fix = null;
	}

	@Test
	public void classGridsOpenTheExpertsOfAClass() {
		// A saved location lets the ask tab load experts without waiting for a fix.
		savedLocation("34.83", "112.44");
		// Page "1" opens the main screen on the ask tab.
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "1"));
		ListView list = main.findViewById(R.id.xlist);
		// The class grid is inside the list's header view, not the activity layout.
		AdapterView<?> grid = header(list).findViewById(R.id.grideView);
		// Seven classes plus a final 全部 tile make eight cells.
		waitUntil("the class grid", () -> grid.getCount() == 8);
		assertEquals(Arrays.asList("水稻专家", "农机专家", "种子专家", "化肥专家", "病虫害专家", "果树专家", "蔬菜专家", "全部"), column(grid, "name"));
		// Position 7, the last tile, opens the screen listing every class instead of one class's
		// experts.
		grid.performItemClick(null, 7, 7);
		assertEquals(AllTypeActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		AllTypeActivity all = launch(AllTypeActivity.class);
		AdapterView<?> allGrid = all.findViewById(R.id.grideView);
		// That screen lists nine classes; position 1 hands its name on as expertClass.
		waitUntil("every class", () -> allGrid.getCount() == 9);
		allGrid.performItemClick(null, 1, 1);
		Intent started = nextStarted(all);
		assertEquals("农机专家", started.getStringExtra("expertClass"));
		// Launching with the started intent passes its extras on unchanged.
		ExpertListActivity experts = launch(ExpertListActivity.class, started);
		waitUntil("the class's experts", () -> column(experts.findViewById(R.id.xlist), "name").equals(Arrays.asList("王振华")));
	}

	@Test
	public void expertsOfAClassPageAndNarrowByCountyOrArea() {
		ExpertListActivity activity = launch(ExpertListActivity.class,
				intent(ExpertListActivity.class).putExtra("expertClass", "水稻专家").putExtra("expertClassId", "1"));
		ListView list = activity.findViewById(R.id.xlist);
		// Pages hold 10 rows: the first request fills 10 and one load-more adds the last 2.
		waitUntil("the first page", () -> column(list, "name").size() == 10);
		loadMore(list);
		waitUntil("the second page", () -> column(list, "name").size() == 12);

		// Area 0, county 1 narrows to one county's rice experts; area 1, county 0 takes a whole
		// area; the toggle shows the chosen name each time.
		choose(activity, 0, 1);
		waitUntil("中牟县's rice experts", () -> column(list, "name").equals(Arrays.asList("李建国", "刘志强", "许家明")));
		assertEquals("中牟县", ((TextView) activity.findViewById(R.id.togglebutton)).getText().toString());
		choose(activity, 1, 0);
		waitUntil("开封市's rice experts", () -> column(list, "name").equals(Arrays.asList("吴永红", "郑春生", "韩德胜")));
		assertEquals("开封市", ((TextView) activity.findViewById(R.id.togglebutton)).getText().toString());
	}

	@Test
	public void failedLoadMoreStopsTheFooterAndAsksTheSamePageAgain() {
		savedLocation("34.83", "112.44");
		ListView experts = launch(ExpertListActivity.class,
				intent(ExpertListActivity.class).putExtra("expertClass", "水稻专家").putExtra("expertClassId", "1")).findViewById(R.id.xlist);
		// Both lists page the same way, so each fault is tried on both.
		ListView all = launch(AllSearchActivity.class).findViewById(R.id.xlist);
		waitUntil("both first pages", () -> column(experts, "name").size() == 10 && column(all, "name").size() == 10);
		// a lost request, an error reply (an expert without a position) and a row without its introduction
		Runnable[] faults = { () -> server.failNext("expert/getExpertUserByPage.html"),
				() -> server.find("experts", "experts", "regUserId", "116").put("latitude", ""),
				() -> server.table("experts", "experts").forEach(expert -> expert.remove("introduction")) };
		// For each fault, one load-more is tried on each list and the footer must return to its
		// normal hint, showing stopLoadMore ran; reset clears the fault before the next one.
		for (Runnable fault : faults) {
			for (ListView list : new ListView[] { experts, all }) {
				// Applied again for each list, so a one-time fault such as failNext hits both.
				fault.run();
				loadMore(list);
				// The last adapter position is the footer, whose hint is checked.
				View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
				waitUntil("the footer stopped", () -> text(footer, R.id.xlistview_footer_hint_textview)
						.equals(list.getContext().getString(R.string.xlistview_footer_hint_normal)));
			}
			server.reset();
		}
		// After all faults the same second page must load, 12 class experts and 16 overall, so no
		// failed load skipped a page.
		loadMore(experts);
		loadMore(all);
		waitUntil("the second pages", () -> column(experts, "name").size() == 12 && column(all, "name").size() == 16);
	}

	@Test
	public void searchAllExpertsNarrowedByArea() {
		AllSearchActivity activity = launch(AllSearchActivity.class);
		ListView list = activity.findViewById(R.id.xlist);
		waitUntil("every expert's first page", () -> column(list, "name").size() == 10);
		// Area 2, county 0 narrows the search to one area's four experts.
		choose(activity, 2, 0);
		waitUntil("洛阳市's experts", () -> column(list, "name").equals(Arrays.asList("赵海涛", "冯秀英", "何长青", "曹红梅")));
	}

	@Test
	public void askTabListsNearbyExpertsAndTilesNarrowThem() {
		savedLocation("34.83", "112.44");
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "1"));
		ListView list = main.findViewById(R.id.xlist);
		// The first row shows its distance from the saved point with a km suffix, e.g. "5.8km".
		waitUntil("the nearest experts", () -> column(list, "name").size() == 10);
		assertEquals("赵海涛", column(list, "name").get(0));
		assertEquals("5.8km", column(list, "distance").get(0));
		// A class tile in the header reloads the list with only that class.
		header(list).findViewById(R.id.shuidaoExpert).performClick();
		waitUntil("the nearest rice experts", () -> column(list, "name").size() == 10
				&& column(list, "name").subList(0, 3).equals(Arrays.asList("冯秀英", "曹红梅", "何长青")));
		// performItemClick positions count XListView's header rows too; the profile intent carries
		// the expert's id and a chat id.
		list.performItemClick(null, 2, 0);
		Intent profile = nextStarted(main);
		assertEquals("111", profile.getStringExtra("expertUserId"));
		assertEquals("13700000111", profile.getStringExtra("chatId"));
	}

	@Test
	public void askTabWithoutASavedLocationWaitsForAFixAndSavesIt() {
		// With no saved location the screen waits for this fix, then saves its city and
		// coordinates.
		LocationClient.fix = new BDLocation("开封市", 34.82, 114.82);
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "1"));
		ListView list = main.findViewById(R.id.xlist);
		waitUntil("the experts near the fix", () -> !column(list, "name").isEmpty());
		assertEquals("张玉兰", column(list, "name").get(0));
		// The saved city is the fix's city name without its final 市, e.g. 开封市 becomes 开封.
		assertEquals("开封", SharedPreferencesConfig.getStringConfig(main, "cityName"));
		assertEquals("34.82", SharedPreferencesConfig.getStringConfig(main, "latitude"));
	}

	@Test
	public void askTabSignsInToChatAgainWhenTheAccountIsTakenOver() {
		loggedIn();
		launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "1"));
		// With 207 the chat user stays signed out; with 206 the ask tab signs the saved user in
		// again.
		EMClient.getInstance().disconnect(207);
		idleFor(100);
		assertNull(EMClient.getInstance().getCurrentUser());
		EMClient.getInstance().disconnect(206);
		waitUntil("the chat sign-in again", () -> MOBILE.equals(EMClient.getInstance().getCurrentUser()));
	}

	@Test
	public void weatherScreenLoadsTheSavedCitysWeatherWhenNoneIsHandedIn() {
		savedLocation("34.83", "112.44");
		MainActivity main = launch(MainActivity.class);
		// Saved after launch, so the home screen asked for weather with no city and has none to
		// hand in.
		SharedPreferencesConfig.saveStringConfig(main, "cityName", "北京");
		// Launches the weather screen from the last started intent and expects the saved city's
		// weather with three list rows.
		Runnable opensWeather = () -> {
			WeaterActivity weather = launch(WeaterActivity.class, nextStarted(main));
			View screen = weather.getWindow().getDecorView();
			waitUntil("the weather", () -> text(screen, R.id.currentTemp).equals("25℃"));
			assertEquals("北京", text(screen, R.id.city));
			assertEquals(3, ((ListView) weather.findViewById(R.id.list)).getAdapter().getCount());
		};
		// The home has no weather yet (no city when it asked), so its strip hands in empty lists.
		main.findViewById(R.id.ll_weather).performClick();
		opensWeather.run();
		((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(1).performClick();
		idleFor(100);
		// The second tab-bar child opens the ask tab, whose list header has its own weather
		// button.
		header(main.findViewById(R.id.xlist)).findViewById(R.id.weather).performClick();
		opensWeather.run();
	}

	@Test
	public void expertProfileShowsCountsAskersAndPagedAnswers() throws Exception {
		for (int i = 1; i <= 5; i++) {
			// Five questions posted straight to the server raise the expert's total to 6 with 5
			// new ones.
			post("userMsg/addUserMessageFirst.html", "expertUserId=101&regUserId=1&messageContent=" + URLEncoder.encode("问题" + i, "UTF-8"));
		}
		ExpertMessageActivity activity = launch(ExpertMessageActivity.class, profile("101", "李建国"));
		ListView list = activity.findViewById(R.id.xlist);
		View head = header(list);
		waitUntil("the profile", () -> text(head, R.id.askNum).equals("6"));
		assertEquals("4.8", text(head, R.id.score));
		assertEquals("5", text(head, R.id.newASk));
		waitUntil("the latest askers", () -> column(head.findViewById(R.id.grideView), "name").equals(Arrays.asList("老张")));
		// Five rows per page here: the newest question first, the seeded answered question on page
		// two.
		waitUntil("the first page", () -> column(list, "question").size() == 5);
		assertEquals("问题: 问题5", column(list, "question").get(0));
		loadMore(list);
		waitUntil("the second page", () -> column(list, "question").size() == 6);
		assertEquals("问题: 水稻叶子发黄是什么原因？", column(list, "question").get(5));
		assertEquals("回答： 多半是缺氮，追施尿素每亩5公斤。", column(list, "answer").get(5));
	}

	@Test
	public void expertQuestionsLoadAfterAFailedFirstPageAndARefreshTellsTheList() {
		// The first page request fails; a direct onLoadMore then a refresh must still bring the
		// list to its one question.
		server.failNext("userMsg/getExpertMessageByPage.html");
		ExpertMessageActivity activity = launch(ExpertMessageActivity.class, profile("101", "李建国"));
		ListView list = activity.findViewById(R.id.xlist);
		// Calls the listener methods directly, as XListView would on a tap or pull.
		activity.onLoadMore();
		idleFor(2000);
		// Waits until the adapter exists before refreshing.
		header(list);
		activity.onRefresh();
		idleFor(2000);
		waitUntil("the first page", () -> column(list, "question").size() == 1);
		server.failNext("userMsg/getExpertMessageByPage.html");
		activity.onRefresh();
		idleFor(2000);
		// The extra 100 ms lets the relayout after the adapter change run before the children are
		// checked.
		idleFor(100);
		// the emptied list is told, so no row of it stays on screen
		for (int i = 0; i < list.getChildCount(); i++) {
			assertNull(list.getChildAt(i).findViewById(R.id.question));
		}
	}

	@Test
	public void askingAnExpertAddsTheQuestionToItsList() {
		loggedIn();
		ExpertMessageActivity activity = launch(ExpertMessageActivity.class, profile("102", "王振华"));
		ListView list = activity.findViewById(R.id.xlist);
		waitUntil("the expert's Q&A", () -> column(list, "question").size() == 1);
		header(list).findViewById(R.id.re_cipher).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting empty is refused; the toast text ends with a space and waitForToast compares
		// exactly.
		dialog.findViewById(R.id.btn_submit).performClick();
		waitForToast("咨询的问题不能为空 ");
		((EditText) dialog.findViewById(R.id.edit)).setText("插秧机漏插怎么办？");
		dialog.findViewById(R.id.btn_submit).performClick();
		waitForToast("新增问题成功");
		waitUntil("the new question", () -> column(list, "question").size() == 2);
		// The new question is listed first, with an empty answer.
		assertEquals("问题: 插秧机漏插怎么办？", column(list, "question").get(0));
		// rows unwraps the header adapter, so position 0 is the first question row itself.
		assertEquals("", text(rows(list).getView(0, null, list), R.id.answer));
	}

	@Test
	public void askingWithoutLoginIsRefused() {
		ExpertMessageActivity activity = launch(ExpertMessageActivity.class, profile("102", "王振华"));
		header(activity.findViewById(R.id.xlist)).findViewById(R.id.re_cipher).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText("插秧机漏插怎么办？");
		dialog.findViewById(R.id.btn_submit).performClick();
		waitForToast("请先登录");
		// A refused ask must not reach the server: its threads table still holds 5 entries.
		assertEquals(5, server.table("home", "threads").size());
	}

	@Test
	public void threadShowsQuestionAndAnswersAndTheAskerReplies() {
		loggedIn();
		// This isVisable value makes the reply area visible, as asserted below; the value in the
		// next test hides it.
		AskMessageActivity activity = launch(AskMessageActivity.class,
				intent(AskMessageActivity.class).putExtra("messageMainId", "1").putExtra("isVisable", "ture"));
		ListView list = activity.findViewById(R.id.list);
		// The thread shows the question then the answer, with the asker's and the expert's names.
		waitUntil("the thread", () -> column(list, "content").size() == 2);
		assertEquals(Arrays.asList("老张", "李建国"), column(list, "name"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reply).getVisibility());
		((EditText) activity.findViewById(R.id.edit)).setText("追施后多久见效？");
		activity.findViewById(R.id.btn_submit).performClick();
		// A sent reply becomes the third entry and the edit box is cleared.
		waitUntil("the reply", () -> column(list, "content").size() == 3);
		assertEquals("追施后多久见效？", column(list, "content").get(2));
		assertEquals("", text(activity.getWindow().getDecorView(), R.id.edit));
	}

	@Test
	public void onlyTheAskerRepliesAndNotWithNothing() {
		loggedIn();
		// Thread 2 belongs to another asker, so this user's reply is refused even though submit
		// still works.
		AskMessageActivity other = launch(AskMessageActivity.class,
				intent(AskMessageActivity.class).putExtra("messageMainId", "2").putExtra("isVisable", "fasle"));
		waitUntil("the thread", () -> column(other.findViewById(R.id.list), "content").size() == 3);
		assertEquals(View.GONE, other.findViewById(R.id.reply).getVisibility());
		// An empty reply is refused before the asker check.
		other.findViewById(R.id.btn_submit).performClick();
		waitForToast("回复内容不能为空");
		((EditText) other.findViewById(R.id.edit)).setText("我也想问");
		other.findViewById(R.id.btn_submit).performClick();
		waitForToast("只有提问人和专家可以回复");

		// With no messageMainId the screen reports that the Q&A does not exist.
		launch(AskMessageActivity.class, intent(AskMessageActivity.class));
		waitForToast("没有这个问答");
	}

	@Test
	public void recommendedQuestionsListAndOpenTheirThreads() {
		KnowleageAskActivity activity = launch(KnowleageAskActivity.class);
		ListView list = activity.findViewById(R.id.xlist);
		// Four recommended threads, with answers in this fixed order.
		waitUntil("the recommended Q&A", () -> column(list, "question").size() == 4);
		assertEquals(Arrays.asList("回答： 多半是缺氮，追施尿素每亩5公斤。", "回答： 心叶末期用辛硫磷颗粒剂灌心。",
				"回答： 可以混施，有机肥作底肥效果更好。", "回答： 先做发芽试验，浸种前晒种两天。"), column(list, "answer"));
		// The pull header takes position 0, so position 2 opens thread "2".
		list.performItemClick(null, 2, 0);
		Intent thread = nextStarted(activity);
		assertEquals(AskMessageActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("2", thread.getStringExtra("messageMainId"));
	}

	@Test
	public void chatWithAnExpertKeepsTheSentMessage() {
		loggedIn();
		// Signed out first, so launching the welcome screen must sign the saved user back into
		// chat.
		EMClient.getInstance().disconnect(207);
		launch(WelcomeActivity.class);
		assertEquals(MOBILE, EMClient.getInstance().getCurrentUser());
		ExpertListActivity experts = launch(ExpertListActivity.class,
				intent(ExpertListActivity.class).putExtra("expertClass", "病虫害专家").putExtra("expertClassId", "5"));
		ListView list = experts.findViewById(R.id.xlist);
		waitUntil("the expert", () -> column(list, "name").size() == 1);
		// The row's ask button starts chat with the expert's chat id as userId.
		rows(list).getView(0, null, list).findViewById(R.id.askbutton).performClick();
		Intent chat = nextStarted(experts);
		assertEquals("13700000105", chat.getStringExtra("userId"));
		assertEquals("105", chat.getStringExtra("expertUserId"));

		// The chat title shows the expert's name.
		ChatActivity activity = launch(ChatActivity.class, chat);
		assertEquals("陈立新", text(activity.getWindow().getDecorView(), R.id.title_txt));
		((EditText) activity.findViewById(R.id.et_sendmessage)).setText("玉米叶斑病怎么治？");
		// After sending, the last message row shows the text and the conversation holds exactly
		// one message.
		activity.findViewById(R.id.btn_send).performClick();
		ListView messages = activity.findViewById(R.id.list);
		int last = messages.getAdapter().getCount() - 1;
		assertEquals("玉米叶斑病怎么治？", text(messages.getAdapter().getView(last, null, messages), R.id.tv_chatcontent));
		assertEquals(1, EMClient.getInstance().chatManager().getConversation("13700000105").getAllMessages().size());
	}

	@Test
	public void smartSearchPagesMatchesAcrossContent() {
		RoboitActivity activity = launch(RoboitActivity.class);
		// An empty query shows a toast instead of searching.
		activity.findViewById(R.id.rl_selecttype).performClick();
		waitForToast("请输入搜索关键词");
		((EditText) activity.findViewById(R.id.edit_text)).setText("的");
		activity.findViewById(R.id.rl_selecttype).performClick();
		ListView list = activity.findViewById(R.id.xlist);
		// A one-character query matches many items: 10 on the first page, 4 more after load-more,
		// from two content kinds.
		waitUntil("the first page", () -> column(list, "title").size() == 10);
		loadMore(list);
		waitUntil("the second page", () -> column(list, "title").size() == 14);
		assertTrue(column(list, "desInfo").containsAll(Arrays.asList("农业知识", "田园风采")));
		// Position 1 is the first result; its page opens with from "roboit" and a relative URL.
		list.performItemClick(null, 1, 0);
		Intent page = nextStarted(activity);
		assertEquals(KnowleageDetailsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("roboit", page.getStringExtra("from"));
		assertEquals("app/knowledgeInfo.html?knowledgeId=1", page.getStringExtra("url"));

		((EditText) activity.findViewById(R.id.edit_text)).setText("没有这种东西");
		// A query with no matches ends in the 无相关数据 toast.
		activity.findViewById(R.id.rl_selecttype).performClick();
		waitForToast("无相关数据");
	}

	/**
	 * Saves coordinates as strings in preferences, where the screens look for a known location.
	 */
	private void savedLocation(String latitude, String longitude) {
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "latitude", latitude);
		SharedPreferencesConfig.saveStringConfig(RuntimeEnvironment.getApplication(), "longitude", longitude);
	}

	/**
	 * The chat id is 13700000 followed by the id, e.g. 101 gives 13700000101.
	 */
	private Intent profile(String id, String name) {
		return intent(ExpertMessageActivity.class).putExtra("expertUserId", id).putExtra("expertUserName", name)
				.putExtra("chatId", "13700000" + id).putExtra("introduce", "");
	}

	/** The view a list's own header follows: its first added header. */
	private View header(ListView list) {
		// The adapter is set later, hence the wait; getView on a header position returns that
		// header view itself.
		waitUntil("the list", () -> list.getAdapter() != null);
		return list.getAdapter().getView(1, null, list);
	}

	/** Opens the area drop-down and picks an area, then a county of it (0 is 全部). */
	private void choose(Activity activity, int area, int county) {
		// The toggle may not be in the layout yet, so it is waited for.
		waitUntil("the area drop-down", () -> activity.findViewById(R.id.togglebutton) != null);
		activity.findViewById(R.id.togglebutton).performClick();
		// The drop-down is a PopupWindow, found as the application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView areas = popup.getContentView().findViewById(R.id.listView);
		ListView counties = popup.getContentView().findViewById(R.id.listView2);
		areas.performItemClick(null, area, area);
		// Counties load per area; the first entry's countyId is 全部 plus the 1-based area number,
		// e.g. area 0 gives 全部1, proving the list belongs to the picked area.
		waitUntil("the counties", () -> counties.getAdapter().getCount() > 1
				&& String.valueOf(((Map<?, ?>) counties.getAdapter().getItem(0)).get("countyId")).equals("全部" + (area + 1)));
		counties.performItemClick(null, county, county);
		// Picking a county closes the drop-down.
		assertFalse(popup.isShowing());
	}

	private void post(String path, String query) throws Exception {
		// Posts with the parameters in the query string, straight to the server and not through
		// the app; any status but 200 fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path + "?" + query).openConnection();
		connection.setRequestMethod("POST");
		assertEquals(200, connection.getResponseCode());
	}
}
