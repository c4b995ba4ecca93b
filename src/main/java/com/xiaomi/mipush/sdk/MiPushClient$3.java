/*
 * Builds a client-info-update notification and hands it to the push sender, unless privacy opt-out
 * is set. It proceeds only when an IMEI is available or the client info manager is enabled. It
 * fills an extras map with a hashed IMEI and an optional space id, and passes that map to the
 * client info manager's update before sending.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.ActionType;
import com.xiaomi.push.ClientInfoManager;
import com.xiaomi.push.HashUtils;
import com.xiaomi.push.NotificationMessage;
import com.xiaomi.push.NotificationType;
import com.xiaomi.push.service.IdGenerator;

import java.util.HashMap;

final class MiPushClient$3 implements Runnable {
  @Override
  public void run() {
    // Opt-out is checked first, so no device identifiers are read for an opted-out user.
    if (com.xiaomi.push.PrivacySettings.isOptedOut()) {
      return;
    }
    // This first IMEI read only decides whether a message is built at all.
    if ((com.xiaomi.push.DeviceInfo.getImei(MiPushClient.sContext) != null) 
        || (ClientInfoManager.getInstance(MiPushClient.sContext).isEnabled())) {
      NotificationMessage message = new NotificationMessage();
      message.setAppId(AppInfoProvider.getInstance(MiPushClient.sContext).getAppId());
      message.setType(NotificationType.ClientInfoUpdate.code);
      message.setId(IdGenerator.generateId());
      message.setExtra(new HashMap<>());
      // hashed IMEI, followed by the MEID when both are known
      String str = "";
      String imei = com.xiaomi.push.DeviceInfo.getImei(MiPushClient.sContext);
      if (!TextUtils.isEmpty(imei)) {
        str = str + HashUtils.md5(imei);
      }
      String meid = com.xiaomi.push.DeviceInfo.getMeid(MiPushClient.sContext);
      // MEID is appended only after a non-empty hash, so a device with an MEID but no IMEI sends
      // no imei_md5 entry.
      if ((!TextUtils.isEmpty(str)) && (!TextUtils.isEmpty(meid))) {
        str = str + "," + meid;
      }
      if (!TextUtils.isEmpty(str)) {
        message.getExtra().put("imei_md5", str);
      }
      // Update runs before space_id is added, so it sees only the imei_md5 entry, if present.
      ClientInfoManager.getInstance(MiPushClient.sContext).update(message.getExtra());
      int spaceId = com.xiaomi.push.DeviceInfo.getSpaceId();
      // Negative space ids are skipped, while zero is still sent as "0".
      if (spaceId >= 0) {
        message.getExtra().put("space_id", Integer.toString(spaceId));
      }
      PushSender.getInstance(MiPushClient.sContext).send(message, ActionType.Notification, false, null);
    }
  }
}
