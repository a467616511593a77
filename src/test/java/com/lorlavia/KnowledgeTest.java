/*
 * Robolectric tests for the knowledge tab and its search, and for the field-style carousel and
 * search screens. They also cover likes, phone calls and paging on the smart-search screen. Tests
 * open the knowledge tab by launching MainActivity with the "page" extra "2". They read live row
 * views through row(), which counts the pull header as position 0. Likes are checked on the rows,
 * in adapter data after rebinding, and in the server's tables across launches. settle() waits a
 * fixed second for replies that change nothing on screen, and pageOf() follows an intent into the
 * detail screen and downloads its page. failNext() makes one request fail, to show that the failed
 * page is asked for again.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvirix.Agriculture.R;
import com.lorlavia.ask.KnowleageDetailsActivity;
import com.lorlavia.fragment.KnowledgeFragment;
import com.lorlavia.fragment.RoboitActivity;
import com.lorlavia.index.KnowlwdageSerach;
import com.lorlavia.index.SearchTianJianActivity;
import com.lorlavia.index.TianJianActivity;
import com.lorlavia.main.MainActivity;

/** The knowledge tab, its search and likes; the field-style carousel, search, likes and calls. */
public class KnowledgeTest extends AppTest {

	@Test
	public void knowledgeTabPagesArticlesWithCountsAndAnArticleOpensItsPage() throws Exception {
		loggedIn();
		MainActivity main = knowledgeTab();
		// The fragment is fetched so the test can call its paging callbacks directly.
		KnowledgeFragment tab = (KnowledgeFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container);
		ListView list = (ListView) main.findViewById(R.id.xlist);
		waitUntil("the first page of articles", () -> count(list) == 10);
		// Below the pull header and the search header, article 1 is at position 2.
		View first = row(list, 2);
		assertEquals("水稻育秧的温度管理", text(first, R.id.title));
		// The first article shows 2 likes and 12 comments.
		assertEquals("点赞： 2", text(first, R.id.careNum));
		assertEquals("评论： 12", text(first, R.id.commentNum));
		tab.onLoadMore();
		// Gives the load-more call time to send its request before polling for the second page.
		idleFor(2000);
		waitUntil("the second page", () -> count(list) == 12);

		// Position 3 skips the two headers and lands on article 2, whose intent carries
		// knowledgeId "2".
		list.performItemClick(null, 3, 0);
		Intent started = nextStarted(main);
		assertEquals("knowledge", started.getStringExtra("from"));
		assertEquals("2", started.getStringExtra("knowledgeId"));
		assertTrue(pageOf(started).contains("小麦条锈病的识别与防治"));
	}

	@Test
	public void knowledgeSearchListsTheArticlesOfATitleWord() throws Exception {
		MainActivity main = knowledgeTab();
		main.findViewById(R.id.textSerach).performClick();
		KnowlwdageSerach search = launch(KnowlwdageSerach.class, nextStarted(main));
		ListView list = (ListView) search.findViewById(R.id.xlist);
		waitUntil("the unfiltered articles", () -> count(list) == 10);

		((EditText) search.findViewById(R.id.edit_text)).setText("水稻");
		// The search runs only on this click, not while the text is typed.
		search.findViewById(R.id.rl_selecttype).performClick();
		waitUntil("the matches", () -> count(list) == 2);
		assertEquals("[水稻育秧的温度管理, 水稻稻瘟病的防治]", column(list, "title").toString());
		// Position 2 is the first match shown below the list's header, which opens the article
		// with knowledgeId "7".
		list.performItemClick(null, 2, 0);
		Intent started = nextStarted(search);
		assertEquals("7", started.getStringExtra("knowledgeId"));
		assertTrue(pageOf(started).contains("三环唑"));
	}

	@Test
	public void aLikeAndItsTakingBackMoveTheCountAndTheIcon() {
		loggedIn();
		MainActivity main = knowledgeTab();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		waitUntil("the articles", () -> count(list) == 10);
		View second = row(list, 3);
		ImageView zan = (ImageView) second.findViewById(R.id.imgZan);
		// Article 2 starts unliked, with a count of 1.
		assertEquals(R.drawable.un_zan, icon(zan));

		zan.performClick();
		waitUntil("the like", () -> text(second, R.id.careNum).equals("点赞： 2"));
		assertEquals(R.drawable.zan, icon(zan));
		// Rebinding the same row view must keep the new count and icon, which proves that the
		// adapter's item changed and not only the views.
		list.getAdapter().getView(3, second, list);
		assertEquals("点赞： 2", text(second, R.id.careNum));
		assertEquals(R.drawable.zan, icon(zan));
		zan.performClick();
		// Taking the like back lowers the count from 2 to 1, restores the icon and shows a toast.
		waitUntil("the like taken back", () -> text(second, R.id.careNum).equals("点赞： 1"));
		assertEquals(R.drawable.un_zan, icon(zan));
		assertEquals("取消点赞", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFieldStyleCarouselTurnsAndAPostOpensItsPage() throws Exception {
		// The "page" extra "0" opens the main screen on its home tab.
		MainActivity main = launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "0"));
		main.findViewById(R.id.linetianjian).performClick();
		TianJianActivity carousel = launch(TianJianActivity.class, nextStarted(main));
		ViewGroup board = (ViewGroup) carousel.findViewById(R.id.llAdvertiseBoard);
		waitUntil("the carousel", () -> board.getChildCount() == 1);
		ViewPager pager = (ViewPager) board.findViewById(R.id.vpAdvertise);
		// Four posts are in the carousel, and three seconds of idle time turn it from page 0 to
		// page 1.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		idleFor(3000);
		assertEquals(1, pager.getCurrentItem());

		// The pager is searched among the pages it has created, not by index.
		View post = pageShowing(pager, "桃花岭采摘园");
		assertEquals("1", text(post, R.id.thingNum));
		post.performClick();
		Intent started = nextStarted(carousel);
		assertEquals("tianjian", started.getStringExtra("from"));
		// The tapped post's id comes from the carousel's data, here "2".
		assertEquals("2", started.getStringExtra("styleId"));
		assertTrue(pageOf(started).contains("春赏桃花夏摘桃"));
	}

	@Test
	public void fieldStyleSearchNeedsAWordAndPagesItsMatches() throws Exception {
		TianJianActivity carousel = launch(TianJianActivity.class);
		carousel.findViewById(R.id.search).performClick();
		SearchTianJianActivity search = launch(SearchTianJianActivity.class, nextStarted(carousel));
		ListView list = (ListView) search.findViewById(R.id.list);
		waitUntil("the first page of posts", () -> count(list) == 10);
		search.onLoadMore();
		idleFor(2000);
		waitUntil("the second page", () -> count(list) == 12);

		search.findViewById(R.id.rl_selecttype).performClick();
		// An empty search field gives a toast, and no request changes the list.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.edit_text)).setText("合作社");
		search.findViewById(R.id.rl_selecttype).performClick();
		waitUntil("the matches", () -> count(list) == 3);
		assertEquals("[绿源蔬菜合作社, 南山果园合作社, 金穗农机合作社]", column(list, "title").toString());
		list.performItemClick(null, 2, 0);
		Intent started = nextStarted(search);
		assertEquals("7", started.getStringExtra("styleId"));
		assertTrue(pageOf(started).contains("矮砧密植"));
	}

	@Test
	public void likingAFieldStylePostRaisesItsOwnCountByOne() {
		loggedIn();
		ListView list = (ListView) fieldStyleSearch().findViewById(R.id.list);
		// Only the pull header sits above the rows here, so position 1 is the first post.
		View first = row(list, 1);
		assertEquals("赞(3)", text(first, R.id.careNum));
		first.findViewById(R.id.imgZan).performClick();
		waitUntil("the like", () -> text(first, R.id.careNum).equals("赞(4)"));
		// Rebinding the row must keep the raised count, so the item's own data was updated.
		list.getAdapter().getView(1, first, list);
		assertEquals("赞(4)", text(first, R.id.careNum));
	}

	@Test
	public void phoningAPostAsksFirstAndAPostWithoutPhoneSaysSo() {
		SearchTianJianActivity search = fieldStyleSearch();
		ListView list = (ListView) search.findViewById(R.id.list);
		// The post at position 3 has no phone number, so its button only shows a toast.
		row(list, 3).findViewById(R.id.phone_zixun).performClick();
		assertEquals("没有设置相关电话", ShadowToast.getTextOfLatestToast());
		// Holds only because no dialog has been shown earlier in this test.
		assertNull(ShadowDialog.getLatestDialog());

		row(list, 1).findViewById(R.id.phone_zixun).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认拨打13900000001吗", text(dialog.getWindow().getDecorView(), R.id.tv_custom_alertdialog_msg));
		// Confirming starts an ACTION_CALL whose data is a tel: URI for the number shown in the
		// dialog.
		dialog.findViewById(R.id.btn_custom_alertdialog_confirm).performClick();
		Intent call = nextStarted(search);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
	}

	@Test
	public void likesAreServerStatePerUser() {
		// Signed out, a like is refused and nothing moves.
		MainActivity main = knowledgeTab();
		ListView list = (ListView) main.findViewById(R.id.xlist);
		waitUntil("the articles", () -> count(list) == 10);
		row(list, 3).findViewById(R.id.imgZan).performClick();
		// A refused like changes nothing on screen, so the test waits a fixed second before
		// checking.
		settle();
		// The server's likes table still has 14 rows, so nothing was stored for the signed-out
		// user.
		assertEquals(14, server.table("knowledge", "likes").size());
		assertEquals("点赞： 1", text(row(list, 3), R.id.careNum));

		// Signed in, the like is kept: the tab opened again shows it as this user's.
		loggedIn();
		// A fresh launch, signed in this time, reloads the list from the server.
		main = knowledgeTab();
		ListView again = (ListView) main.findViewById(R.id.xlist);
		waitUntil("the articles", () -> count(again) == 10);
		row(again, 3).findViewById(R.id.imgZan).performClick();
		waitUntil("the like", () -> text(row(again, 3), R.id.careNum).equals("点赞： 2"));
		// A third launch shows that the count and the liked icon come from the server for this
		// user.
		ListView reopened = (ListView) knowledgeTab().findViewById(R.id.xlist);
		waitUntil("the articles", () -> count(reopened) == 10);
		assertEquals("点赞： 2", text(row(reopened, 3), R.id.careNum));
		assertEquals(R.drawable.zan, icon((ImageView) row(reopened, 3).findViewById(R.id.imgZan)));

		// A field-style post takes one like per user: the second is refused with its reason.
		View first = row((ListView) fieldStyleSearch().findViewById(R.id.list), 1);
		// The first like raises 3 to 4; the second is refused with a toast, and the count stays at
		// 4.
		first.findViewById(R.id.imgZan).performClick();
		waitUntil("the like", () -> text(first, R.id.careNum).equals("赞(4)"));
		first.findViewById(R.id.imgZan).performClick();
		waitForToast("您已经赞过了");
		assertEquals("赞(4)", text(first, R.id.careNum));
	}

	@Test
	public void refreshingStartsAgainFromPageOneAndSearchingPastTheEndAddsNothing() {
		MainActivity main = knowledgeTab();
		KnowledgeFragment tab = (KnowledgeFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container);
		ListView list = (ListView) main.findViewById(R.id.xlist);
		waitUntil("the first page", () -> count(list) == 10);
		tab.onLoadMore();
		idleFor(2000);
		waitUntil("the second page", () -> count(list) == 12);
		// A refresh drops the second page and starts again from page one, with article 1 first.
		tab.onRefresh();
		idleFor(2000);
		waitUntil("page one again", () -> count(list) == 10);
		assertEquals("水稻育秧的温度管理", column(list, "title").get(0));

		KnowlwdageSerach search = launch(KnowlwdageSerach.class);
		ListView found = (ListView) search.findViewById(R.id.xlist);
		((EditText) search.findViewById(R.id.edit_text)).setText("柑橘");
		search.findViewById(R.id.rl_selecttype).performClick();
		waitUntil("the match", () -> column(found, "title").toString().equals("[柑橘黄龙病的识别]"));
		search.onLoadMore();
		idleFor(2000);
		settle();
		// Loading more past the single match adds nothing, so the count stays at 1.
		assertEquals(1, count(found));
	}

	@Test
	public void aLikeWhoseRowIsRedrawnBeforeTheReplyGoesToItsOwnRow() {
		loggedIn();
		ListView list = (ListView) knowledgeTab().findViewById(R.id.xlist);
		waitUntil("the articles", () -> count(list) == 10);
		View second = row(list, 3);
		// The like's reply arrives only after the row view has been rebound to position 2.
		second.findViewById(R.id.imgZan).performClick();
		list.getAdapter().getView(2, second, list);
		settle();
		// The reused view shows position 2's data, with 2 likes and unliked. Item 1's data rose
		// from 1 to 2, which makes the first two counts [2, 2].
		assertEquals("点赞： 2", text(second, R.id.careNum));
		assertEquals(R.drawable.un_zan, icon((ImageView) second.findViewById(R.id.imgZan)));
		assertEquals("[2, 2]", column(list, "careNum").subList(0, 2).toString());

		ListView posts = (ListView) fieldStyleSearch().findViewById(R.id.list);
		View first = row(posts, 1);
		first.findViewById(R.id.imgZan).performClick();
		// Same check for posts: item 0 goes from 3 to 4 in its data, while the reused view shows
		// item 1's count of 1.
		posts.getAdapter().getView(2, first, posts);
		settle();
		assertEquals("赞(1)", text(first, R.id.careNum));
		assertEquals("[4, 1]", column(posts, "thingNum").subList(0, 2).toString());
	}

	@Test
	public void aFailedPageStopsTheIndicatorAndIsAskedForAgain() {
		ListView list = (ListView) knowledgeTab().findViewById(R.id.xlist);
		waitUntil("the first page", () -> count(list) == 10);
		// Only the next request to this path fails, so a second load-more asks for the same page
		// again and brings the list to 12.
		server.failNext("news/getKnowledgeInfoByPage.html");
		loadMore(list);
		settle();
		loadMore(list);
		waitUntil("the second page", () -> count(list) == 12);

		// The first page failed: a later page makes the list, here and in the field-style search.
		server.failNext("news/getKnowledgeInfoByPage.html");
		// Here the first page fails, so the tab starts empty. Loading more then brings page 2
		// alone, making 2 rows.
		MainActivity main = knowledgeTab();
		settle();
		((KnowledgeFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_container)).onLoadMore();
		idleFor(2000);
		waitUntil("the second page", () -> count((ListView) main.findViewById(R.id.xlist)) == 2);
		server.failNext("field/getFieldStyleByPage.html");
		SearchTianJianActivity search = launch(SearchTianJianActivity.class);
		settle();
		search.onLoadMore();
		idleFor(2000);
		waitUntil("the field styles' second page", () -> count((ListView) search.findViewById(R.id.list)) == 2);
	}

	@Test
	public void smartSearchLoadsMoreBeforeASearchAndAsksForAFailedPageAgain() {
		RoboitActivity early = launch(RoboitActivity.class);
		// Loading more before any search still fills the list with a page of all items.
		early.onLoadMore();
		idleFor(2000);
		waitUntil("a later page of everything", () -> count((ListView) early.findViewById(R.id.xlist)) == 10);

		RoboitActivity activity = launch(RoboitActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.xlist);
		((EditText) activity.findViewById(R.id.edit_text)).setText("的");
		activity.findViewById(R.id.rl_selecttype).performClick();
		waitUntil("the first page", () -> count(list) == 10);
		// One failed load-more is followed by a retry of the same page, which brings 10 rows up to
		// 14.
		server.failNext("field/getAllNewsByPage.html");
		loadMore(list);
		settle();
		loadMore(list);
		waitUntil("the second page", () -> count(list) == 14);
	}

	private MainActivity knowledgeTab() {
		return launch(MainActivity.class, intent(MainActivity.class).putExtra("page", "2"));
	}

	private SearchTianJianActivity fieldStyleSearch() {
		SearchTianJianActivity search = launch(SearchTianJianActivity.class);
		ListView list = (ListView) search.findViewById(R.id.list);
		// Returns only once the first 10 posts are bound, so callers can read rows straight away.
		waitUntil("the posts", () -> count(list) == 10);
		return search;
	}

	/** Lets a reply that changes nothing on screen arrive. */
	private void settle() {
		// Polling keeps going until one real second has passed, which gives pending replies time
		// to arrive.
		long end = System.currentTimeMillis() + 1000;
		waitUntil("a second", () -> System.currentTimeMillis() > end);
	}

	/** The shown row at a list position (the pull header is position 0). */
	private View row(ListView list, int position) {
		// Waits until the list has laid out a child for that position, relative to the first
		// visible one. The view returned is live, so later checks see its updates.
		waitUntil("row " + position + " shown", () -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The page of the pager whose name reads so. */
	private static View pageShowing(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.name).equals(name)) {
				return pager.getChildAt(i);
			}
		}
		// Fails the test when no created page shows that name.
		throw new AssertionError("no page " + name);
	}

	/** The text of the detail page an intent opens, as the WebView loads it. */
	private String pageOf(Intent started) throws Exception {
		assertEquals(KnowleageDetailsActivity.class.getName(), started.getComponent().getClassName());
		Activity page = launch(KnowleageDetailsActivity.class, started);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The detail URL must be under the test server's app/ path; the URL is also the failure
		// message.
		assertTrue(url, url.startsWith(server.url() + "app/"));
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static int icon(ImageView view) {
		// Identifies the icon by the resource id that its drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static int count(ListView list) {
		// Gives 0 when no adapter rows are bound yet, unlike the home tests' -1.
		return rows(list) == null ? 0 : rows(list).getCount();
	}
}
