/*
 * Shows a vertical stack of push message rows, with at most one row per push type. addMsg removes
 * any row of the same type and then inserts the new row at the top. infoList is kept in the same
 * order as the child views, so a message's index in the list is also its child index. removeMsg
 * depends on that alignment to remove the matching view. What a tap or a close does depends on the
 * push type.
 */
package com.talletix.mifm.main.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.database.PushMessageDao;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.more.InfoCenterActivity;

import java.util.ArrayList;

public class PushView extends LinearLayout {

    /**
     * The entries mirror the child views one to one and in the same order; that alignment is kept
     * by always inserting both at index 0.
     */
    private final ArrayList<PushInfo> infoList = new ArrayList<>();
    private LinearLayout.LayoutParams params;

    public PushView(Context context) {
        super(context);
        initView();
    }

    public PushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.height_push_item));
    }

    public void addMsg(final Activity activity, final PushInfo pushInfo) {
        // Removing first keeps only one row per type, so a new message of the same type replaces
        // the older one.
        removeMsg(pushInfo.getType());
        View push = LayoutInflater.from(getContext()).inflate(R.layout.push_item, null, true);
        TextView pushType = (TextView) push.findViewById(R.id.push_type);
        TextView pushTitle = (TextView) push.findViewById(R.id.push_title);
        TextView pushContent = (TextView) push.findViewById(R.id.push_content);
        View closeView = push.findViewById(R.id.push_close);

        // Advertising rows show their type label only when the device language is zh. Voltage rows
        // hide the label and colour the title. Other types keep the layout's defaults.
        switch (pushInfo.getType()) {
            case PushInfo.PUSH_ADVERTISING:
                String language = PhoneState.getLanguage(activity.getResources());
                if ("zh".equalsIgnoreCase(language)) {
                    pushType.setText(R.string.push_activity);
                } else {
                    pushType.setVisibility(View.GONE);
                }
                break;
            case PushInfo.PUSH_VOLTAGE:
                pushType.setVisibility(View.GONE);
                pushTitle.setTextColor(getResources().getColor(R.color.color_f65a6b));
                break;
        }

        pushTitle.setText(pushInfo.getTitle());
        pushContent.setText(pushInfo.getDescription());
        // Closing removes by type; since only one row per type exists, that is this row.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMsg(pushInfo.getType());
            }
        });

        push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (pushInfo.getType()) {
                    case PushInfo.PUSH_ADVERTISING:
                        // An advertising message with no url opens the info center. Otherwise it
                        // is marked read through PushMessageDao and its url is opened with a VIEW
                        // intent.
                        if (StringUtil.isEmpty(pushInfo.getUrl())) {
                            intent.setClass(activity, InfoCenterActivity.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        } else {
                            PushMessageDao pushMessageDao = new PushMessageDao();
                            pushMessageDao.updateRead(pushInfo.getMessageId());
                            intent.setAction("android.intent.action.VIEW");
                            Uri uri = Uri.parse(pushInfo.getUrl());
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }
                        break;
                    case PushInfo.PUSH_VOLTAGE:
                        // A voltage push names the activity class to launch within this app's
                        // package.
                        intent.setClassName(activity.getPackageName(), pushInfo.getClassName());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        break;
                }

            }
        });

        // Both inserts use index 0 so that list positions and child positions stay equal.
        infoList.add(0, pushInfo);
        addView(push, 0, params);
    }

    public void removeMsg(int type) {
        int i = 0;
        boolean remove = false;
        // i counts the position of the match. The loop breaks right after removing, because
        // continuing to iterate after removing from the list would throw
        // ConcurrentModificationException. Only the first match is removed.
        for (PushInfo info : infoList) {
            if (info.getType() == type) {
                infoList.remove(info);
                remove = true;
                break;
            }
            i++;
        }
        // If no entry has this type, no view is removed.
        if (remove) {
            removeViewAt(i);
        }
    }
}
