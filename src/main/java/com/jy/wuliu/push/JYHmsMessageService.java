package com.jy.wuliu.push;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.jy.wuliu.MainApplication;

public class JYHmsMessageService  extends HmsMessageService {
    /**
     * get push message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

    /**
     * get message of deleted
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * get token of push
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i("JYPUSH", "Refreshed token: " + token);
        // Only keep the token when Huawei is the active push vendor
        if (MainApplication.getPushVendorCode().equals(PushVendor.HUAWEI.code)) {
            MainApplication.setPushToken(token);
        }

    }

    /**
     * get error of token
     */
    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
    }
}
