/*
 * Static wrapper over MiPushClient that always passes the application context. It reads the
 * registration id, subscribes to and unsubscribes from topics, and logs the result of a command
 * message delivered in an intent.
 */
package com.talletix.mifm.lib.base.push;

import android.content.Intent;

import com.talletix.mifm.lib.common_util.ApplicationInstance;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

public class PushSDK {
    public static final String PUSH_NAME_COMMAND = "command";
    private static final String TAG = "roidmi.push";

    public static String getRegId() {
        String regId =  MiPushClient.getRegId(ApplicationInstance.getInstance().getApplication());
        LogUtil.e("channelId", regId);
        return regId;
    }

    public static void subscribe(String topic) {
        MiPushClient.subscribe(ApplicationInstance.getInstance().getApplication(), topic, null);
    }
    public static void unsubscribe(String topic) {
        MiPushClient.unsubscribe(ApplicationInstance.getInstance().getApplication(), topic, null);
    }

    public static void resolveCommand(Intent intent) {
        // The command extra is only read while there is no registration id; otherwise the existing
        // id is just logged.
        if(StringUtil.isEmpty(getRegId())) {
            // The intent must carry a MiPushCommandMessage under PUSH_NAME_COMMAND; without it
            // message is null and the next line throws.
            MiPushCommandMessage message = (MiPushCommandMessage)intent.getSerializableExtra(PUSH_NAME_COMMAND);
            LogUtil.e(TAG,  message.toString());
            // For "register", result code 0 logs "register_success" and code 5 logs
            // "register_fail:5"; any other command logs the message's reason.
            String s = "register".equals(message.getCommand())
                    ? (message.getResultCode() == 0L
                        ? "register_success" : "register_fail:" + message.getResultCode())
                    : message.getReason();
            LogUtil.e(TAG, s);
        } else {
            LogUtil.e(TAG, getRegId());
        }
    }
}
