/*
 * Checks the person page and the screens it opens, under Robolectric and against the test server
 * from AppTest. Tests launch activities, fill fields and tap buttons, then compare toasts, shown
 * text and the rows the server stored in its person and account tables. Local checks such as empty
 * fields toast at once, while server replies are awaited with waitUntil or waitForToast.
 * offlineNothingIsSent removes the network to show that no request leaves the app. The helpers at
 * the end read list rows through the adapter and search a view tree for text.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.Agriculture.R;
import com.lorlavia.index.AboutUsActivity;
import com.lorlavia.index.MyIntegralListActivity;
import com.lorlavia.index.OnLineHelpActivity;
import com.lorlavia.index.SuggestActivity;
import com.lorlavia.login.LoginActivity;
import com.lorlavia.main.MainActivity;
import com.lorlavia.person.PersonCenterActivity;
import com.lorlavia.person.UpdatePassWordActivity;
import com.lorlavia.shop.MyOrderListActivity;

/** The person page, change password, feedback, points, about and help. */
public class PersonTest extends AppTest {

	@Test
	public void personPageOpensEachOfItsSixEntries() {
		loggedIn();
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.personCenter).performClick();
		Intent started = nextStarted(main);
		assertEquals(PersonCenterActivity.class.getName(), started.getComponent().getClassName());
		PersonCenterActivity person = launch(PersonCenterActivity.class, started);

		// Entries and targets are paired by index; the first intent is kept so My orders can be
		// opened afterwards.
		int[] entries = { R.id.myOrder, R.id.myIntegral, R.id.updatePassWord, R.id.aboutUs, R.id.onLineHelp, R.id.suggest };
		Class<?>[] targets = { MyOrderListActivity.class, MyIntegralListActivity.class, UpdatePassWordActivity.class,
				AboutUsActivity.class, OnLineHelpActivity.class, SuggestActivity.class };
		Intent orders = null;
		for (int i = 0; i < entries.length; i++) {
			person.findViewById(entries[i]).performClick();
			Intent intent = nextStarted(person);
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
			if (i == 0) {
				orders = intent;
			}
		}
		// "buyCar" is what MyOrderListActivity reads to open on its shop-orders tab.
		assertEquals("buyCar", orders.getStringExtra("from"));
		MyOrderListActivity myOrders = launch(MyOrderListActivity.class, orders);
		assertEquals(0, ((ViewPager) myOrders.findViewById(R.id.viewpager_doctor)).getCurrentItem());
	}

	@Test
	public void changePasswordChecksItsFieldsAndThenLoginTakesTheNewPassword() {
		loggedIn();
		UpdatePassWordActivity activity = launch(UpdatePassWordActivity.class);
		View save = activity.findViewById(R.id.save);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals("修改密码", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());

		// The four local checks toast straight away, so the toast is read without waiting: old,
		// new and confirm must be filled, then new and confirm must match.
		save.performClick();
		assertEquals("请输入原始密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.oldkey, "000000");
		save.performClick();
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.newkey, "654321");
		save.performClick();
		assertEquals("请确认密码", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.orderkey, "654320");
		save.performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.orderkey, "654321");
		save.performClick();
		// The wrong old password is caught by the server; the screen stays open and the stored
		// password is unchanged.
		waitForToast("原始密码错误");
		assertFalse(activity.isFinishing());
		assertEquals(PASSWORD, user().get("password"));

		type(activity, R.id.oldkey, PASSWORD);
		save.performClick();
		waitUntil("the screen to close", activity::isFinishing);
		// On success the new password is also kept in the app settings.
		assertEquals("654321", SharedPreferencesConfig.getStringConfig(activity, "userPassWord"));

		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_username, MOBILE);
		type(login, R.id.et_password, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// The old password no longer logs in; the new one reaches MainActivity.
		waitForToast("用户名或密码错误");
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void feedbackNeedsTextAndIsStoredForTheUser() {
		loggedIn();
		SuggestActivity activity = launch(SuggestActivity.class);
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty submit stores nothing.
		assertTrue(server.table("person", "feedback").isEmpty());

		type(activity, R.id.edit_connect, "希望多加一些果树方面的专家");
		activity.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功");
		assertTrue(activity.isFinishing());
		assertEquals(1, server.table("person", "feedback").size());
		Map<String, Object> row = server.table("person", "feedback").get(0);
		// The feedback is stored under the logged-in user, id 1.
		assertEquals("1", row.get("regUserId"));
		assertEquals("希望多加一些果树方面的专家", row.get("content"));
	}

	@Test
	public void myPointsShowTheBalanceAndTheHistoryPagedNewestFirst() {
		loggedIn();
		MyIntegralListActivity activity = launch(MyIntegralListActivity.class);
		TextView balance = (TextView) activity.findViewById(R.id.current_jifen);
		// The balance text is empty until the reply arrives, so any text marks the load.
		waitUntil("the balance", () -> balance.getText().length() > 0);
		assertEquals("120", balance.getText().toString());
		assertEquals("老张", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertEquals(MOBILE, ((TextView) activity.findViewById(R.id.phone)).getText().toString());

		ListView list = (ListView) activity.findViewById(R.id.xlist);
		// Ten rows a page: page one holds the ten newest entries, and load-more adds the last two,
		// for 12.
		waitUntil("the first page", () -> count(list) == 10);
		assertEquals("评价服务 +15", text(list, 0, R.id.connect));
		assertEquals("24年04月02日", text(list, 0, R.id.time));
		assertEquals("每日签到 +5", text(list, 1, R.id.connect));

		activity.onLoadMore();
		idleFor(2000);
		waitUntil("the second page", () -> count(list) == 12);
		assertEquals("注册赠送积分 +20", text(list, 11, R.id.connect));
		assertEquals("24年03月01日", text(list, 11, R.id.time));
	}

	@Test
	public void aboutUsShowsItsPageAndHelpLoadsFromTheSetting() {
		AboutUsActivity about = launch(AboutUsActivity.class);
		assertTrue(shows(about.getWindow().getDecorView(), "农业服务平台"));

		// The help address is the server's base URL plus app/help.html, checked against what the
		// web view loaded last.
		String address = server.url() + "app/help.html";
		OnLineHelpActivity help = launch(OnLineHelpActivity.class);
		assertEquals("在线帮助", ((TextView) help.findViewById(R.id.title_txt)).getText().toString());
		assertEquals(address, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pointsRefreshStartsAgainFromTheFirstPage() {
		loggedIn();
		MyIntegralListActivity activity = launch(MyIntegralListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.xlist);
		waitUntil("the first page", () -> count(list) == 10);
		activity.onLoadMore();
		idleFor(2000);
		waitUntil("the second page", () -> count(list) == 12);

		// A refresh drops the second page, leaving the ten rows of page one with the newest entry
		// first.
		activity.onRefresh();
		idleFor(2000);
		waitUntil("the first page again", () -> count(list) == 10);
		assertEquals("评价服务 +15", text(list, 0, R.id.connect));
	}

	@Test
	public void offlineNothingIsSent() {
		loggedIn();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app treats itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		SuggestActivity suggest = launch(SuggestActivity.class);
		type(suggest, R.id.edit_connect, "离线时的意见");
		suggest.findViewById(R.id.btn_submit).performClick();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertFalse(suggest.isFinishing());

		UpdatePassWordActivity update = launch(UpdatePassWordActivity.class);
		type(update, R.id.oldkey, PASSWORD);
		type(update, R.id.newkey, "654321");
		type(update, R.id.orderkey, "654321");
		update.findViewById(R.id.save).performClick();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());

		MyIntegralListActivity points = launch(MyIntegralListActivity.class);
		idleFor(1000);
		// After idling, neither the balance nor the list has received any data.
		assertEquals("", ((TextView) points.findViewById(R.id.current_jifen)).getText().toString());
		assertEquals(0, count((ListView) points.findViewById(R.id.xlist)));

		assertTrue(server.table("person", "feedback").isEmpty());
		// Nothing reached the server either: no feedback row and the same password.
		assertEquals(PASSWORD, user().get("password"));
	}

	private Map<String, Object> user() {
		return server.find("account", "users", "regUserId", "1");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * A list with no adapter counts as empty, as the offline points list does.
	 */
	private static int count(ListView list) {
		ListAdapter adapter = rows(list);
		return adapter == null ? 0 : adapter.getCount();
	}

	private static String text(ListView list, int position, int id) {
		// Builds the row view afresh from the adapter and reads the given child's text.
		return text(rows(list).getView(position, null, list), id);
	}

	/**
	 * Depth-first search that is true if any TextView in the tree shows exactly this text; other
	 * views that are not groups give false.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().equals(text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
