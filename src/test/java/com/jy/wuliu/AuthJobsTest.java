/*
 * Drives the real-name check: the 认证 menu entry, the person form, the three-screen company chain
 * and the result, failure and review screens. entry logs a seeded user in, goes through the splash
 * screen to home and taps 认证; the server's answer about the user decides which screen opens.
 * upload stands in for the album with a generated PNG, and answer passes result codes from a
 * finished child back to its parent by hand. After a submit, each test enters again and reads the
 * stored company JSON to see what the server kept.
 */
package com.jy.wuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jy.wuliu.common.MySharePreferences;

import server.WuliuServer;

/** Real-name check: entry from the side menu, the person form, the company chain, the result screens. */
public class AuthJobsTest extends AppTest {

	/**
	 * Set by every entry call, so after several entries it holds the last user's home screen.
	 */
	private static NewIndexActivity home;

	/** Logs in, starts the app, taps 认证 in the side menu and builds the screen it opens. */
	private static <T extends Activity> T entry(String user, Class<T> type) {
		login(user, "123456");
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(s).clearNextStartedActivities(); // the home screen the login opened
		// Lets the splash delay pass so that it opens the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		home = next(s, NewIndexActivity.class);
		tap(home.findViewById(R.id.ll_menu7));
		// The screen depends on the server's answer, so the test waits for an intent before
		// building it.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return next(home, type);
	}

	/** Taps an upload area, picks 本地上传 and answers the album with a small picture; waits for the upload. */
	private static void upload(BaseActivity a, int area) throws Exception {
		tap(a.findViewById(area));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.confirm_cancel).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Every upload writes the same file in the cache directory, overwriting the previous
		// picture.
		File f = new File(a.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The hidden progress dialog marks the end of the upload; the choice dialog must be closed
		// by then.
		waitFor(() -> !a.progressDialog.isShowing());
		assertTrue(!d.isShowing());
	}

	/** Hands the child's answer back to the screen that opened it. */
	private static void answer(Activity parent, Activity child, int code) {
		// The child must have finished with this code; its own intent is handed back as the
		// request.
		assertTrue(child.isFinishing());
		assertEquals(code, shadowOf(child).getResultCode());
		shadowOf(parent).receiveResult(child.getIntent(), code, null);
	}

	private static void toast(Activity a, int button, String text) {
		// Clears older toasts so that an identical earlier message cannot end the wait.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		waitForToast(text);
	}

	/**
	 * Reads the user JSON that the app stores after login and entry.
	 */
	private static JSONObject company() throws Exception {
		return new JSONObject(new MySharePreferences().getString("user")).getJSONObject("company");
	}

	@Test
	public void entryFollowsTheUsersState() {
		// Users are 1380000000 plus a digit; "2" opens AuthIdActivity, and so on pairwise. "1"
		// comes last, so home is user 1's screen.
		String[] users = {"2", "3", "4", "5", "6", "1"};
		Class<?>[] screens = {AuthIdActivity.class, AuthComActivity.class, AuthComResultActivity.class,
				AuthFailActivity.class, AuthActivity.class, AuthIdResultActivity.class};
		for (int i = 0; i < users.length; i++) {
			entry("1380000000" + users[i], screens[i].asSubclass(Activity.class));
		}
		server.stop(); // a new server knows no session: the stored key is refused
		server = WuliuServer.start(18080, null);
		tap(home.findViewById(R.id.ll_menu7));
		waitForToast("请先登录");
		// The refused key opens no screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void personFormRedoFromPassedSubmits() throws Exception {
		AuthIdResultActivity passed = entry("13800000001", AuthIdResultActivity.class);
		passed.findViewById(R.id.auth_reset).performClick();
		AuthIdActivity a = next(passed, AuthIdActivity.class);
		toast(a, R.id.bt_submit, "请输入真实姓名");
		type(a, R.id.et_name, "李四");
		// A 14-digit number is refused; the 18-digit one below passes.
		type(a, R.id.et_idno, "11010519900101");
		toast(a, R.id.bt_submit, "请输入正确的身份证号");
		type(a, R.id.et_idno, "110105199001012222");
		toast(a, R.id.bt_submit, "请上传身份证人像面");
		upload(a, R.id.sfz);
		// After the front side, its picture replaces its placeholder while the back placeholder
		// stays.
		assertEquals(View.VISIBLE, a.findViewById(R.id.sfz_img).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.relative_sfz).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.relative_sfz2).getVisibility());
		toast(a, R.id.bt_submit, "请上传身份证国徽面");
		upload(a, R.id.sfz2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sfz2_img).getVisibility());
		toast(a, R.id.bt_submit, "提交成功，请等待审核");
		// Result code 2 from the form also closes the passed-result screen.
		answer(passed, a, 2);
		assertTrue(passed.isFinishing());

		// The same user now enters AuthActivity, and the stored company holds what the form sent.
		entry("13800000001", AuthActivity.class);
		JSONObject c = company();
		assertEquals("3", c.getString("ischeck"));
		assertEquals("李四", c.getString("legal"));
		assertEquals("110105199001012222", c.getString("legalIdNo"));
		// The uploads are numbered in order: the front 1, the back 2.
		assertTrue(c.getString("legalUrl").endsWith("1_temp1.png"));
		assertTrue(c.getString("legalBackUrl").endsWith("2_temp1.png"));
	}

	@Test
	public void companyChainSubmitsAndCloses() throws Exception {
		AuthComActivity com = entry("13800000003", AuthComActivity.class);
		toast(com, R.id.bt_next, "请输入企业名称");
		type(com, R.id.et_comp, "北京王五商贸有限公司");
		toast(com, R.id.bt_next, "请输入法人姓名");
		type(com, R.id.et_person, "王五");
		// A four-digit id number is refused.
		type(com, R.id.et_person_id, "1101");
		toast(com, R.id.bt_next, "请输入正确的身份证号");
		type(com, R.id.et_person_id, "110105198001013333");
		com.findViewById(R.id.bt_next).performClick();
		AuthComUploadActivity files = next(com, AuthComUploadActivity.class);

		View nextBtn = files.findViewById(R.id.au_com_next2);
		toast(files, R.id.au_com_next2, "请上传营业执照");
		// Grey before any upload; the loop below expects blue after each.
		assertEquals(files.getColor(R.color.shape_corner_grey), ((ColorDrawable) nextBtn.getBackground()).getColor());
		int[] areas = {R.id.yyzz, R.id.frsfz, R.id.frsfz2, R.id.swdjz, R.id.zzjgdmz};
		int[] imgs = {R.id.yyzz_img, R.id.frsfz_img, R.id.frsfz2_img, R.id.swdjz_img, R.id.zzjgdmz_img};
		int[] marks = {R.id.relative_yyzz, R.id.relative_frsfz, R.id.relative_frsfz2, R.id.relative_swdjz, R.id.relative_zzjgdmz};
		for (int i = 0; i < areas.length; i++) {
			upload(files, areas[i]);
			for (int j = 0; j < areas.length; j++) {
				// Areas already uploaded show their picture and hide their placeholder; the rest
				// still show the placeholder.
				assertEquals(j <= i ? View.VISIBLE : View.GONE, files.findViewById(imgs[j]).getVisibility());
				assertEquals(j <= i ? View.GONE : View.VISIBLE, files.findViewById(marks[j]).getVisibility());
			}
			assertEquals(files.getColor(R.color.shape_corner_blue), ((ColorDrawable) nextBtn.getBackground()).getColor());
		}
		nextBtn.performClick();
		AuthUploadActivity last = next(files, AuthUploadActivity.class);
		toast(last, R.id.bt_submit, "请上传授权委托书");
		upload(last, R.id.sqwts);
		assertEquals(View.VISIBLE, last.findViewById(R.id.sqwts_img).getVisibility());
		toast(last, R.id.bt_submit, "提交成功，请等待审核");
		// Code 4 closes the file screen, whose code 3 closes the first screen, which returns 2.
		answer(files, last, 4);
		answer(com, files, 3);
		assertTrue(com.isFinishing());
		assertEquals(2, shadowOf(com).getResultCode());

		entry("13800000003", AuthActivity.class);
		JSONObject c = company();
		assertEquals("北京王五商贸有限公司", c.getString("comp"));
		assertEquals("王五", c.getString("legal"));
		assertEquals("110105198001013333", c.getString("legalIdNo"));
		// the server numbers its uploads in order: the five of the second screen, then the letter
		String[] keys = {"businesslicense", "legalUrl", "legalBackUrl", "contractFile", "organizationFile", "attorneyfile"};
		for (int i = 0; i < keys.length; i++) {
			// Index i maps to upload i + 1: businesslicense ends in 1_temp1.png, attorneyfile in
			// 6_temp1.png.
			assertTrue(keys[i], c.getString(keys[i]).endsWith((i + 1) + "_temp1.png"));
		}
	}

	@Test
	public void resultScreensShowFilesAndReset() {
		AuthComResultActivity com = entry("13800000004", AuthComResultActivity.class);
		assertEquals("上海赵六物流有限公司", ((TextView) com.findViewById(R.id.auth_com_result_company)).getText().toString());
		assertEquals("赵六", ((TextView) com.findViewById(R.id.auth_com_result_person)).getText().toString());
		assertEquals("310115198502023456", ((TextView) com.findViewById(R.id.auth_com_result_person_id)).getText().toString());
		// Tapping a file row opens ImageActivity with the stored path as its url extra.
		com.findViewById(R.id.auth_com_result_sfz_dj).performClick();
		assertEquals("seed/idcard.png", next(com, ImageActivity.class).getIntent().getStringExtra("url"));
		com.findViewById(R.id.auth_com_result_yyzz_dj).performClick();
		assertEquals("seed/license.png", next(com, ImageActivity.class).getIntent().getStringExtra("url"));

		AuthIdResultActivity id = entry("13800000001", AuthIdResultActivity.class);
		assertEquals("张三", ((TextView) id.findViewById(R.id.auth_id_result_person)).getText().toString());
		// A person's result hides the letter-of-attorney row and shows the back of the id card.
		assertEquals(View.GONE, id.findViewById(R.id.auth_id_result_sqwts).getVisibility());
		assertEquals(View.VISIBLE, id.findViewById(R.id.auth_id_result_sfz2).getVisibility());
		id.findViewById(R.id.auth_id_result_sfz2_dj).performClick();
		assertEquals("seed/idcard.png", next(id, ImageActivity.class).getIntent().getStringExtra("url"));
		id.findViewById(R.id.auth_reset).performClick();
		AuthIdActivity form = next(id, AuthIdActivity.class);
		// Backing out of the form returns 0, which leaves the result screen open, unlike the 2
		// above.
		form.findViewById(R.id.iv_left).performClick();
		answer(id, form, 0);
		assertTrue(!id.isFinishing());

		AuthFailActivity fail = entry("13800000005", AuthFailActivity.class);
		assertEquals("营业执照照片不清晰，请重新上传", ((TextView) fail.findViewById(R.id.auth_fail_msg)).getText().toString());
		fail.findViewById(R.id.auth_reset).performClick();
		// Code 2 from the company form closes the failure screen.
		shadowOf(fail).receiveResult(next(fail, AuthComActivity.class).getIntent(), 2, null);
		assertTrue(fail.isFinishing());

		AuthActivity review = entry("13800000006", AuthActivity.class);
		// The review message is the second child of the reset button's parent.
		View msg = ((android.view.ViewGroup) review.findViewById(R.id.auth_reset).getParent()).getChildAt(1);
		assertTrue(((TextView) msg).getText().toString().contains("审核中"));
		review.findViewById(R.id.auth_reset).performClick();
		next(review, AuthComActivity.class);
	}
}
