/*
 * Robolectric tests of the account flows: intro pages and version check on the welcome screen,
 * update download, SMS-code registration, login and password reset. Each test launches activities
 * through AppTest against the server's tables, reads the issued SMS code straight from its codes
 * table, and waits for toasts or started intents because replies arrive later on the main looper.
 */
package com.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belvirix.Agriculture.R;
import com.lorlavia.login.ForgetPasswordActivity;
import com.lorlavia.login.LoginActivity;
import com.lorlavia.login.RegisterActivity;
import com.lorlavia.login.WelcomeActivity;
import com.lorlavia.main.MainActivity;
import com.lorlavia.utils.CustomViewPager;

public class AccountTest extends AppTest {

	/**
	 * Sets the field's text directly, as typing would leave it, without key events.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the code the server stored for this number; with no code requested yet, find gives
	 * null and this throws NullPointerException.
	 */
	private String codeSentTo(String mobile) {
		return (String) server.find("account", "codes", "mobileNo", mobile).get("code");
	}

	@Test
	public void newUserSeesThreeIntroPagesAndTheThirdOpensLogin() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		CustomViewPager pager = (CustomViewPager) welcome.findViewById(R.id.vPage_introduce);
		// Advances the looper 2.5 s per check so the welcome screen's delayed work runs until the
		// version reply gives the pager its adapter.
		waitUntil("the version reply", () -> {
			idleFor(2500);
			return pager.getAdapter() != null;
		});
		assertEquals(3, pager.getAdapter().getCount());
		// On the third page, every child is clicked rather than picking out which one holds that
		// page.
		pager.setCurrentItem(2);
		idleFor(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		// The welcome screen also finishes after starting login.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loggedInUserGoesToTheMainScreen() {
		// Saved preferences make the welcome screen skip the intro pages and open the main screen.
		loggedIn();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitUntil("the main screen", () -> {
			idleFor(500);
			return shadowOf(welcome).peekNextStartedActivity() != null;
		});
		assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void aNewerVersionAsksAndDecliningGoesOnIntoTheApp() {
		// Setting the server's version to "2" makes it newer than the app's, which brings up the
		// update dialog.
		server.table("account", "version").get(0).put("version", "2");
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitUntil("the update question", () -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent main = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Declining opens the main screen on page "0".
		assertEquals("0", main.getStringExtra("page"));
	}

	@Test
	public void acceptingTheUpdateDownloadsTheFileAndHandsItOn() throws Exception {
		server.table("account", "version").get(0).put("version", "2");
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitUntil("the update question", () -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting downloads the file and starts an ACTION_VIEW intent on it; the saved bytes
		// must equal the server's file content.
		Intent install = nextStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertEquals("agriculture 2", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	@Test
	public void aMissingUpdateFileSaysTheDownloadFailed() {
		server.table("account", "version").get(0).put("version", "2");
		// Pointing the record at a file the server lacks makes the download fail, so no install
		// intent is started.
		server.table("account", "version").get(0).put("fileurl", "apk/agriculture-3.apk");
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		waitUntil("the update question", () -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载失败");
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void registerWithTheSmsCode() {
		RegisterActivity register = launch(RegisterActivity.class);
		type(register, R.id.username, "13900000001");
		Button code = (Button) register.findViewById(R.id.btnCode);
		code.performClick();
		// The button text switching to the countdown shows the code request went out.
		waitUntil("the countdown", () -> code.getText().toString().startsWith("请等待"));
		type(register, R.id.userNick, "小李");
		// Types a code that is surely wrong: "111111" when the real code is "000000", otherwise
		// "000000".
		type(register, R.id.password, "000000".equals(codeSentTo("13900000001")) ? "111111" : "000000");
		type(register, R.id.confirm_password, "pass1");
		type(register, R.id.confirm_password2, "pass1");
		// Calls the activity's submit handler directly, passing no view.
		register.register(null);
		waitForToast("验证码错误");

		// With the right code, registration opens login and the server holds the chosen nickname.
		type(register, R.id.password, codeSentTo("13900000001"));
		register.register(null);
		assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
		assertEquals("小李", server.find("account", "users", "mobileNo", "13900000001").get("nickName"));

		// On the same screen, an empty nickname is refused with a toast.
		type(register, R.id.userNick, "");
		register.register(null);
		waitForToast("昵称不能为空");
	}

	@Test
	public void aRegisteredNumberIsRefused() {
		RegisterActivity register = launch(RegisterActivity.class);
		// MOBILE already has an account, so after the local checks pass only the server can refuse
		// it.
		type(register, R.id.username, MOBILE);
		register.findViewById(R.id.btnCode).performClick();
		// Waits for the code record itself, as this test never watches the countdown.
		waitUntil("the code", () -> server.find("account", "codes", "mobileNo", MOBILE) != null);
		type(register, R.id.userNick, "重复");
		type(register, R.id.password, codeSentTo(MOBILE));
		// Mismatched confirmations are caught first; once they match, the request reaches the
		// server, which reports the number as taken.
		type(register, R.id.confirm_password, "a");
		type(register, R.id.confirm_password2, "b");
		register.register(null);
		waitForToast("两次输入密码不一致");
		type(register, R.id.confirm_password2, "a");
		register.register(null);
		waitForToast("该手机号已注册");
	}

	@Test
	public void logInSavesTheUserAndOpensTheMainScreen() {
		LoginActivity login = launch(LoginActivity.class);
		// An empty username is refused first; then a wrong password must start no activity.
		type(login, R.id.et_username, "");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("用户名不能为空");

		type(login, R.id.et_username, MOBILE);
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).peekNextStartedActivity());

		type(login, R.id.et_password, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// Login saves the seeded user's id "1", nickname and mobile number in preferences.
		assertEquals("1", SharedPreferencesConfig.getStringConfig(login, "regUserId"));
		assertEquals("老张", SharedPreferencesConfig.getStringConfig(login, "nickName"));
		assertEquals(MOBILE, SharedPreferencesConfig.getStringConfig(login, "regUserName"));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithIt() {
		ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class);
		type(forget, R.id.username, MOBILE);
		forget.findViewById(R.id.btnCode).performClick();
		waitUntil("the code", () -> server.find("account", "codes", "mobileNo", MOBILE) != null);
		// The reset screen reuses the registration ids: the SMS code goes in password and the new
		// password in both confirm fields.
		type(forget, R.id.password, codeSentTo(MOBILE));
		type(forget, R.id.confirm_password, "newpass");
		type(forget, R.id.confirm_password2, "newpass");
		forget.register(null);
		waitForToast("成功");
		assertEquals(LoginActivity.class.getName(), nextStarted(forget).getComponent().getClassName());

		// A fresh login with the new password shows the server stored it.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_username, MOBILE);
		type(login, R.id.et_password, "newpass");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
