package com.lorlavia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belvirix.Agriculture.R;

import agriserver.AgriServer;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/** Runs the app's activities against the replacement server of this process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The seeded user of the replacement server. */
	public static final String MOBILE = "13800000000";
	public static final String PASSWORD = "123456";

	protected AgriServer server;

	@Before
	public void startServer() {
		server = AgriServer.get();
		server.reset();
	}

	/** Runs the main looper until the condition holds (the server's replies arrive there). */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the app's delayed work of the next ms run. */
	protected void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** Waits until the activity starts another one, and gives its intent. */
	protected Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitUntil("an activity to be started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits until a toast with this text shows. */
	protected void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the list's load-more footer and lets its delayed request go. */
	protected void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		idleFor(2000);
	}

	/** The rows of a list or grid, under XListView's own header. */
	protected static ListAdapter rows(View list) {
		ListAdapter adapter = (ListAdapter) ((AdapterView<?>) list).getAdapter();
		return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** One key of every row of a list or grid, as text. */
	protected static List<String> column(View list, String key) {
		List<String> values = new ArrayList<>();
		ListAdapter rows = rows(list);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			values.add(String.valueOf(((Map<?, ?>) rows.getItem(i)).get(key)));
		}
		return values;
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Saves the seeded user as logged in, as LoginActivity does. */
	protected void loggedIn() {
		Map<String, Object> user = server.find("account", "users", "mobileNo", MOBILE);
		android.content.Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesConfig.saveStringConfig(context, "regUserId", (String) user.get("regUserId"));
		SharedPreferencesConfig.saveStringConfig(context, "regUserName", (String) user.get("regUserName"));
		SharedPreferencesConfig.saveStringConfig(context, "nickName", (String) user.get("nickName"));
		SharedPreferencesConfig.saveStringConfig(context, "userPassWord", PASSWORD);
	}
}
