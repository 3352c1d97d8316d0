/*
 * Holds the map-side helpers that other test classes import statically, and tests the loading and
 * unloading points. home() goes through the splash screen. pan() moves the map and taps it.
 * points() sets both ends. answer() runs a picker screen and returns its result. The tests read
 * the district, city and latitude fields in BaseConst after panning, searching or picking a city.
 * They also page line prices and cover refused or failing server replies.
 */
package com.jy.wuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.jy.wuliu.common.BaseConst;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Loading and unloading points, address search, cities, line prices. */
public class MapJobsTest extends AppTest {

	@Before
	public void noPoints() {
		// These are static fields, so a point left by an earlier test would otherwise be seen by
		// the next one.
		BaseConst.BD_latitude = BaseConst.BDX_latitude = 0;
	}

	static NewIndexActivity home() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing 500 ms lets the splash screen start the home screen before next() looks for
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return next(splash, NewIndexActivity.class);
	}

	/** The user moves the map there and taps its middle. */
	static void pan(Activity a, double lat, double lng) {
		MapView m = a.findViewById(R.id.bmapView);
		// Only the map's centre is moved. The tap that follows is what makes the screen take that
		// centre as the chosen point.
		m.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat, lng)));
		tap(m);
	}

	/** Loading point 国贸 (朝阳区) on home, then 陆家嘴 (浦东新区) on the unloading screen. */
	static NewIndex1Activity points() {
		NewIndexActivity home = home();
		pan(home, 39.9152, 116.4665);
		tap(home.findViewById(R.id.bt_next));
		NewIndex1Activity a = next(home, NewIndex1Activity.class);
		pan(a, 31.2412, 121.5159);
		return a;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(ListView list, int i) {
		// Adds the header count, so i counts data rows. With one header, i = 0 asks the adapter
		// for position 1.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Opens the screen `from` started, lets `pick` act on it, hands its answer back. */
	static <T extends Activity> void answer(Activity from, Class<T> type, Consumer<T> pick) {
		T to = next(from, type);
		pick.accept(to);
		// Delivers the picker's result code and intent to from's onActivityResult, as Android does
		// when the picker finishes.
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		waitFor(() -> true);
	}

	/**
	 * Passes i as both position and id to the city list's item click.
	 */
	static void city(CityActivity c, int i) {
		((ListView) c.findViewById(R.id.lv_city)).performItemClick(null, i, i);
	}

	static void search(NewIndexZdActivity zd, String key) {
		type(zd, R.id.atv_searchkey, key);
		tap(zd.findViewById(R.id.tv_search));
	}

	@Test
	public void loadingPoint() {
		NewIndexActivity home = home();
		// The home screen starts in the city asserted here, before any pan.
		assertEquals("北京市", BaseConst.BD_city);
		pan(home, 31.2412, 121.5159);
		assertEquals("浦东新区", BaseConst.BD_District);
		// Panning fills the loading text with the full address found for the new centre.
		assertEquals("上海市浦东新区世纪大道100号陆家嘴", text(home, R.id.tv_zd));
		tap(home.findViewById(R.id.tv_zd));
		answer(home, NewIndexZdActivity.class, zd -> {
			search(zd, "虹桥");
			tap(row(zd.listViewAll, 0).findViewById(R.id.ll_city));
		});
		// A search result chosen in the picker replaces the district the pan set.
		assertEquals("闵行区", BaseConst.BD_District);
		tap(home.findViewById(R.id.tv_city));
		// The fifth city changes the city text and district. The latitude then passed to
		// NewIndex1Activity is 34.7536.
		answer(home, CityActivity.class, c -> city(c, 4));
		assertEquals("郑州市", text(home, R.id.tv_city));
		assertEquals("中原区", BaseConst.BD_District);
		tap(home.findViewById(R.id.bt_next));
		assertEquals(34.7536, next(home, NewIndex1Activity.class).getIntent().getDoubleExtra("latitude", 0), 1e-9);
	}

	@Test
	public void unloadingPoint() {
		NewIndex1Activity a = points();
		assertEquals("朝阳区建国门外大街1号", text(a, R.id.tv_zd));
		assertEquals("浦东新区", BaseConst.BDX_District);
		assertEquals("上海市浦东新区世纪大道100号陆家嘴", text(a, R.id.tv_xd));
		tap(a.findViewById(R.id.tv_xd));
		answer(a, NewIndexZdActivity.class, zd -> {
			search(zd, "西站");
			tap(row(zd.listViewAll, 0).findViewById(R.id.ll_city));
		});
		assertEquals("丰台区", BaseConst.BDX_District);
		// Changing the unloading point leaves the loading district untouched.
		assertEquals("朝阳区", BaseConst.BD_District);
		tap(a.findViewById(R.id.tv_city));
		answer(a, CityActivity.class, c -> city(c, 2));
		assertEquals("越秀区", BaseConst.BDX_District);
		assertEquals("广州市", text(a, R.id.tv_city));

		// Clearing BDX_District makes bt_next refuse. Restoring it and clearing BD_city makes
		// bt_cyj refuse for the loading side, and neither tap starts a screen.
		BaseConst.BDX_District = "";
		tap(a.findViewById(R.id.bt_next));
		assertEquals("请先选择卸点", toast());
		BaseConst.BDX_District = "越秀区";
		BaseConst.BD_city = "";
		tap(a.findViewById(R.id.bt_cyj));
		assertEquals("请先选择装点", toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void addressSearch() {
		NewIndexActivity home = home();
		tap(home.findViewById(R.id.tv_zd));
		NewIndexZdActivity zd = next(home, NewIndexZdActivity.class);
		type(zd, R.id.atv_searchkey, "站");
		waitFor(() -> true);
		// Typing a key fills the autocomplete adapter with suggestions.
		assertEquals("北京西站", ((AutoCompleteTextView) zd.findViewById(R.id.atv_searchkey)).getAdapter().getItem(0));
		search(zd, "区");
		// The search gives six rows. Row index 6 is the footer after them, and its first child is
		// the load-more text.
		assertEquals(6, zd.dateMaps.size());
		assertEquals("丰台区莲花池东路118号", ((TextView) row(zd.listViewAll, 2).findViewById(R.id.tv_address)).getText());
		TextView more = (TextView) ((ViewGroup) row(zd.listViewAll, 6)).getChildAt(0);
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE); // page 2 came back empty
		assertEquals(6, zd.dateMaps.size());
		// A new search shows the load-more text again after page 2 hid it.
		search(zd, "区");
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		search(zd, "火星");
		assertEquals("未找到结果", toast());
		search(zd, "广州塔");
		// A match outside the current city is reported with that city's name in the toast.
		assertEquals("在广州市,找到结果", toast());
		tap(row(zd.listViewAll, 2).findViewById(R.id.ll_city));
		// Picking a row ends the search screen with ZD_CODE and the row's latitude.
		assertEquals(BaseConst.ZD_CODE, shadowOf(zd).getResultCode());
		assertEquals(39.9009, shadowOf(zd).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
	}

	@Test
	public void linePrices() throws Exception {
		NewIndex1Activity a = points();
		tap(a.findViewById(R.id.bt_cyj));
		LogisticLineActivity l = next(a, LogisticLineActivity.class);
		// The first page holds five lines, and onLoadMore adds the sixth.
		waitFor(() -> l.dateMaps.size() == 5);
		assertEquals("220", ((TextView) row(l.findViewById(R.id.xListView), 4).findViewById(R.id.tv_ll_fee)).getText());
		l.onLoadMore();
		// Two seconds of looper time let the load-more work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> l.dateMaps.size() == 6);
		assertEquals(View.GONE, l.findViewById(R.id.tv_ll_nodata).getVisibility());
		tap(l.findViewById(R.id.bt_callcar));
		assertEquals("tel:4008001234", shadowOf(l).getNextStartedActivity().getData().toString());
		tap(l.findViewById(R.id.bt_next));
		next(l, IndexActivity.class);

		// No lines exist between these two places, so the no-data text becomes visible.
		Intent i = new Intent().putExtra("origin", "广东省-深圳市-福田区").putExtra("destination", "北京市-北京市-朝阳区");
		LogisticLineActivity none = Robolectric.buildActivity(LogisticLineActivity.class, i).setup().get();
		waitFor(() -> none.findViewById(R.id.tv_ll_nodata).getVisibility() == View.VISIBLE);

		// a refresh that the server refuses empties the list, and the list view knows it
		LogisticLineActivity again = Robolectric.buildActivity(LogisticLineActivity.class, l.getIntent()).setup().get();
		waitFor(() -> again.dateMaps.size() == 5);
		// The refused body and the error page are returned by the test server for the calls that
		// follow.
		failWith(200, "{\"d\":\"n\"}");
		again.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(again.dateMaps::isEmpty);
		ListView lv = again.findViewById(R.id.xListView);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		// an error page: the message, and the screen is not left blocked
		failWith(500, "<html>error</html>");
		LogisticLineActivity failed = Robolectric.buildActivity(LogisticLineActivity.class, i).setup().get();
		waitForToast("服务器响应异常！");
		// After the error page the progress dialog is dismissed, not left showing.
		assertFalse(failed.progressDialog.isShowing());
	}
}
