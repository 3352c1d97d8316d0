/*
 * Application subclass that keeps a static handle to itself for app-wide helpers, tracks the
 * activities passed to addActivity and removeActivity, and finishes all of them in AppExit.
 */
package com.jy.wuliu.common;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;

	/** 登录后要回到的页面 */
	public static Class<?> backActivity;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 退出程序：关闭所有打开的页面
	public void AppExit() {
		// Loops over a copy, so removeActivity calls made while finishing cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
