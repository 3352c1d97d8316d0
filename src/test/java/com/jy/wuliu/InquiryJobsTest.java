/*
 * Drives the inquiry screen through Robolectric. index() reuses MapJobsTest.points() to fix both
 * ends, then waits for the goods list. The tests cover quote lookup, the inquiry form's checks in
 * order, single coupon selection, the hand-off to the details screen, paged common addresses with
 * deletion, and the leave dialog. shown(), choose() and button() each act on whichever dialog
 * opened last, so every step must answer dialogs in the order they appear. A login, the server's
 * stored addresses or a used coupon set earlier in a test holds for its later steps.
 */
package com.jy.wuliu;

import static com.jy.wuliu.MapJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.jy.wuliu.common.BaseConst;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Quotes, inquiries, common addresses, leave. */
public class InquiryJobsTest extends AppTest {

	/** The inquiry screen after MapJobsTest.points(), its goods loaded. */
	static IndexActivity index() {
		NewIndex1Activity p = points();
		tap(p.findViewById(R.id.bt_next));
		IndexActivity a = next(p, IndexActivity.class);
		// goods is read by reflection. Waiting until it is non-empty means choose(a, R.id.div_3,
		// 0) later has a first line to pick.
		waitFor(() -> !((List<?>) ReflectionHelpers.getField(a, "goods")).isEmpty());
		return a;
	}

	/** Taps the view and picks that line of the list it opens. */
	static void choose(Activity a, int id, int item) {
		tap(a.findViewById(id));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static String shown(int id) {
		// Gives "" when no dialog exists or it has no view with that id. waitFor conditions built
		// on it then stay false instead of throwing.
		View v = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	static void submit(IndexActivity a, String toast) {
		tap(a.findViewById(R.id.button3));
		// Each call checks the toast raised by this one tap. The message names the first field the
		// form still finds missing.
		assertEquals(toast, toast());
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// The always-true condition passes through waitFor once, so whatever it runs before
		// checking happens after the click.
		waitFor(() -> true);
	}

	@Test
	public void quoteQuery() {
		IndexActivity a = index();
		tap(a.findViewById(R.id.button2));
		waitFor(() -> shown(R.id.list).length() > 0);
		// The first quoted line joins the two districts chosen in points() and shows goods and a
		// price per ton. The whole list holds six lines.
		assertTrue(shown(R.id.list).startsWith("北京市-北京市-朝阳区 ~ 上海市-上海市-浦东新区  钢材  ￥180/吨\n"));
		assertEquals(6, shown(R.id.list).split("\n").length);
		// The second transport type makes the same query come back with the server's no-quote
		// message.
		choose(a, R.id.et_transporttype, 1);
		tap(a.findViewById(R.id.button2));
		waitFor(() -> shown(R.id.list).equals("未查到相关的物流线路报价！"));
	}

	@Test
	public void inquiry() {
		// An inquiry without login is refused before any field is checked.
		tap(index().findViewById(R.id.button3));
		assertEquals("您还未登录，请先登录", toast());
		login("13800000002", "123456");
		IndexActivity a = index();
		// The checks run in a fixed order: transport type, goods kind, arrival date, quantity,
		// price, contact. Each step fills one field so the next message can surface.
		submit(a, "运输类型必须选择");
		choose(a, R.id.et_transporttype, 0);
		submit(a, "货物种类必须选择");
		choose(a, R.id.div_3, 0);
		assertEquals("钢材", text(a, R.id.i_txt3));
		submit(a, "到货日期必须选择");
		tap(a.findViewById(R.id.goodsdate));
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(a, R.id.goodsdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		submit(a, "数量必须填写");
		type(a, R.id.i_txt4, "12.34567");
		// The quantity keeps at most three decimals: 12.34567 is cut to 12.345, not rounded to
		// 12.346.
		assertEquals("12.345", text(a, R.id.i_txt4));
		submit(a, "价格必须填写");
		type(a, R.id.i_txt5, "99.9999");
		// The price field obeys the same limit: 99.9999 becomes 99.999.
		assertEquals("99.999", text(a, R.id.i_txt5));
		// The contact is emptied so its rule is the one the next submit reaches.
		type(a, R.id.contact, "");
		submit(a, "联系人必须填写");
		type(a, R.id.contact, "李四");
		choose(a, R.id.unit, 1);
		assertEquals("元/千克", text(a, R.id.unitTxt));
		choose(a, R.id.tv_istax, 1);
		choose(a, R.id.et_ischarter, 1);
		// The charter choice is kept as the picked index in the view's tag, here "1" for the
		// second line.
		assertEquals("1", a.findViewById(R.id.et_ischarter).getTag());

		tap(a.findViewById(R.id.button3));
		assertEquals("是否补充完善装卸点信息？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative answer skips the loading and unloading details and submits at once. The
		// reply is a 60-yuan coupon dialog, whose enter button opens RenwuActivity.
		button(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> shown(R.id.tv_yhqtitle).equals("恭喜您获得60元抵用券一张！"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		next(a, RenwuActivity.class);
	}

	@Test
	public void inquiryWithDetails() {
		login("13800000001", "123456");
		IndexActivity a = index();
		// The user owns two coupons. The coupon dialog lists them from dateMaps.
		waitFor(() -> a.dateMaps.size() == 2);
		choose(a, R.id.et_transporttype, 0);
		choose(a, R.id.div_3, 0);
		tap(a.findViewById(R.id.goodsdate));
		button(DialogInterface.BUTTON_POSITIVE);
		type(a, R.id.i_txt4, "20");
		type(a, R.id.i_txt5, "180");
		tap(a.findViewById(R.id.div_coupon));
		AlertDialog c = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = c.getListView();
		tap(row(lv, 0).findViewById(R.id.gotoDtl));
		// Selecting row 1 clears row 0, so at most one coupon is marked "1" at a time.
		tap(row(lv, 1).findViewById(R.id.gotoDtl));
		assertEquals("0", a.dateMaps.get(0).get("isSelected"));
		assertEquals("1", a.dateMaps.get(1).get("isSelected"));
		// Tapping the selected row again unmarks it. Tapping row 0 afterwards leaves row 0 as the
		// only choice.
		tap(row(lv, 1).findViewById(R.id.gotoDtl));
		assertEquals("0", a.dateMaps.get(1).get("isSelected"));
		tap(row(lv, 0).findViewById(R.id.gotoDtl));
		c.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming writes the chosen coupon's amount, 30.0, into the form.
		assertEquals("30.0", text(a, R.id.i_coupon));

		tap(a.findViewById(R.id.button3));
		// The positive answer opens LogisticSaveActivity. It carries the coupon id and the typed
		// quantity as string extras.
		button(DialogInterface.BUTTON_POSITIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("1", i.getStringExtra("couponid"));
		assertEquals("20", i.getStringExtra("quantity"));
		// The details screen is built from the captured intent, so it shows the loading district
		// and unloading street from the map steps.
		LogisticSaveActivity s = Robolectric.buildActivity(LogisticSaveActivity.class, i).setup().get();
		assertEquals("北京市-北京市-朝阳区", text(s, R.id.originEt));
		assertEquals("世纪大道100号", text(s, R.id.downlpAddrEt));
		type(s, R.id.lpContactEt, "王装货");
		tap(s.findViewById(R.id.button3));
		waitForToast("您的询价提交完成，我们客服会尽快联系您。");
		assertEquals(RenwuActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		// the coupon is used now: the server refuses it on either screen
		s = Robolectric.buildActivity(LogisticSaveActivity.class, i).setup().get();
		tap(s.findViewById(R.id.button3));
		waitForToast("优惠券不可用");
		tap(a.findViewById(R.id.button3));
		// On the direct path the server's refusal appears in the latest dialog's list view, with
		// the platform's title.
		button(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> shown(R.id.list).equals("优惠券不可用"));
		assertEquals("示例货运提示", shown(R.id.title));
	}

	/** 常用地址 from the side menu's settings, its first page listed. */
	static AddrActivity addresses(int shown) {
		// Reaches AddrActivity through home, side menu, settings and rl_2. It waits until dateMaps
		// holds the number of rows the caller expects on the first page.
		login("13800000001", "123456");
		NewIndexActivity home = home();
		tap(home.findViewById(R.id.iv_menu));
		tap(home.findViewById(R.id.ll_menu6));
		SettingActivity set = next(home, SettingActivity.class);
		tap(set.findViewById(R.id.rl_2));
		AddrActivity a = next(set, AddrActivity.class);
		waitFor(() -> a.dateMaps.size() == shown);
		return a;
	}

	@Test
	public void commonAddresses() {
		AddrActivity a = addresses(2);
		ListView lv = a.findViewById(R.id.xListView);
		assertEquals("花园路10号", ((TextView) row(lv, 0).findViewById(R.id.tv_onaddress)).getText());
		// btn_xj copies the row into the BD_ fields for loading and the BDX_ fields for unloading
		// in BaseConst, then opens IndexActivity.
		row(lv, 0).findViewById(R.id.btn_xj).performClick();
		assertEquals("金水区", BaseConst.BD_District);
		assertEquals("海淀区", BaseConst.BDX_District);
		assertEquals("刘收货", BaseConst.BDX_downcontact);
		assertEquals(39.9593, BaseConst.BDX_latitude, 1e-9);
		next(a, IndexActivity.class);
		// After a delete the list is fetched again and keeps only the other address.
		row(lv, 0).findViewById(R.id.btn_sc).performClick();
		waitForToast("删除成功");
		waitFor(() -> a.dateMaps.size() == 1);
		assertEquals("北京市-北京市-朝阳区", a.dateMaps.get(0).get("origin"));
	}

	@Test
	public void commonAddressesPaged() throws Exception {
		// The server's stored address list is changed through reflection. Four copies join the two
		// seeded entries, so six are stored and the first page shows five.
		List<JSONObject> stored = ReflectionHelpers.getField(server, "addresses");
		for (int n = 0; n < 4; n++) {
			// Each copy is a clone, so putting a new id does not touch the stored first entry.
			JSONObject copy = (JSONObject) stored.get(0).clone();
			copy.put("id", 900 + n);
			stored.add(copy);
		}
		AddrActivity a = addresses(5);
		ListView lv = a.findViewById(R.id.xListView);
		loadMore(lv);
		waitFor(() -> a.dateMaps.size() == 6);
		// a delete lists the first page again
		row(lv, 5).findViewById(R.id.btn_sc).performClick();
		waitForToast("删除成功");
		waitFor(() -> a.dateMaps.size() == 5);
		// a refresh that the server refuses empties the list, and the list view knows it
		failWith(200, "{\"d\":\"N\"}");
		a.ixListViewListener.onRefresh();
		// Advancing the main looper two seconds lets anything the refresh posts for later run.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(a.dateMaps::isEmpty);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void leave() {
		NewIndexActivity home = home();
		// home is created first, so confirming the exit dialog on this screen must finish both
		// activities.
		IndexActivity a = Robolectric.buildActivity(IndexActivity.class).setup().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("是否退出示例货运？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing() && home.isFinishing());
	}
}
