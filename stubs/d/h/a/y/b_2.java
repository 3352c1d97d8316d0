// Stand-in for a push vendor SDK's receiver base (not served): hands a broadcast message or token to i / f.
package d.h.a.y;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import d.h.a.t.c_2;

public class b_2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("content");
        if (content != null) {
            i(context, new c_2(content));
        }
        String token = intent.getStringExtra("token");
        if (token != null) {
            f(context, token);
        }
    }

    // a message arrived
    public void i(Context context, c_2 message) {
    }

    // a token arrived
    public void f(Context context, String token) {
    }
}
