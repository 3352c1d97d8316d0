/*
 * Subclasses b_2: i hands each message on to the parent unchanged, while f ignores its string.
 */
package com.jy.wuliu.push;

import android.content.Context;

import d.h.a.t.c_2;
import d.h.a.y.b_2;

public class PushMessageReceiverImpl extends b_2 {

    @Override
    public void i(Context context, c_2 message) {
        super.i(context, message);
    }

    /**
     * Leaves the body empty, so the parent's f is never run.
     */
    @Override
    public void f(Context context, String s) {
    }

}
