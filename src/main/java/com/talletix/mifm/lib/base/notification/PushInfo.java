/*
 * Holds one push notification's data: type code, title and description, target url or class name,
 * click intent, icon, id, and push time and timeout. An instance is either built empty and filled
 * through setters, or built from a JSON message whose "rmtype" field chooses the type code.
 * Callers can use isEmpty to skip records without a usable id, title or description. The int
 * constants are the type codes; `type` is the only field the JSON constructor sets apart from
 * `url`.
 */
package com.talletix.mifm.lib.base.notification;

import android.content.Intent;

import androidx.annotation.IntDef;

import com.talletix.mifm.lib.common_util.StringUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class PushInfo {
    private int look;
    private String url;
    /**
     * `PushType` has SOURCE retention, so this annotation only drives compile-time lint checks
     * against its four listed codes. It has no effect at run time, and setType accepts any int.
     */
    @PushType
    private int type;
    private long push_time;
    private String title;
    private long messageId;
    private String description;
    private String className;
    private Intent intent;
    private int ico;

    public static final int PUSH_ADVERTISING = 0x65;
    public static final int PUSH_UPDATE = 0x66;
    public static final int PUSH_FEED_BACK = 0x67;
    public static final int PUSH_DEVICE_MSG = 0xc8;
    public static final int PUSH_DEVICE_UPDATE = 0xc9;
    public static final int PUSH_VOLTAGE = 0xca;
    public static final int PUSH_TRAFFIC = 0x68; // 限行提醒，DateChangeReceiver 发出的类型 104
    public static final int VC_ERROR = 0xcb;
    public static final String NOTIFICATION = "roidmi.mifm.action.notification.click";
    private long push_timeout;

    @IntDef({PUSH_ADVERTISING, PUSH_UPDATE, PUSH_FEED_BACK, PUSH_DEVICE_MSG})
    @Retention(RetentionPolicy.SOURCE)
    private @interface PushType {
    }

    /**
     * Numeric fields start at 0 and references at null until the setters fill them.
     */
    public PushInfo() {
    }

    /**
     * Only `type`, and `url` for ads, come from the message; every other field keeps its default.
     * For example, {"rmtype":"ad","url":"u"} gives type 101 and url "u", while
     * {"rmtype":"app_update"} gives 102. An unknown rmtype hits the default branch and leaves type
     * at 0, which matches none of the constants.
     */
    public PushInfo(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String type_str = jsonObject.getString("rmtype");
            switch (type_str) {
                case "ad":
                    type = PUSH_ADVERTISING;
                    // JSONObject.getString throws when "url" is absent. Type has already been set
                    // to 101 here, but the catch block then replaces it with -1.
                    url = jsonObject.getString("url");
                    break;
                case "feedback":
                    type = PUSH_FEED_BACK;
                    break;
                case "app_update":
                    type = PUSH_UPDATE;
                    break;
                case "firmware_update":
                    type = PUSH_DEVICE_UPDATE;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Invalid JSON, a missing "rmtype" and a missing ad "url" all end here. Setting -1
            // marks the message as unparsed, whatever type was assigned before the throw.
            e.printStackTrace();
            type = -1;
        }
    }

    /**
     * An instance counts as empty when its id is negative or its title or description is empty by
     * StringUtil's test. A fresh instance has id 0 and passes the id check, but its null title
     * still makes it empty.
     */
    public boolean isEmpty() {
        return messageId < 0 || StringUtil.isEmpty(title)
                || StringUtil.isEmpty(description);
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public long getPush_timeout() {
        return push_timeout;
    }

    public void setPush_timeout(long push_timeout) {
        this.push_timeout = push_timeout;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLook() {
        return look;
    }

    public void setLook(int look) {
        this.look = look;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getIco() {
        return ico;
    }

    public void setIco(int ico) {
        this.ico = ico;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
