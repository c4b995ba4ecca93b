/*
 * Handles push service callbacks. After a successful bind, it uploads the channel id together with
 * the stored car id, and on a "200" reply it records the car and channel pair in SettingsPrefs. A
 * custom message is accepted only under a Chinese locale; it is parsed into a PushMessage and
 * stored according to its type. For a logged-in user the message is then routed to the Handler and
 * activity name registered through setHandlerAndActivity, or to dispatchPushMessage for
 * EventTracker. Those two static fields are shared by all receiver instances and reset by
 * clearState.
 */
package com.talletix.mifm.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.talletix.mifm.AppConfig;
import com.talletix.mifm.EventTracker;
import com.talletix.mifm.account.CarInfoStore;
import com.talletix.mifm.account.LoginManager;
import com.talletix.mifm.data.FeedbackStore;
import com.talletix.mifm.data.share.ShareRecordStore;
import com.talletix.mifm.net.ApiCallback;
import com.talletix.mifm.net.ApiClient;
import com.talletix.mifm.notice.NoticeHelper;
import com.talletix.mifm.util.SettingsPrefs;
import com.talletix.mifm.util.LogUtil;
import com.talletix.mifm.util.DurationFormatter;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MIFMPushMessageReceiver extends PushMessageReceiver {

	public static final String logTag = MIFMPushMessageReceiver.class.getSimpleName();
	/**
	 * Set by the foreground screen through setHandlerAndActivity. While it is null, every message
	 * for a logged-in user goes to dispatchPushMessage.
	 */
	private static Handler messageHandler = null;
	/**
	 * Always set together with messageHandler; onMessage matches it against screen names by
	 * substring.
	 */
	private static String currentActivity = null;

	public static void clearState() {
		messageHandler = null;
		currentActivity = null;
	}

	public static void setHandlerAndActivity(Handler handler, String activityName) {
		messageHandler = handler;
		currentActivity = activityName;
	}

	// 按消息类型交给 EventTracker 处理
	private void dispatchPushMessage(PushMessage pushMessage) {
		// Only types 101 to 103 reach EventTracker, and type 101 only while AppConfig.getStatus()
		// is 0.
		switch (pushMessage.getType()) {
		case 101:
			if (AppConfig.getInstance().getStatus() == 0)
				EventTracker.getInstance().track(pushMessage);
			break;
		case 102:
			EventTracker.getInstance().track(pushMessage);
			break;
		case 103:
			EventTracker.getInstance().trackWithCode(pushMessage,
					1314218);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String s1, String s2, String channelId, String requestId) {
		try {
			Log.e(logTag, "onBind errorCode=" + errorCode);
			Log.e(logTag, "onBind requestId=" + requestId);
			// Uploads only on errorCode 0 with a non-empty stored car id. Any exception in this
			// block is swallowed.
			if (errorCode == 0) {
				final String carId=CarInfoStore.getCarId();
				if (!DurationFormatter.isEmpty(carId)) {
					ApiClient.request(new ApiCallback() {
						@Override
						public void onFail(String aaData) {
							LogUtil.info("channelId-onFail", aaData);
						}
						@Override
						public void onSuccess(String aaData) {
							LogUtil.info("channelId-onSuccess", aaData);
							try {
								JSONObject jsonObject=new JSONObject(aaData);
								// A missing success field defaults to "500", so only an explicit
								// "200" stores the binding. For example, car "A1" with channel
								// "77" is saved as "A1:77".
								String success=jsonObject.optString("success", "500");//200:上传成功
								if("200".equals(success)){
									SettingsPrefs.setChannelBinding(carId+":"+ channelId);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},"channelid",channelId,carId);
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2, List<String> arg3, String arg4) {
	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {
	}

	@Override
	public void onMessage(Context context, String customMessage, String hackMessage) {
		Log.e(logTag, "message=" + customMessage);
		// Payloads under a non-Chinese locale and empty payloads are dropped before parsing.
		if (!Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {//仅国内版接受推送消息
			return;
		}else {
			if (TextUtils.isEmpty(customMessage)) {//仅当消息内容不为空时处理消息
				return;
			}
		}
		PushMessage pushMessage = new PushMessage(customMessage);
		if (pushMessage.isInvalid()) {
			return;
		}
		// Messages are stored before routing. Type 102 is saved to FeedbackStore. Type 103 goes on
		// only if its share info's car id matches the stored one and ShareRecordStore.save returns
		// true; otherwise it is dropped without notice.
		switch (pushMessage.getType()) {
		case 102:
			new FeedbackStore().save(pushMessage);
			break;
		case 103:
			if (!pushMessage.getShareInfo().getCarId().equals(CarInfoStore.getCarId()) || !new ShareRecordStore().save(pushMessage.getShareInfo()))
				return;
			break;
		default:
			break;
		}
		// For a logged-out user, nothing happens after storage.
		if (LoginManager.getInstance().isLoggedIn()) {
			if (messageHandler != null) {
				// Screens are checked in this order and the first name contained in
				// currentActivity wins. For types a screen shows itself, it gets a Handler message
				// whose what equals the type; the other types go to dispatchPushMessage. A name
				// that matches none of them dispatches every type.
				if (currentActivity.contains("MainActivity")) {
					switch (pushMessage.getType()) {
					case 101:
						// On MainActivity and AboutActivity, type 101 shows a NoticeHelper notice
						// instead of being tracked, and only while the status is 0.
						if (AppConfig.getInstance().getStatus() == 0)
							NoticeHelper.showNotice(context);
						break;
					case 102:
						messageHandler.sendEmptyMessage(102);
						break;
					case 103:
						dispatchPushMessage(pushMessage);
						break;
					default:
						break;
					}
				} else if (currentActivity.contains("AboutActivity")) {
					switch (pushMessage.getType()) {
					case 101:
						if (AppConfig.getInstance().getStatus() == 0)
							NoticeHelper.showNotice(context);
						break;
					case 102:
						dispatchPushMessage(pushMessage);
						break;
					case 103:
						messageHandler.sendEmptyMessage(103);
						break;
					default:
						break;
					}
				} else if (currentActivity.contains("FeedBackListActivity")) {
					switch (pushMessage.getType()) {
					case 101:
						dispatchPushMessage(pushMessage);
						break;
					case 102:
						dispatchPushMessage(pushMessage);
						break;
					case 103:
						messageHandler.sendEmptyMessage(103);
						break;
					default:
						break;
					}
				} else if (currentActivity.contains("FeedBackDetailActivity")) {
					switch (pushMessage.getType()) {
					case 101:
						dispatchPushMessage(pushMessage);
						break;
					case 102:
						dispatchPushMessage(pushMessage);
						break;
					case 103:
						// This screen is the only one that receives the PushMessage itself, as
						// msg.obj.
						Message msg = new Message();
						msg.what = 103; // 消息标识
						msg.obj = pushMessage;
						messageHandler.sendMessage(msg);
						break;
					default:
						break;
					}
				} else if (currentActivity.contains("PersonalInfoActivity")) {
					switch (pushMessage.getType()) {
					case 101:
						dispatchPushMessage(pushMessage);
						break;
					case 102:
						// Here type 102 both signals the handler and is tracked.
						messageHandler.sendEmptyMessage(102);
						dispatchPushMessage(pushMessage);
						break;
					case 103:
						dispatchPushMessage(pushMessage);
						break;
					default:
						break;
					}
				} else if (currentActivity.contains("InfoCenterActivity")) {
					switch (pushMessage.getType()) {
					case 101:
						dispatchPushMessage(pushMessage);
						break;
					case 102:
						messageHandler.sendEmptyMessage(102);
						break;
					case 103:
						dispatchPushMessage(pushMessage);
						break;
					default:
						break;
					}
				} else {
					dispatchPushMessage(pushMessage);
				}
			} else {
				dispatchPushMessage(pushMessage);
			}
		}
	}

	@Override
	public void onNotificationArrived(Context arg0, String arg1, String arg2, String arg3) {
	}

	@Override
	public void onNotificationClicked(Context arg0, String arg1, String arg2, String arg3) {
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2, List<String> arg3, String arg4) {
	}

	@Override
	public void onUnbind(Context arg0, int errorCode, String arg2) {
		// Unbinding is only logged; the stored channel binding in SettingsPrefs is not cleared
		// here.
		LogUtil.info(logTag, "onUnbind errorCode=" + errorCode);
	}
}
