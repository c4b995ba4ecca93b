/*
 * Presents a popup menu whose items fly in one after another on the first resume, and whose
 * entries open profile, violation query, traffic restriction, settings, help and about screens. In
 * a Chinese locale all six items are shown and animated. In any other locale the first four are
 * set GONE, and only the background layout, help, about and the close row are animated. The exit
 * animation can run only after the close row's entry animation has ended, and it finishes the
 * activity 300 ms later on a background thread. Choosing an item sets a flag, so that when the
 * user comes back from that screen the menu closes itself instead of staying open.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.talletix.mifm.DialogBaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.h.AnimationUtil;
import com.talletix.mifm.h.SettingsPrefs;
import com.talletix.mifm.traffic.TrafficControlsActivity;
import com.talletix.mifm.violation.ViolationActicity;

import java.util.Locale;

public class MoreActivity extends DialogBaseActivity implements View.OnClickListener {

    /* 更多信息 */
    private View personalInfoItem; // 个人资料
    private View violationItem; // 违章查询
    private View restrictionItem; // 限行查询
    private View settingItem; // 设置
    private View helpItem; // 帮助
    private View aboutItem; // 关于

    private View baseLayout; // 透明背景用来做弹出动画
    private View closeLayout; // 关闭

    /**
     * Makes sure the entry animation plays once per instance, not again on every return from a
     * sub-page.
     */
    private boolean firstResume = true;
    /**
     * Set only when the close row's entry animation ends. It gates playExitAnimation and is
     * cleared there so a second exit cannot start.
     */
    private boolean entryAnimationDone = false;

    /**
     * Read in onResume. When true, the menu finishes as soon as it comes back to the front.
     */
    private boolean navigating = false; // 是否已导航到下一页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        baseInit();
        initViews();
    }

    private void initViews() {
        setActivityName("MoreActivity");
        baseLayout = findViewById(R.id.more_base_layout);
        closeLayout = findViewById(R.id.more_RLayout_close);

        /* 更多交互 */
        personalInfoItem = findViewById(R.id.more_personal_info);
        violationItem = findViewById(R.id.more_query_violation);
        restrictionItem = findViewById(R.id.more_restriction);
        settingItem = findViewById(R.id.more_setting);
        helpItem = findViewById(R.id.more_help);
        aboutItem = findViewById(R.id.more_about);

        findViewById(R.id.more_close).setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        /* 更多交互 */
        personalInfoItem.setOnClickListener(this);
        violationItem.setOnClickListener(this);
        restrictionItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
    }

    /** 进入动画 */
    private void playEntryAnimation() {
        fadeInBackground();
        TranslateAnimation animation;
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            // Items are animated from the bottom of the list upward. At each step the first
            // argument grows one more negative, the second drops by 50 and the third rises by 80:
            // about gets -7.6, 350, 180, help gets -6.6, 300, 260, down to the close row with
            // -1.6, 50, 660.
            baseLayout.startAnimation(AnimationUtil.createShowAnimation(-1, 400, 100));
            baseLayout.setVisibility(View.VISIBLE);
            aboutItem.startAnimation(AnimationUtil.createShowAnimation(-7.6f, 350, 180));
            aboutItem.setVisibility(View.VISIBLE);
            helpItem.startAnimation(AnimationUtil.createShowAnimation(-6.6f, 300, 260));
            helpItem.setVisibility(View.VISIBLE);
            settingItem.startAnimation(AnimationUtil.createShowAnimation(-5.6f, 250, 340));
            settingItem.setVisibility(View.VISIBLE);
            restrictionItem.startAnimation(AnimationUtil.createShowAnimation(-4.6f, 200, 420));
            restrictionItem.setVisibility(View.VISIBLE);
            violationItem.startAnimation(AnimationUtil.createShowAnimation(-3.6f, 150, 500));
            violationItem.setVisibility(View.VISIBLE);
            personalInfoItem.startAnimation(AnimationUtil.createShowAnimation(-2.6f, 100, 580));
            personalInfoItem.setVisibility(View.VISIBLE);
            animation = AnimationUtil.createShowAnimation(-1.6f, 50, 660);
        } else {
            // Only the items that stay visible outside Chinese are animated here. The same
            // per-step pattern restarts, so the close row still ends on -1.6 and 50, with 340.
            baseLayout.startAnimation(AnimationUtil.createShowAnimation(-1, 200, 100));
            baseLayout.setVisibility(View.VISIBLE);
            aboutItem.startAnimation(AnimationUtil.createShowAnimation(-3.6f, 150, 180));
            aboutItem.setVisibility(View.VISIBLE);
            helpItem.startAnimation(AnimationUtil.createShowAnimation(-2.6f, 100, 260));
            helpItem.setVisibility(View.VISIBLE);
            animation = AnimationUtil.createShowAnimation(-1.6f, 50, 340);
        }
        // The listener sits on the close row's animation only, so the menu counts as fully entered
        // when that last animation ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                entryAnimationDone = true;
            }
        });
        closeLayout.startAnimation(animation);
        closeLayout.setVisibility(View.VISIBLE);
    }

    /** 退出动画 */
    public void playExitAnimation() {
        // Taps, back presses and close clicks made before the entry animation ends do nothing.
        if (entryAnimationDone) {
            entryAnimationDone = false;
            baseLayout.startAnimation(AnimationUtil.createHideAnimation(-1, 300, 0));
            baseLayout.setVisibility(View.GONE);
            // The background thread waits 300 ms, the same value passed to the hide animation as
            // its second argument, before finish is called. This keeps the main thread free while
            // it waits.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP. Activity.onTouchEvent receives only touches that no
        // child view handled, so releasing a tap outside the menu items starts the exit.
        if (1 == event.getAction()) {
            playExitAnimation();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_close:
                playExitAnimation();
                break;
            case R.id.more_personal_info: // 个人资料
                // The flag is set before the launch so that onResume, on return, closes the menu.
                // The same holds for every item below.
                navigating = true;
                startActivityInRight(null, PersonalInfoActivity.class);
                break;
            case R.id.more_query_violation:// 违章查询
                navigating = true;
                startActivityInRight(null, ViolationActicity.class);
                break;
            case R.id.more_restriction:// 限行查询
                navigating = true;
                startActivityInRight(null, TrafficControlsActivity.class);
                break;
            case R.id.more_setting:// 设置
                navigating = true;
                startActivityInRight(null, SettingActivity.class);
                break;
            case R.id.more_help:// 帮助
                navigating = true;
                // Tells HelpActivity that it was opened from this menu.
                startActivityInRight(new Intent().putExtra("fromMore", true), HelpActivity.class);
                break;
            case R.id.more_about:
                navigating = true;
                // Opening About clears the stored about-tip flag before the screen starts.
                SettingsPrefs.setShowAboutTip(false);
                startActivityInRight(null, AboutActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a chosen screen finishes the menu. The rest of onResume still runs, but
        // firstResume is already false by then, so no animation replays.
        if (navigating) {
            finishOutRight();
        }
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) { // 中文环境
            personalInfoItem.setVisibility(View.VISIBLE);
            violationItem.setVisibility(View.VISIBLE);
            restrictionItem.setVisibility(View.VISIBLE);
            settingItem.setVisibility(View.VISIBLE);
        } else { // 外文环境隐藏个人资料,违章查询,限行查询和设置
            personalInfoItem.setVisibility(View.GONE);
            violationItem.setVisibility(View.GONE);
            restrictionItem.setVisibility(View.GONE);
            settingItem.setVisibility(View.GONE);
        }
        // Visibility is set above before the first entry animation, so in a non-Chinese locale the
        // four hidden items stay GONE after playEntryAnimation.
        if (firstResume) {
            firstResume = false;
            playEntryAnimation();
        }
    }
}
