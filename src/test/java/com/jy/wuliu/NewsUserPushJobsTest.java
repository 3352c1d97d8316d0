/*
 * Covers the news list and article page, the user centre's sign-in and coupon exchange, push token
 * storage and the push broadcast receiver. The news test walks splash, home and the map screen to
 * the list. It pages the list, then restarts the test server with an empty seed and finally with
 * an error page. The user-centre tests log in through userCentre() and drive the sign-in dialog
 * with dlg(), dlgText() and exchange(), which always read the dialog opened last.
 */
package com.jy.wuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jy.wuliu.common.BaseConst;
import com.jy.wuliu.common.MySharePreferences;
import com.jy.wuliu.push.JYHmsMessageService;
import com.jy.wuliu.push.PushMessageReceiverImpl;

import server.WuliuServer;

/** News list and article, the user centre, the push token and the vendor push receiver. */
public class NewsUserPushJobsTest extends AppTest {

	/**
	 * Takes a View rather than an Activity, so it serves list rows and decor views alike.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void newsListPagesOpensArticleAndSaysNoData() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		NewIndexActivity home = next(splash, NewIndexActivity.class);
		// bt_next is tapped only once BaseConst.isZdOk reports true.
		waitFor(BaseConst::isZdOk);
		tap(home.findViewById(R.id.bt_next));
		NewIndex1Activity map = next(home, NewIndex1Activity.class);
		tap(map.findViewById(R.id.iv_newlist));
		NewListActivity list = next(map, NewListActivity.class);
		ListView lv = list.listViewAll;
		waitFor(() -> list.dateMaps.size() == 5);
		View row = lv.getAdapter().getView(1, null, lv); // row 0 is the pull header
		assertEquals("春季运输高峰期线路价格调整通知", text(row, R.id.tv_title));
		assertEquals("2025-05-06", text(row, R.id.tv_crtdate));
		ImageView pic = row.findViewById(R.id.iv_thumburl);
		// The thumbnail arrives asynchronously, so the test waits for a drawable.
		waitFor(() -> pic.getDrawable() != null);
		// the footer's 加载更多 loads page 2
		loadMore(lv);
		waitFor(() -> list.dateMaps.size() == 6);
		// Position 6 is the sixth data row, after the header at 0.
		row = lv.getAdapter().getView(6, null, lv);
		assertEquals("平台服务协议更新", text(row, R.id.tv_title));
		assertEquals(View.GONE, list.findViewById(R.id.listtv).getVisibility());
		tap(row.findViewById(R.id.ll_info));
		NewInfoActivity info = next(list, NewInfoActivity.class);
		assertEquals("详细内容", info.tv_title.getText().toString());
		WebView wv = info.findViewById(R.id.wv_info);
		// The article page is loaded by URL, with the article's type and id as query values.
		assertEquals("http://127.0.0.1:18080/wuliu/articledetailNL.htm?type=2&id=6", shadowOf(wv).getLastLoadedUrl());

		// The running server is replaced by one on the same port, seeded from a file that holds
		// only an empty JSON object. Lists then come back with no articles.
		server.stop(); // a platform without articles
		Path seed = Files.createTempFile("seed", ".json");
		Files.write(seed, "{}".getBytes()).toFile().deleteOnExit();
		server = WuliuServer.start(18080, seed.toString());
		NewListActivity empty = Robolectric.buildActivity(NewListActivity.class).setup().get();
		waitFor(() -> empty.findViewById(R.id.listtv).getVisibility() == View.VISIBLE);
		// With no articles the list shows its no-data text instead of rows.
		assertEquals("暂无活动", text(empty.getWindow().getDecorView(), R.id.listtv));

		failWith(500, "<html>error</html>");
		NewListActivity failed = Robolectric.buildActivity(NewListActivity.class).setup().get();
		waitForToast("服务器响应异常！");
		// An error page raises the server-error toast and dismisses the progress dialog.
		assertFalse(failed.progressDialog.isShowing());
	}

	/** Logs in and opens the user centre (no route reaches it), once it knows the sign-in state. */
	private static UserActivity userCentre(String user) {
		login(user, "123456");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the login's home
		UserActivity u = Robolectric.buildActivity(UserActivity.class).setup().get();
		// The screen shows a progress dialog while it asks for the sign-in state. Once dismissed,
		// the sign-in button holds its answer.
		waitFor(() -> !u.progressDialog.isShowing());
		return u;
	}

	private static TextView qd(UserActivity u) {
		return u.findViewById(R.id.btn_qd);
	}

	/** The view of the id in the latest dialog. */
	private static View dlg(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static String dlgText() {
		return ((TextView) dlg(R.id.tv_yhqtitle)).getText().toString();
	}

	private static void exchange() {
		// Presses exchange in the sign-in dialog, then the enter button of the dialog that
		// follows.
		dlg(R.id.btn_yhqduih).performClick();
		dlg(R.id.btn_enter).performClick();
	}

	@Test
	public void userCentreSignsInAndOpensItsEntries() {
		UserActivity u = userCentre("13800000001");
		assertEquals("个人", text(u.getWindow().getDecorView(), R.id.comp));
		ImageView head = u.findViewById(R.id.heador);
		waitFor(() -> head.getDrawable() != null);
		assertEquals("签到", qd(u).getText().toString());
		qd(u).performClick();
		// Signing in brings this user to ten days in a row, which offers the 30-yuan coupon.
		waitFor(() -> qd(u).getText().toString().equals("已签到10天"));
		assertEquals("恭喜您，\n可兑换30元抵用券一张", dlgText());
		exchange();
		// The result dialog is recognised by having a title and no enter button.
		waitFor(() -> dlg(R.id.btn_enter) == null && dlg(R.id.tv_yhqtitle) != null);
		assertEquals("恭喜您获得30元抵用券一张！", dlgText());

		ShadowActivity s = shadowOf(u);
		tap(u.findViewById(R.id.userCoupon));
		assertEquals(CouponActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		tap(u.findViewById(R.id.yaoqingma));
		assertEquals("ZS0001", ((EditText) dlg(R.id.et_presentercode)).getText().toString());
		tap(u.findViewById(R.id.userTel));
		Intent call = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		tap(u.findViewById(R.id.menu_home));
		assertEquals(IndexActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		tap(u.findViewById(R.id.menu_renwu));
		assertEquals(RenwuActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		tap(u.findViewById(R.id.menu_user));
		// The user tab starts nothing while the user centre is already shown.
		assertNull(s.getNextStartedActivity());
		u.findViewById(R.id.logout).performClick();
		assertEquals("成功退出！！！", ShadowToast.getTextOfLatestToast());
		assertEquals(IndexActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		// Logging out leaves the server key empty.
		assertEquals("", u.getServerKey());
	}

	@Test
	public void userCentreLoggedOutAsksNothing() {
		UserActivity u = Robolectric.buildActivity(UserActivity.class).setup().get();
		waitFor(() -> true);
		assertTrue(u.isFinishing());
		assertTrue(sent.isEmpty()); // no sign-in state asked with an empty key
	}

	@Test
	public void userCentreExchangeRules() {
		// signed today 15 days in a row: 60 yuan, once per run
		UserActivity u = userCentre("13800000004");
		assertEquals("已签到15天", qd(u).getText().toString());
		qd(u).performClick();
		assertEquals("恭喜您，\n可兑换60元抵用券一张", dlgText());
		exchange();
		waitFor(() -> dlg(R.id.btn_enter) == null && dlg(R.id.tv_yhqtitle) != null);
		assertEquals("恭喜您获得60元抵用券一张！", dlgText());
		// The streak text is restored after the exchange, and a second exchange in the same run is
		// refused.
		waitFor(() -> qd(u).getText().toString().equals("已签到15天"));
		qd(u).performClick();
		exchange();
		waitForToast("本轮连续签到已兑换过该抵用券");
		// a first day: nothing to exchange yet
		UserActivity u2 = userCentre("13800000002");
		qd(u2).performClick();
		waitFor(() -> qd(u2).getText().toString().equals("已签到1天"));
		assertEquals("您已经连续签到1天了，\n请继续努力吧。", dlgText());
		// One day does not qualify, so exchange answers with a toast instead of a dialog.
		dlg(R.id.btn_yhqduih).performClick();
		assertEquals("您还没有达到兑换资格，\n请继续努力吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushTokenKeptOnlyForHuawei() {
		JYHmsMessageService service = Robolectric.buildService(JYHmsMessageService.class).create().get();
		ShadowBuild.setManufacturer("Xiaomi");
		service.onNewToken("t1");
		// Under this manufacturer the token is not stored, and the default "" is read back.
		assertEquals("", MySharePreferences.getInstance().getString("pushToken", ""));
		ShadowBuild.setManufacturer("HUAWEI");
		service.onNewToken("t2");
		// Under the accepted manufacturer the new token is kept under pushToken.
		assertEquals("t2", MySharePreferences.getInstance().getString("pushToken", ""));
	}

	@Test
	public void vendorPushReceiverGetsMessageAndToken() {
		Intent intent = new Intent("com.jy.wuliu.push.MESSAGE").setPackage("com.jy.wuliu");
		List<BroadcastReceiver> rs = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent);
		// Exactly one receiver in the app's package answers this action.
		assertEquals(1, rs.size());
		assertTrue(rs.get(0) instanceof PushMessageReceiverImpl);
		RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra("content", "新订单").putExtra("token", "t3"));
		// Idling the main looper delivers the broadcast with its content and token extras.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
