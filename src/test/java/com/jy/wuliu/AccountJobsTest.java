/*
 * Drives the account screens against the stub server that AppTest starts for each test:
 * registration with an SMS code, login from the home dialog and the login screen, logout, password
 * change, profile edits, invite code, customer service and the settings pages. Helpers walk the
 * screen chains: home builds the start screen, menu logs in and opens a side menu entry, and
 * register1, sendCode and register2 step through registration. Login state is read as the
 * serverKey kept in MySharePreferences, which is empty after a failed or undone login. Each test
 * builds activities one by one from the intents the previous screen started.
 */
package com.jy.wuliu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.common.MySharePreferences;

/** The account jobs, from the home screen and its side menu. */
public class AccountJobsTest extends AppTest {

	/**
	 * Side menu taps made before the listener is set would do nothing, so every test that uses the
	 * menu goes through here.
	 */
	private static NewIndexActivity home() {
		NewIndexActivity home = Robolectric.buildActivity(NewIndexActivity.class).setup().get();
		waitFor(home.ll_menu3::hasOnClickListeners); // isSign answered: it stores its serverKey
		return home;
	}

	/** The home screen of a logged-in user; tap a side menu entry and get the screen it opens. */
	private static <T extends Activity> T menu(int id, Class<T> type) {
		// Logging in first makes the menu icon open the side menu instead of the login dialog that
		// loginDialog expects.
		login("13800000001", "123456");
		NewIndexActivity home = home();
		tap(home.findViewById(R.id.iv_menu));
		tap(home.findViewById(id));
		return next(home, type);
	}

	/**
	 * Valid only while logged out; the menu icon then pops the login dialog, which must be the
	 * latest dialog.
	 */
	private static Dialog loginDialog(NewIndexActivity home) {
		tap(home.findViewById(R.id.iv_menu));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/**
	 * Fills and submits without waiting; callers wait for the toast that answers.
	 */
	private static void dialogLogin(Dialog d, String user, String pwd) {
		((EditText) d.findViewById(R.id.login_username)).setText(user);
		((EditText) d.findViewById(R.id.login_password)).setText(pwd);
		d.findViewById(R.id.login_login).performClick();
	}

	/**
	 * Empty while logged out, so tests use isEmpty to check login state.
	 */
	private static String key() {
		return new MySharePreferences().getString("serverKey");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home → login dialog → 注册 → agreement → type → Register1. */
	private static Register1Activity register1(boolean person, String tel) {
		NewIndexActivity home = home();
		loginDialog(home).findViewById(R.id.login_register).performClick();
		RegisterActivity reg = next(home, RegisterActivity.class);
		RegisterXYActivity xy = next(reg, RegisterXYActivity.class);
		xy.findViewById(R.id.bt_agree).performClick();
		assertTrue(xy.isFinishing());
		tap(reg.findViewById(person ? R.id.tvtype2 : R.id.tvtype1));
		reg.findViewById(R.id.loginbtn).performClick();
		Register1Activity r1 = next(reg, Register1Activity.class);
		type(r1, R.id.tel, tel);
		return r1;
	}

	/** 获取验证码: the server's log stands for the SMS. */
	private static String sendCode(Register1Activity r1) {
		// The stub server prints the code to standard output, so output is captured during the tap
		// and always restored in finally, even if the toast wait times out.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		// Clears older toasts so a "发送成功！！！" from an earlier send cannot end the wait at once.
		ShadowToast.reset();
		try {
			tap(r1.findViewById(R.id.validationCodebtn));
			waitForToast("发送成功！！！");
		} finally {
			System.setOut(out);
		}
		// Takes the first run of digits after "验证码 " in the captured log.
		Matcher m = Pattern.compile("验证码 (\\d+)").matcher(log.toString());
		assertTrue(m.find());
		return m.group(1);
	}

	private static Register2Activity register2(Register1Activity r1, String code) {
		type(r1, R.id.verifycode, code);
		tap(r1.findViewById(R.id.loginbtn));
		// The next screen opens only after the server accepts the code, so tapping alone is not
		// enough.
		waitFor(() -> shadowOf(r1).peekNextStartedActivity() != null);
		return next(r1, Register2Activity.class);
	}

	@Test
	public void register() {
		Register1Activity r1 = register1(true, "13900000009");
		Register2Activity r2 = register2(r1, sendCode(r1));
		assertEquals("13900000009", text(r2, R.id.mobile));
		assertEquals(View.GONE, r2.findViewById(R.id.comp).getVisibility()); // a person
		type(r2, R.id.pwd, "abc123");
		type(r2, R.id.pwd2, "abc123");
		type(r2, R.id.realname, "钱九");
		type(r2, R.id.email, "qj@example.com");
		tap(r2.findViewById(R.id.regBtn));
		waitFor(() -> shadowOf(r2).peekNextStartedActivity() != null);
		Register3Activity r3 = next(r2, Register3Activity.class);
		assertPosted("registerNL.json");
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_yhqtitle);
		assertEquals("恭喜您获得30元抵用券一张！", title.getText().toString());
		tap(r3.findViewById(R.id.bnt1));
		assertEquals(LoginActivity.class.getName(), shadowOf(r3).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(r3).getNextStartedActivity()); // one login screen a tap
		login("13900000009", "abc123");
		// A non-empty key after logging in with the new password shows that the account exists.
		assertFalse(key().isEmpty());
	}

	@Test
	public void registerRules() {
		// A company registration with an empty phone, so the first tap trips the phone check.
		Register1Activity r1 = register1(false, "");
		tap(r1.findViewById(R.id.validationCodebtn));
		assertEquals("手机号必须填写！！", ShadowToast.getTextOfLatestToast());
		type(r1, R.id.tel, "13900000008");
		sendCode(r1);
		// After one second the countdown shows 60秒; another 60 seconds bring the button text back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60秒", text(r1, R.id.validationCodebtn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(r1, R.id.validationCodebtn));
		// A wrong code is refused by the server, which answers with a toast.
		type(r1, R.id.verifycode, "x");
		tap(r1.findViewById(R.id.loginbtn));
		waitForToast("验证码错误");
		Register2Activity r2 = register2(r1, sendCode(r1)); // the button is back: a new code
		// Clearing the copied phone number lets its check be reached in the steps below.
		type(r2, R.id.mobile, "");
		// An empty first entry means tap and expect that toast; otherwise fill the named field.
		// Each fill clears one check, so the checks come in order: password, matching password,
		// name, company, phone, then email.
		String[][] steps = {{"", "密码必须填写！！"}, {"pwd", "1"}, {"", "二次密码输入不相同！！"}, {"pwd2", "1"},
				{"", "真实姓名必须填写！！"}, {"realname", "吴十"}, {"", "公司必须填写！！"}, {"comp", "吴氏商行"},
				{"", "手机号码必须填写！！"}, {"mobile", "13900000008"}, {"", "邮箱必须填写！！"}};
		for (String[] s : steps) {
			if (s[0].isEmpty()) {
				tap(r2.findViewById(R.id.regBtn));
				assertEquals(s[1], ShadowToast.getTextOfLatestToast());
			} else {
				// The field is found by its resource name, so "pwd" resolves to R.id.pwd.
				type(r2, r2.getResources().getIdentifier(s[0], "id", r2.getPackageName()), s[1]);
			}
		}
	}

	@Test
	public void logInFromHome() {
		NewIndexActivity home = home();
		Dialog d = loginDialog(home);
		// All three tries reuse one dialog; the last reaches the server and is refused.
		String[][] tries = {{"", "1", "用户名不能为空！！"}, {"13800000001", "", "密码不能为空！！"}, {"13800000001", "x", "密码错误"}};
		for (String[] t : tries) {
			dialogLogin(d, t[0], t[1]);
			waitForToast(t[2]);
		}
		// None of the failed tries stored a key.
		assertTrue(key().isEmpty());
		dialogLogin(d, "13800000001", "123456");
		waitForToast("登录成功！！！");
		assertPosted("loginValidateNL.json");
		assertFalse(d.isShowing());
		assertFalse(key().isEmpty());
		tap(home.findViewById(R.id.iv_menu));
		// The side menu shows the seeded user's real name once logged in.
		assertEquals("张三", text(home, R.id.tv_username));
	}

	@Test
	public void loginRules() {
		// The login screen runs the same three checks as the dialog and stays open after each
		// failure.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] tries = {{"", "1", "用户名不能为空！！"}, {"13800000001", "", "密码不能为空！！"}, {"13800000001", "x", "密码错误"}};
		for (String[] t : tries) {
			type(a, R.id.et_username, t[0]);
			type(a, R.id.et_password, t[1]);
			a.findViewById(R.id.bt_login).performClick();
			waitForToast(t[2]);
		}
		assertFalse(a.isFinishing());
		// a screen that needs a login, opened logged out, sends the user home to the login dialog
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("你还未登录，请登录。", ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
		NewIndexActivity home = next(s, NewIndexActivity.class);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.login_login));
	}

	@Test
	public void logOut() {
		SettingActivity s = menu(R.id.ll_menu6, SettingActivity.class);
		// The rl_5 row logs out; the home it returns to pops the login dialog again, which
		// loginDialog asserts.
		tap(s.findViewById(R.id.rl_5));
		assertEquals("成功退出！！！", ShadowToast.getTextOfLatestToast());
		assertTrue(key().isEmpty());
		NewIndexActivity home = next(s, NewIndexActivity.class);
		loginDialog(home);
	}

	/**
	 * Settings → rl_1 shows the account phone → rl_2 opens the password form.
	 */
	private static EditPwd1Activity editPwd() {
		SettingActivity s = menu(R.id.ll_menu6, SettingActivity.class);
		tap(s.findViewById(R.id.rl_1));
		EditPwdActivity e = next(s, EditPwdActivity.class);
		assertEquals("13800000001", text(e, R.id.tv_tel));
		tap(e.findViewById(R.id.rl_2));
		return next(e, EditPwd1Activity.class);
	}

	private static void pwds(EditPwd1Activity a, String pwd, String nw, String check) {
		type(a, R.id.et_pwd, pwd);
		type(a, R.id.et_new_pwd, nw);
		type(a, R.id.et_check_pwd, check);
		a.findViewById(R.id.bt_topbtn).performClick();
	}

	@Test
	public void changePassword() {
		EditPwd1Activity a = editPwd();
		pwds(a, "123456", "654321", "654321");
		waitForToast("修改成功！！");
		assertPosted("editUserPwd.htm");
		assertTrue(a.isFinishing());
		// login waits for its screen to finish, so it would time out if the new password were
		// refused.
		login("13800000001", "654321");
		assertPosted("loginValidateNL.json");
		// The old password must now be refused.
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(l, R.id.et_username, "13800000001");
		type(l, R.id.et_password, "123456");
		l.findViewById(R.id.bt_login).performClick();
		waitForToast("密码错误");
	}

	@Test
	public void changePasswordRules() {
		EditPwd1Activity a = editPwd();
		// Each row leaves one field empty, and the field at the same index must carry the matching
		// error.
		String[][] tries = {{"", "1", "1"}, {"1", "", "1"}, {"1", "1", ""}};
		int[] ids = {R.id.et_pwd, R.id.et_new_pwd, R.id.et_check_pwd};
		String[] msgs = {"请填写当前密码", "请填写新密码", "请填写确认密码"};
		for (int i = 0; i < 3; i++) {
			pwds(a, tries[i][0], tries[i][1], tries[i][2]);
			assertEquals(msgs[i], String.valueOf(((EditText) a.findViewById(ids[i])).getError()));
		}
		// The mismatch is caught before any request, so its toast is already showing after the
		// click.
		pwds(a, "123456", "654321", "654320");
		assertEquals("确认密码不一致！！！", ShadowToast.getTextOfLatestToast());
		// A wrong current password passes the local checks and is refused by the server.
		pwds(a, "111111", "654321", "654321");
		waitForToast("原密码错误");
		assertFalse(a.isFinishing());
	}

	@Test
	public void editProfile() {
		UserSettingActivity a = menu(R.id.ll_user, UserSettingActivity.class);
		assertEquals("张三", text(a, R.id.realname));
		assertEquals("zhangsan@example.com", text(a, R.id.email));
		tap(a.findViewById(R.id.sex));
		// Picks the second item of the sex list, which shows 女.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals("女", text(a, R.id.sex));
		type(a, R.id.realname, "张三丰");
		tap(a.findViewById(R.id.regBtn));
		waitForToast("修改成功！！");
		// The screen returns CODE_EIDTUSER to its opener and closes.
		assertEquals(BaseConst.CODE_EIDTUSER, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// The stored user JSON is updated after the screen closes, so the test waits for the new
		// name.
		waitFor(() -> new MySharePreferences().getString("user").contains("\"realname\":\"张三丰\""));
		assertTrue(new MySharePreferences().getString("user").contains("\"sex\":\"女\""));
	}

	@Test
	public void editProfileRules() {
		UserSettingActivity a = menu(R.id.ll_user, UserSettingActivity.class);
		// Each row breaks one field: a one-character name, a ten-digit phone, an email without @.
		String[][] tries = {{"张", "13800000001", "a@b.cn"}, {"张三", "1380000000", "a@b.cn"}, {"张三", "13800000001", "ab.cn"}};
		int[] ids = {R.id.realname, R.id.mobile, R.id.email};
		String[] msgs = {"真实姓名填写不正确", "请输入正确的手机号码", "邮箱格式不对"};
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) type(a, ids[j], tries[i][j]);
			tap(a.findViewById(R.id.regBtn));
			assertEquals(msgs[i], String.valueOf(((EditText) a.findViewById(ids[i])).getError()));
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void inviteCode() {
		YqmActivity a = menu(R.id.ll_menu5, YqmActivity.class);
		assertEquals("ZS0001", text(a, R.id.bt_presentercode));
		// Tapping the code copies it to the clipboard.
		a.findViewById(R.id.bt_presentercode).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ZS0001", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void customerService() {
		CustSerActivity a = menu(R.id.ll_menu4, CustSerActivity.class);
		tap(a.findViewById(R.id.iv_kftel));
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline tap starts a direct call intent with the number.
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void settingsPages() {
		SettingActivity s = menu(R.id.ll_menu6, SettingActivity.class);
		int[] rows = {R.id.rl_3, R.id.rl_4};
		String[] titles = {"通知管理", "用户指南"};
		for (int i = 0; i < 2; i++) {
			tap(s.findViewById(rows[i]));
			NewInfoActivity n = next(s, NewInfoActivity.class);
			assertEquals(titles[i], text(n, R.id.tv_title));
			// type = 1 - i, so rl_3 loads type=1 and rl_4 loads type=0.
			assertEquals("http://127.0.0.1:18080/wuliu/articledetailNL.htm?type=" + (1 - i),
					shadowOf((android.webkit.WebView) n.findViewById(R.id.wv_info)).getLastLoadedUrl());
		}
	}
}
