/*
 * Full-screen splash screen: it waits 500 ms on the main thread, then opens NewIndexActivity and
 * finishes itself so back does not return to it.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class SplashActivity extends BaseActivity {

	private final int SPLASH_DISPLAY_LENGHT = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 延迟SPLASH_DISPLAY_LENGHT时间然后跳转到NewIndexActivity
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(SplashActivity.this,
						NewIndexActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}

		}, SPLASH_DISPLAY_LENGHT);

	}
}
