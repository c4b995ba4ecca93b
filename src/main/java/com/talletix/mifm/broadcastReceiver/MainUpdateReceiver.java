/*
 * Forwards two banner broadcasts to the Handler given at construction, so the work runs on that
 * Handler's thread. The update action becomes an empty BANNER_UPDATE message, and the jump action
 * becomes BANNER_JUMP carrying the jump_url extra.
 */
package com.talletix.mifm.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class MainUpdateReceiver extends BroadcastReceiver {
    private final Handler mHandler;

    public MainUpdateReceiver(Handler handler) {
        mHandler = handler;
    }

    public static final int BANNER_UPDATE = 1511;
    public static final int BANNER_JUMP = 1512;
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("roidmi.advert.banner.update".equals(intent.getAction())) {
            mHandler.sendEmptyMessage(BANNER_UPDATE);
        } else if ("roidmi.advert.banner.jump".equals(intent.getAction())) {
            Message message = mHandler.obtainMessage(BANNER_JUMP);
            String jumpUrl = intent.getStringExtra("jump_url");
            // obj is null when the intent has no jump_url extra.
            message.obj = jumpUrl;
            mHandler.sendMessage(message);
        }
    }
}
