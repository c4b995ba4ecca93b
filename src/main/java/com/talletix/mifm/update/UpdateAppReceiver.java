/*
 * Turns the update broadcasts sent by UpdateCheckCallBack and UpdateHelper into messages on the
 * Handler passed to the constructor, so the Handler's owner receives every update event on that
 * Handler's thread. Actions it does not recognise are ignored.
 */
package com.talletix.mifm.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class UpdateAppReceiver extends BroadcastReceiver {

    private final Handler mHandler;

    public UpdateAppReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (UpdateHelper.UPDATE_ACTION_YES.equals(intent.getAction())) {
            mHandler.sendEmptyMessage(UpdateHelper.UPDATE_STATE_YES);

        } else if (UpdateHelper.UPDATE_ACTION_NO.equals(intent.getAction())) {
            mHandler.sendEmptyMessage(UpdateHelper.UPDATE_STATE_NO);

        } else if (UpdateHelper.UPDATE_ACTION_TIMEOUT.equals(intent.getAction())) {
            mHandler.sendEmptyMessage(UpdateHelper.UPDATE_STATE_TIMEOUT);

        } else if (UpdateHelper.UPDATE_ACTION_DOWNLOADING.equals(intent.getAction())) {
            Message message = new Message();
            // A missing extra becomes 0, and the value is boxed into obj as an Integer.
            message.obj = intent.getIntExtra("progress", 0);
            message.what = UpdateHelper.UPDATE_DOWNLOADING;
            mHandler.sendMessage(message);

        } else if (UpdateHelper.UPDATE_ACTION_DOWNLOAD_SUCCESS.equals(intent.getAction())) {
            Message message = new Message();
            // UpdateHelper puts the downloaded File under this key, so obj arrives as that File.
            message.obj = intent.getSerializableExtra("apk");
            message.what = UpdateHelper.UPDATE_DOWNLOAD_SUCCESS;
            mHandler.sendMessage(message);

        } else if (UpdateHelper.UPDATE_ACTION_DOWNLOAD_FAIL.equals(intent.getAction())) {
            mHandler.sendEmptyMessage(UpdateHelper.UPDATE_DOWNLOAD_FAIL);
        }
    }
}
