/*
 * Callback built with an id and name; when onCallback runs, it hands the captured Context to
 * ek.a_7.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.ek;

final class MiPushClient$6 extends com.xiaomi.push.service.aq.a_2 {

	final Context context;

	MiPushClient$6(int id, String name, Context context) {
		super(id, name);
		this.context = context;
	}

	@Override
	protected void onCallback() {
		ek.a_7(this.context);
	}
}
