package com.jy.wuliu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jy.wuliu.common.MySharePreferences;
import com.jy.wuliu.util.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;

import server.WuliuServer;

/** Base of the job tests: a fresh server of stubs/ on site_url's port, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected WuliuServer server;

	@Before
	public void startServer() {
		server = WuliuServer.start(18080, null);
		new MySharePreferences().clear(); // its static preferences outlive a test's application
	}

	@After
	public void stopServer() throws InterruptedException {
		// let the requests still out end against this server, so that no answer reaches the next test
		AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
		ThreadPoolExecutor requests = (ThreadPoolExecutor) client.getThreadPool();
		for (int i = 0; i < 300 && requests.getActiveCount() > 0; i++) {
			Thread.sleep(10);
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers of the server come in on it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger down and up on the view: runs its touch listener and its click listener. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen that the activity opened last, started as Android would start it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen opened", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the app's login screen. */
	protected static void login(String username, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_username, username);
		type(a, R.id.et_password, password);
		a.findViewById(R.id.bt_login).performClick();
		waitFor(a::isFinishing);
	}
}
