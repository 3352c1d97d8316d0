/*
 * Starts the app under Robolectric with native graphics: SplashActivity is built, the main looper
 * is advanced past its delay, and the home screen is checked for its map, its menu and no error
 * toast. show then prints each visible text, gathered depth-first by collect, and saves a picture
 * of the window before and after the side drawer opens.
 */
package com.jy.wuliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start: SplashActivity, after its 500 ms, opens the home screen. Also the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void splashOpensHome() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the looper clock 500 ms so tasks posted with that delay run before the home
		// activity is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		NewIndexActivity home = next(splash, NewIndexActivity.class);
		waitFor(() -> true);
		assertNotNull(home.findViewById(R.id.bmapView));
		assertNotNull(home.findViewById(R.id.ll_menu7));
		assertNull(ShadowToast.getTextOfLatestToast()); // no 服务器响应异常！ for a new user

		View root = home.getWindow().getDecorView();
		System.out.println("open: " + home.getClass().getName());
		show(root, "start");
		// With animate false the drawer is open at once, and the idle after it lets posted layout
		// work finish before the picture.
		home.drawer_layout.openDrawer(Gravity.START, false); // the side menu, as its button shows it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(root, "start-menu");
		assertEquals(true, splash.isFinishing());
	}

	/** Prints the texts shown and writes a picture of the window to target/NAME.png. */
	private static void show(View root, String name) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("texts:" + texts);
		// The root must already be laid out: a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, and without a target folder
		// FileOutputStream throws FileNotFoundException.
		File png = new File("target/" + name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png);
	}

	private static void collect(View v, StringBuilder texts) {
		// isShown also needs every ancestor to be visible, and Buttons count because they are
		// TextViews.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			texts.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
