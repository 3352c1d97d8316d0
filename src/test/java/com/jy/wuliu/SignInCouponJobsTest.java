package com.jy.wuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import com.jy.wuliu.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily sign-in of the home's side menu, and my coupons. */
public class SignInCouponJobsTest extends AppTest {

	/** Logs in, starts the app and returns the home screen once it knows the sign-in state. */
	private static NewIndexActivity home(String user) {
		if (user != null) {
			login(user, "123456");
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		NewIndexActivity home = next(splash, NewIndexActivity.class);
		waitFor(() -> home.ll_menu3.hasOnClickListeners());
		home.findViewById(R.id.iv_menu).performClick();
		return home;
	}

	/** The text of the latest dialog, once it shows the wanted one. */
	private static String dialogText() {
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_yhqtitle) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_yhqtitle)).getText().toString();
	}

	private static void tapInDialog(int id) {
		tap(ShadowDialog.getLatestDialog().findViewById(id));
	}

	@Test
	public void signInShowsRulesAndExchanges() {
		NewIndexActivity home = home("13800000001"); // 9 days up to yesterday
		tap(home.ll_menu3);
		Dialog rules = ShadowDialog.getShownDialogs().stream() // the rules picture, still open
				.filter(d -> d.isShowing() && ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView)
				.findFirst().orElse(null);
		assertTrue("rules picture", rules != null);
		assertEquals("恭喜您，\n可兑换30元抵用券一张", dialogText());
		tapInDialog(R.id.btn_yhqduih);
		assertEquals("确定兑换抵用券吗？", dialogText());
		tapInDialog(R.id.btn_enter);
		waitFor(() -> dialogText().startsWith("恭喜您获得"));
		assertEquals("恭喜您获得30元抵用券一张！", dialogText());
	}

	@Test
	public void signInRules() {
		// signed today already: the same dialog, no new sign-in; 60 yuan at 15 days
		NewIndexActivity home = home("13800000004");
		tap(home.ll_menu3);
		assertEquals("恭喜您，\n可兑换60元抵用券一张", dialogText());
		// below 5 days: exchange refused
		home = home("13800000002");
		NewIndexActivity other = home(null);
		tap(other.ll_menu3);
		assertEquals("您已经连续签到1天了，\n请继续努力吧。", dialogText());
		tapInDialog(R.id.btn_yhqduih);
		assertEquals("您还没有达到兑换资格，\n请继续努力吧", ShadowToast.getTextOfLatestToast());
		// the first screen still offers to sign in: the server refuses a second one on the day
		tap(home.ll_menu3);
		waitForToast("今天已经签到过了");
	}

	/** The coupon screen of the side menu, once its counts and list are there. */
	private static CouponActivity coupons(String user) {
		NewIndexActivity home = home(user);
		tap(home.ll_menu2);
		CouponActivity c = next(home, CouponActivity.class);
		int[] counts = {R.id.btn1, R.id.btn2, R.id.btn3};
		waitFor(() -> Arrays.stream(counts).allMatch(b -> ((TextView) c.findViewById(b)).getText().toString().contains("(")) && !c.progressDialog.isShowing());
		return c;
	}

	@Test
	public void myCouponsTabs() {
		CouponActivity c = coupons("13800000001");
		assertEquals("未使用(2)", ((TextView) c.findViewById(R.id.btn1)).getText().toString());
		assertEquals("已使用(1)", ((TextView) c.findViewById(R.id.btn2)).getText().toString());
		assertEquals("已过期(1)", ((TextView) c.findViewById(R.id.btn3)).getText().toString());
		int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3}, tabs = {R.id.iv1, R.id.iv2, R.id.iv3};
		int[] bgs = {R.drawable.yhqbg, R.drawable.yhqbg2, R.drawable.yhqbg3}, rows = {2, 1, 1};
		for (int t = 0; t < 3; t++) {
			tap(c.findViewById(ids[t]));
			int n = rows[t];
			waitFor(() -> !c.progressDialog.isShowing() && c.dateMaps.size() == n);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertEquals(0xff2ebdfa, ((TextView) c.findViewById(ids[t])).getCurrentTextColor());
			assertEquals(View.VISIBLE, c.findViewById(tabs[t]).getVisibility());
			View card = c.findViewById(R.id.gotoDtl);
			assertEquals(CommonUtil.getDrawable(bgs[t]).getConstantState(), card.getBackground().getConstantState());
			assertEquals(c.dateMaps.get(0).get("themoney").toString(), ((TextView) card.findViewById(R.id.themoney)).getText().toString());
			assertTrue(((TextView) card.findViewById(R.id.syqx)).getText().toString().matches("使用期限   \\d{4}-\\d\\d-\\d\\d - \\d{4}-\\d\\d-\\d\\d"));
			assertEquals(View.GONE, c.findViewById(R.id.listtv).getVisibility());
		}
	}

	@Test
	public void noCouponsText() {
		CouponActivity c = coupons("13800000002");
		assertEquals("未使用(0)", ((TextView) c.findViewById(R.id.btn1)).getText().toString());
		waitFor(() -> c.findViewById(R.id.listtv).getVisibility() == View.VISIBLE);
		assertEquals("暂无优惠券", ((TextView) c.findViewById(R.id.listtv)).getText().toString());
	}
}
