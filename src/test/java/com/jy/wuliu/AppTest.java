package com.jy.wuliu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
import com.loopj.android.http.AsyncHttpRequest;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import server.WuliuServer;

/** Base of the job tests: a fresh server of stubs/ on site_url's port, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected WuliuServer server;

	/** What answers in the server's place after failWith. */
	private HttpServer failing;

	/** The requests of HttpUtil's client in this test, in the order sent. */
	protected static final List<HttpUriRequest> sent = new CopyOnWriteArrayList<>();

	/** The requests of HttpUtil's client, counted from their sending until their answers are posted to the main looper. */
	private static final AtomicInteger requestsOut = new AtomicInteger();

	private static final ThreadPoolExecutor requests = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
		@Override
		public Future<?> submit(Runnable request) {
			if (request instanceof AsyncHttpRequest) {
				sent.add(ReflectionHelpers.getField(request, "request"));
			}
			return super.submit(request);
		}

		@Override
		public void execute(Runnable request) {
			requestsOut.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable t) {
			requestsOut.decrementAndGet();
		}
	};

	/**
	 * Whether an answer of the server is still on its way to the main looper: a request out, or the
	 * thread that JsonHttpResponseHandler starts for each answer to read its JSON (a thread that has
	 * not begun its work yet has no frames).
	 */
	private static boolean answersOut() {
		return requestsOut.get() > 0 || Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getName().startsWith("Thread-")
				&& (t.getValue().length == 0 || Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.loopj."))));
	}

	@Before
	public void startServer() {
		((AsyncHttpClient) ReflectionHelpers.getStaticField(HttpUtil.class, "client")).setThreadPool(requests);
		server = WuliuServer.start(18080, null);
		sent.clear();
		new MySharePreferences().clear(); // its static preferences outlive a test's application
	}

	@After
	public void stopServer() throws InterruptedException {
		// the answers still out end against this server and are dropped with this test's main looper,
		// so that none reaches the next test (an answer may set the stored serverKey)
		for (int i = 0; i < 2000 && answersOut(); i++) {
			Thread.sleep(10);
		}
		if (failing != null) {
			failing.stop(0);
		} else {
			server.stop();
		}
	}

	/** From here on every call gets this answer, as from a server that fails. */
	protected void failWith(int status, String body) throws Exception {
		stopServer();
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		failing.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			ex.sendResponseHeaders(status, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		failing.start();
	}

	/** The last request sent to the call: it must carry its parameters in a POST body, not in its address. */
	protected static void assertPosted(String call) {
		HttpUriRequest r = sent.stream().filter(s -> s.getURI().getPath().endsWith("/" + call)).reduce((a, b) -> b).orElse(null);
		assertTrue("no request to " + call, r != null);
		assertTrue(r.getMethod() + " " + r.getURI(), r.getMethod().equals("POST") && r.getURI().getRawQuery() == null);
	}

	/**
	 * Runs the main looper until the condition holds and every answer to the requests sent so far has
	 * come in on it (a later answer could still change what the test then checks).
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!answersOut() && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) {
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

	/** Taps the list's 加载更多 footer and lets the list's 2 s delay pass. */
	protected static void loadMore(ListView lv) {
		((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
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
