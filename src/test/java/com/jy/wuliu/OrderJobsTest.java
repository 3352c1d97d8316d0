/*
 * Tests the order screens reached from the side menu. orders() logs in as the user with an order
 * in every state, opens the order list and waits for its first page and all six state counts. Rows
 * are built straight from the list's adapter, past its single header. detail() and map() open the
 * detail and route screens from a row. The comment tests answer the photo picker by feeding
 * results into CommentActivity, pass CommentFinishActivity's result back up to the list and read
 * the saved comment. Failing server replies are set with failWith before the screen that should
 * see them.
 */
package com.jy.wuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Order jobs from the home screen's side menu: list, confirm receipt, detail, route map, comment, comments, picture. */
public class OrderJobsTest extends AppTest {

	/** Logs in as the user with orders in every state and opens 订单跟踪 from the side menu. */
	private static RenwuActivity orders() {
		login("13800000001", "123456");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(500);
		NewIndexActivity home = next(splash, NewIndexActivity.class);
		tap(home.findViewById(R.id.iv_menu));
		tap(home.findViewById(R.id.ll_menu1));
		RenwuActivity r = next(home, RenwuActivity.class);
		int[] badges = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
		// The rows and each badge's count come back separately. Waiting for all of them keeps
		// later count checks from reading an empty badge.
		waitFor(() -> r.dateMaps.size() == 4 && Arrays.stream(badges).allMatch(b -> text(r, b).length() > 0)); // each count answered
		return r;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Object in, int id) {
		// Looks the id up in an Activity or in a View, so rows and dialog items share one helper.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Row i of the order list, as the list builds it. */
	private static View row(RenwuActivity r, int i) {
		ListView l = r.findViewById(R.id.xListView);
		// Adds 1 to skip the list's header, so i = 0 is the first order.
		return l.getAdapter().getView(i + 1, null, l);
	}

	private static LogisticQutoeDtlActivity detail(RenwuActivity r, int i) {
		tap(row(r, i).findViewById(R.id.gotoDtl));
		LogisticQutoeDtlActivity d = next(r, LogisticQutoeDtlActivity.class);
		// The order type is filled only when the detail reply arrives, so its presence marks the
		// screen as loaded.
		waitFor(() -> text(d, R.id.tv_orderType).length() > 0);
		return d;
	}

	private static void loadMore(RenwuActivity r) {
		loadMore((ListView) r.findViewById(R.id.xListView));
		// The first page holds four orders, and the second brings the total to eight.
		waitFor(() -> r.dateMaps.size() == 8);
	}

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void orderList() {
		RenwuActivity r = orders();
		// btn1 counts all eight orders. The others count one state each, with two in the last.
		String[] counts = {"8", "1", "1", "1", "1", "2"};
		int[] badges = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6};
		for (int i = 0; i < 6; i++) {
			assertEquals(counts[i], text(r, badges[i]));
		}
		loadMore(r);
		// Rows follow the list's order, from finished orders down to one still being accepted.
		String[] states = {"已完成", "已完成", "已送达", "在途中", "待提货", "待安排车", "已过期", "受理中"};
		for (int i = 0; i < 8; i++) {
			assertEquals(states[i], text(row(r, i), R.id.orderType));
		}
		// The comment button reads differently once an order has a comment.
		assertEquals("已评价", text(row(r, 0), R.id.pjbtn));
		assertEquals("评价", text(row(r, 1), R.id.pjbtn));
		assertEquals("确认收货", text(row(r, 2), R.id.qdbtn));
		assertEquals("沪C24680", text(row(r, 2), R.id.busno));
		row(r, 0).findViewById(R.id.kftel).performClick();
		Intent call = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4008001234", call.getAction() + " " + call.getData());
		// a tab lists only its state, from the first page
		tap(r.findViewById(R.id.rl2));
		// A tab reloads from the first page with only orders in its state, here one.
		waitFor(() -> r.dateMaps.size() == 1);
		assertEquals("待安排车", text(row(r, 0), R.id.orderType));
	}

	@Test
	public void confirmReceipt() {
		RenwuActivity r = orders();
		loadMore(r); // the list shown after a confirm starts again from its first page
		View delivered = row(r, 2);
		tap(delivered.findViewById(R.id.qdbtn));
		assertEquals("是否确认收货？", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		yes();
		waitForToast("操作成功！");
		// btn5 drops to 0 and is hidden, btn6 rises to 3, and the confirmed row now offers a
		// comment.
		waitFor(() -> r.dateMaps.size() == 3 && "0".equals(text(r, R.id.btn5)) && "3".equals(text(r, R.id.btn6))); // both counts asked again
		assertEquals(View.GONE, r.findViewById(R.id.btn5).getVisibility());
		assertEquals("已完成", text(row(r, 2), R.id.orderType));
		assertEquals("评价", text(row(r, 2), R.id.pjbtn));
		// the same button again: the server refuses an order that is no longer delivered
		tap(delivered.findViewById(R.id.qdbtn));
		yes();
		waitForToast("订单未送达，不能确认收货");
		// The emptied tab shows its no-data text and holds no rows.
		tap(r.findViewById(R.id.rl5));
		waitFor(() -> r.findViewById(R.id.listtv).getVisibility() == View.VISIBLE);
		assertEquals(0, r.dateMaps.size());
	}

	@Test
	public void orderDetailAndPicture() throws Exception {
		RenwuActivity r = orders();
		// Row 2 is the delivered order used for the detail checks.
		LogisticQutoeDtlActivity d = detail(r, 2);
		assertEquals("订单已送达", text(d, R.id.tv_orderType));
		assertEquals("订单编号：WL2025042500006", text(d, R.id.tv_goodsdatestr));
		ViewGroup on = d.findViewById(R.id.originll), down = d.findViewById(R.id.destinationl);
		assertEquals("(上海市-上海市-浦东新区)世纪大道100号", text(on.getChildAt(0), R.id.origintxt));
		assertEquals("钢材   板材   15吨", text(on.getChildAt(0), R.id.origininfo));
		assertEquals("张三   13800000001", text(down.getChildAt(0), R.id.contactInfo));
		assertEquals("车辆：  沪C24680", text(d, R.id.busno));
		assertEquals("司机老张", text(d, R.id.realname));
		assertEquals("2625元", text(d, R.id.trueFee));
		assertEquals("200元", text(d, R.id.tv_liftfee));
		ViewGroup pick = d.findViewById(R.id.mygw), lift = d.findViewById(R.id.mygw1);
		// The delivered order carries two pick-up pictures and one lift picture.
		assertEquals(2, pick.getChildCount());
		assertEquals(1, lift.getChildCount());
		tap(d.findViewById(R.id.wldt));
		AlertDialog steps = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(4, steps.getListView().getAdapter().getCount());
		// The tracking dialog lists four steps, the last being delivery awaiting confirmation.
		assertEquals("已送达，等待客户确认收货", text(steps.getListView().getAdapter().getView(3, null, null), R.id.stateName));
		lift.getChildAt(0).findViewById(R.id.img_ad_filepath).performClick();
		ImageActivity image = next(d, ImageActivity.class);
		assertEquals("seed/lift1.png", image.getIntent().getStringExtra("url"));
		ImageView iv = image.findViewById(R.id.iv_image);
		waitFor(() -> iv.getDrawable() != null);
		// An intrinsic width of 16 shows the seeded picture itself was decoded.
		assertEquals(16, iv.getDrawable().getIntrinsicWidth()); // the seeded picture's size
		// an order still under way has no tracking steps to show
		loadMore(r);
		LogisticQutoeDtlActivity early = detail(r, 7);
		assertEquals("订单受理中", text(early, R.id.tv_orderType));
		assertEquals(View.GONE, early.findViewById(R.id.wldt).getVisibility());
		// an error page: the message, and the screen is not left blocked
		failWith(500, "<html>error</html>");
		tap(row(r, 0).findViewById(R.id.gotoDtl));
		LogisticQutoeDtlActivity failed = next(r, LogisticQutoeDtlActivity.class);
		waitForToast("服务器响应异常！");
		assertFalse(failed.progressDialog.isShowing());
	}

	private static GeometryActivity map(RenwuActivity r, int i) {
		LogisticQutoeDtlActivity d = detail(r, i);
		tap(d.findViewById(R.id.hwgz));
		return next(d, GeometryActivity.class);
	}

	private static int overlays(GeometryActivity g) throws Exception {
		// BaiduMap's overlays field is read by reflection, so this count depends on that field
		// name in the map class on the test classpath.
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		return ((List<?>) f.get(g.mBaiduMap)).size();
	}

	@Test
	public void routeMap() throws Exception {
		RenwuActivity r = orders();
		GeometryActivity g = map(r, 3); // on the way: four positions
		waitFor(() -> g.mPolyline != null);
		assertEquals(5, overlays(g)); // start text and marker, current text and marker, the line
		// one position still draws; none: a message
		GeometryActivity one = map(r, 2);
		waitFor(() -> one.mPolyline != null);
		assertEquals(5, overlays(one));
		// Row 1's order has no positions, so only the toast appears and nothing is drawn.
		GeometryActivity none = map(r, 1);
		waitForToast("该线路还没有定位信息");
		assertEquals(0, overlays(none));
	}

	/** Answers the photo dialog by the album (a file Uri) or the camera (a file at its path). */
	private static void addPhoto(CommentActivity c, RecyclerView rv, boolean album) throws Exception {
		// The add control sits in the first comment item and opens a two-button dialog.
		rv.getChildAt(0).findViewById(R.id.tv_comment_add).performClick();
		// confirm_cancel picks the album and confirm_ok the camera.
		ShadowDialog.getLatestDialog().findViewById(album ? R.id.confirm_cancel : R.id.confirm_ok).performClick();
		Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
		// The file is written before the result is delivered. The album path passes it as a Uri,
		// while the camera result carries no data and points at temp.png in external storage.
		File f = album ? new File(c.getCacheDir(), "a.png") : new File(Environment.getExternalStorageDirectory(), "temp.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 20 by 10 PNG is enough for the screen to decode and upload.
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(c).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(album ? Uri.fromFile(f) : null));
	}

	private static ViewGroup photos(RecyclerView rv) {
		return rv.getChildAt(0).findViewById(R.id.fl_comment);
	}

	@Test
	public void comment() throws Exception {
		RenwuActivity r = orders();
		loadMore(r); // the list reloaded after a comment starts again from its first page
		row(r, 1).findViewById(R.id.pjbtn).performClick();
		CommentActivity c = next(r, CommentActivity.class);
		RecyclerView rv = c.findViewById(R.id.lv_comments);
		assertEquals("豫A13579", text(rv.getChildAt(0), R.id.tv_carno));
		c.findViewById(R.id.tv_comment_submit).performClick();
		waitForToast("请选择满意程度");
		// The second face turns its gold marker visible, which meets the satisfaction check.
		rv.getChildAt(0).findViewById(R.id.ll_face2).performClick();
		assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.ll_face2_gold).getVisibility());
		((TextView) rv.getChildAt(0).findViewById(R.id.et_comment)).setText("准时送达");
		addPhoto(c, rv, true);
		// With no photo the row holds one child, and each added photo adds one.
		waitFor(() -> photos(rv).getChildCount() == 2);
		photos(rv).getChildAt(0).findViewById(R.id.iv_comment_photo).performClick();
		// The uploaded photo's url is the path the server gave back, under "company/".
		assertTrue(next(c, ImageActivity.class).getIntent().getStringExtra("url").startsWith("company/"));
		photos(rv).getChildAt(0).findViewById(R.id.tv_comment_photo_del).performClick();
		waitFor(() -> photos(rv).getChildCount() == 1);
		addPhoto(c, rv, false);
		waitFor(() -> photos(rv).getChildCount() == 2);
		c.findViewById(R.id.tv_comment_submit).performClick();
		// peekNextStartedActivity does not take the intent, so next() can still open
		// CommentFinishActivity.
		waitFor(() -> String.valueOf(shadowOf(c).peekNextStartedActivity()).contains("CommentFinish"));
		CommentFinishActivity finish = next(c, CommentFinishActivity.class);
		finish.findViewById(R.id.bt_finish).performClick();
		// Each finished screen's result is handed back by hand: the finish screen to
		// CommentActivity, which then finishes and reports to the list, and the list reloads.
		shadowOf(c).receiveResult(finish.getIntent(), shadowOf(finish).getResultCode(), null);
		assertTrue(c.isFinishing());
		shadowOf(r).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
		waitFor(() -> "已评价".equals(text(row(r, 1), R.id.pjbtn)));
		// the saved comment reads back: its face, its text and its photo
		row(r, 1).findViewById(R.id.pjbtn).performClick();
		CommentResultActivity read = next(r, CommentResultActivity.class);
		RecyclerView list = read.findViewById(R.id.lv_comments);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("准时送达", text(list.getChildAt(0), R.id.tv_comment));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_face2_gold).getVisibility());
		// The saved comment keeps one photo after one was deleted and one added.
		assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.fl_comment)).getChildCount());
	}

	@Test
	public void commentPhotoRefused() throws Exception {
		RenwuActivity r = orders();
		row(r, 1).findViewById(R.id.pjbtn).performClick();
		CommentActivity c = next(r, CommentActivity.class);
		// The refused reply is set before the photo is added, so the upload is the call that
		// fails.
		failWith(200, "{\"d\":\"n\"}");
		addPhoto(c, c.findViewById(R.id.lv_comments), true);
		waitForToast("图片上传失败");
		assertFalse(c.progressDialog.isShowing());
	}

	@Test
	public void readComments() {
		RenwuActivity r = orders();
		row(r, 0).findViewById(R.id.pjbtn).performClick();
		CommentResultActivity read = next(r, CommentResultActivity.class);
		RecyclerView list = read.findViewById(R.id.lv_comments);
		waitFor(() -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		assertEquals("司机服务很好，准时送达", text(first, R.id.tv_comment));
		// The seeded comment rated the third face, so only its gold marker shows.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_face3_gold).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.ll_face1_gold).getVisibility());
		((ViewGroup) first.findViewById(R.id.fl_comment)).getChildAt(0).performClick();
		assertEquals("seed/comment1.png", next(read, ImageActivity.class).getIntent().getStringExtra("url"));
		// pages of 5: the sixth comment comes when the list is scrolled to its end
		assertEquals(5, list.getAdapter().getItemCount());
		// Scrolling far past the content reaches the list's end, which asks for the next page.
		list.scrollBy(0, 10000);
		waitFor(() -> list.getAdapter().getItemCount() == 6);
	}
}
