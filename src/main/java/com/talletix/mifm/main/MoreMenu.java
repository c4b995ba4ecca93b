/*
 * Drives MainActivity's side drawer menu. The constructor finds the menu views, fills the avatar,
 * nickname and ID header, and routes view clicks here. show() chooses the items from the login
 * state and refreshes the unread feedback dot and the message icon. Each click opens a screen or
 * starts logout through the activity and then calls dismiss(), which closes the drawer and, when
 * the close flag is set, plays a slide-out and fade animation. The activity is held weakly, and
 * onDestroy drops that reference.
 */
package com.talletix.mifm.main;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talletix.mifm.R;
import com.talletix.mifm.database.PushMessageDao;
import com.talletix.mifm.feedback.FeedBackHelper;
import com.talletix.mifm.feedback.FeedBackListActivity;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.CircleImageView;
import com.talletix.mifm.lib.common_ui.ui.widget.CommonButton;
import com.talletix.mifm.lib.common_ui.util.AnimationUtils;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.ImageManager;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.more.AboutActivity;
import com.talletix.mifm.more.InfoCenterActivity;
import com.talletix.mifm.util.InfoUtil;

import java.lang.ref.WeakReference;

/**
 * 侧滑菜单
 */
class MoreMenu implements View.OnClickListener {
    /**
     * When true, dismiss plays the slide-out animation; dismiss resets the flag before starting,
     * so one request gives one animation.
     */
    private boolean close = false;

    /**
     * Weak so that the menu does not keep the activity alive; onClick returns early once the
     * activity has been collected.
     */
    private WeakReference<MainActivity> mOuter;
    private final View moreBG;
    private final View moreLayout;
    private final View moreFeedBck;
    private final View fb_read;
    private final View moreAbout;
    private final ImageView message;
    private final CommonButton loginOut;
    /**
     * Built on the first confirmed-logout click and reused afterwards.
     */
    private RoidmiDialog dialog;
    /**
     * Read by updatePushMsg to find push messages not yet looked at.
     */
    private PushMessageDao pushDao;
    private final DrawerLayout drawerLayout;

    MoreMenu(MainActivity activity, DrawerLayout drawerLayout) {
        this.mOuter = new WeakReference<>(activity);
        this.drawerLayout = drawerLayout;
        //基本信息
        loadUserInfo(activity);
        //布局设置
        this.moreBG = activity.findViewById(R.id.more_bg);
        this.moreLayout = activity.findViewById(R.id.more_base_layout);
        this.moreFeedBck = activity.findViewById(R.id.feed_back);
        this.fb_read = activity.findViewById(R.id.about_fb_read);
        this.moreAbout = activity.findViewById(R.id.more_about);
        this.message = activity.findViewById(R.id.message);
        this.loginOut = activity.findViewById(R.id.login_out);
        // moreBG has no branch of its own in onClick, so tapping the background only reaches
        // dismiss and closes the menu.
        moreBG.setOnClickListener(this);
        moreAbout.setOnClickListener(this);
        message.setOnClickListener(this);
        moreFeedBck.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        TitleBarUtil.setTitleBarPadding(moreBG);
        if (pushDao == null) {
            pushDao = new PushMessageDao();
        }
    }

    void onDestroy() {
        if (mOuter != null) {
            this.mOuter = null;
        }
    }


    /** 根据登录状态显示菜单项 **/
    void show() {
        // The logout button is visible in both branches and the message item is hidden in both;
        // only when the state is not 2 is feedback shown and are the two badges refreshed.
        if (NetInfoUtil.getLoginState() == 2) {
            this.loginOut.setVisibility(View.VISIBLE);
            this.message.setVisibility(View.GONE);
            this.moreFeedBck.setVisibility(View.GONE);
        } else {
            this.loginOut.setVisibility(View.VISIBLE);
            this.message.setVisibility(View.GONE);
            this.moreFeedBck.setVisibility(View.VISIBLE);
            showFBIsRead();
            updatePushMsg();
        }
    }

    /**
     * 基本信息头
     */
    private void loadUserInfo(MainActivity activity) {
        CircleImageView img = activity.findViewById(R.id.personal_icon);
        TextView nick = activity.findViewById(R.id.personal_nick);
        //基本信息
        ImageManager.getInstance().displayImage(img,
                UserInfoCache.getUserIcon_320(), R.drawable.default_icon);
        TextView tvID = activity.findViewById(R.id.personal_id);
        // The nickname shows only when it is non-empty and differs from the ID, ignoring case; for
        // nick "abc" and ID "ABC", the nick view is hidden and only the ID is shown.
        if (!StringUtil.isEmpty(UserInfoCache.getUserNick()) &&
                !UserInfoCache.getUserNick().equalsIgnoreCase(UserInfoCache.getUserID())) {
            nick.setText(UserInfoCache.getUserNick());
            tvID.setText(UserInfoCache.getUserID());
        } else {
            tvID.setText(UserInfoCache.getUserID());
            nick.setVisibility(View.GONE);
        }

    }

    private void updatePushMsg() {
        // Any unread message switches the icon to msg_read; an empty list restores the normal
        // selector.
        if (!pushDao.getAllMsgOfNotLook().isEmpty()) {
            message.setImageResource(R.drawable.msg_read);
        } else {
            message.setImageResource(R.drawable.button_msg_selector);
        }
    }

    /**
     * 是否显示意见回复已读小点
     */
    private void showFBIsRead() {
        // The dot stays visible while FeedBackHelper reports the feedback reply as unread.
        if (FeedBackHelper.getIsRead()) {
            fb_read.setVisibility(View.GONE);
        } else {
            fb_read.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭动画
     */
    private void dismiss() {
        // The drawer closes on every dismiss, whatever the close flag holds.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (this.close) {
            this.close = false;
            TranslateAnimation tr = AnimationUtils.createTranslateOutY(-1, 400, 0);
            tr.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide-out ends, the layout and the About item are hidden, and the
                    // background starts its fade while being set to GONE at once.
                    MoreMenu.this.moreLayout.setVisibility(View.GONE);
                    if (MoreMenu.this.moreAbout.getVisibility() == View.VISIBLE) {
                        MoreMenu.this.moreAbout.setVisibility(View.GONE);
                    }
                    MoreMenu.this.moreBG.startAnimation(AnimationUtils.createAlpha(1, 0, 100, 0));
                    MoreMenu.this.moreBG.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            this.moreLayout.startAnimation(tr);
        }
    }


    @Override
    public void onClick(View v) {
        // If the activity has been collected, no screen opens and dismiss is skipped, so the menu
        // stays open.
        MainActivity activity = this.mOuter.get();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.more_about) {//关于我们
            // Opening About clears the update notification flag first.
            InfoUtil.setClickUpdateNotify(false);
            activity.startActivityInRight(AboutActivity.class);
        } else if (id == R.id.login_out) {//登录登出动作
            // In login state 2 logout starts without confirmation; in any other state a
            // confirmation dialog asks first.
            if (NetInfoUtil.getLoginState() == 2) {
                //登出动作
                LoginManager.getInstance().loginOut(activity);
            } else {
                // The dialog's listener captures the activity of the first click; the isShowing
                // check prevents a second show while the dialog is open.
                if (dialog == null) {
                    dialog = new RoidmiDialog(activity)
                            .setTitleText(R.string.login_out_info)
                            .setRight(R.string.login_out_btn)
                            .setRightColor(Color.parseColor("#ec2700"))
                            .setRightListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is closed before logout begins.
                                    dialog.dismiss();
                                    LoginManager.getInstance().loginOut(activity);
                                }
                            });
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } else if (id == R.id.message) {//消息中心
            activity.startActivityInRight(InfoCenterActivity.class);
        } else if (id == R.id.feed_back) {//意见反馈
            activity.startActivityInRight(FeedBackListActivity.class);
        }
        //关闭
        dismiss();
    }


}
