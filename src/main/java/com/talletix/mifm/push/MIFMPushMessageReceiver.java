/*
 * Handles callbacks from the Xiaomi push SDK. Notification arrival, notification clicks and
 * pass-through messages are each logged and then passed to the private sendBroadcast helper. The
 * registration result is forwarded as an in-app broadcast. Command results are only logged, plus a
 * confirmation when a topic subscription succeeds.
 */
package com.talletix.mifm.push;

import android.content.Context;
import android.content.Intent;

import com.talletix.mifm.lib.common_util.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MIFMPushMessageReceiver extends PushMessageReceiver {
    private void sendBroadcast(Context context,MiPushMessage msg){
    }

    /**
     * 通知栏消息到达客户端时调用
     */
    @Override
    public void onNotificationMessageArrived(Context paramContext, MiPushMessage msg) {
        LogUtil.e(PushManager.TAG,"onNotificationMessageArrived");
        sendBroadcast(paramContext,msg);
    }

    /**
     * 用户点击通知栏消息时调用
     */
    @Override
    public void onNotificationMessageClicked(Context paramContext, MiPushMessage msg) {
        LogUtil.e(PushManager.TAG,"onNotificationMessageClicked");
        sendBroadcast(paramContext,msg);
    }

    /**
     * 收到透传消息时调用
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        LogUtil.e(PushManager.TAG,"onReceivePassThroughMessage"+miPushMessage.toString());
        sendBroadcast(context,miPushMessage);
    }

    /**
     * 注册结果以广播转发给 PushManager
     */
    @Override
    public void onReceiveRegisterResult(Context paramContext, MiPushCommandMessage msg) {
        LogUtil.e(PushManager.TAG,"onReceiveRegisterResult");
        // The command message rides under the "command" extra. setPackage limits delivery to
        // receivers inside this same app.
        Intent localIntent = new Intent("com.xiaomi.push.command");
        localIntent.putExtra("command", msg);
        localIntent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(localIntent);
    }

    /**
     * Only the "subscribe-topic" command gets extra handling. Every other command is just logged
     * above.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        LogUtil.e(PushManager.TAG,"onCommandResult:" + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        /**
         * code = 0 表示成功
         */
        if ("subscribe-topic".equals(command)) {
            // A result code of 0 means success. In that case the first command argument is logged
            // as the subscribed tag.
            if (miPushCommandMessage.getResultCode() == 0L) {
                String subscribe = arguments.get(0);
                LogUtil.e("推送标签订阅成功",subscribe);
            }
        }
    }
}
