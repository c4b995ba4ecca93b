/*
 * Lower layer of the activity hierarchy: it sets content from a layout id or a view, records the
 * first child of the content frame as the root view and, unless turned off, makes the status bar
 * translucent, calls the subclass's initView and pads the root view for the title bar. It also
 * starts activities with one of five transition types, choosing task flags by comparing the target
 * with the current class, and opens the in-app web page through an implicit action limited to this
 * package.
 */
package com.talletix.mifm.lib.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AppCompatActivity;

import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
  * 说明：该类为所有Activity的基类
  * 统一处理事件，启动页面等
  */
@SuppressWarnings("unused")
public abstract class BaseActivityRM extends AppCompatActivity {
 /**
  * Transition codes read by pendingTransition; the IntDef lets lint check that callers pass only
  * these.
  */
 final static int InEnd = 0;
 final static int InStart = 1;
 final static int InUp = 2;
 final static int InDown = 3;
 final static int InAlpha = 4;
 @IntDef(value = {InEnd, InStart, InUp, InDown, InAlpha})
 @Retention(RetentionPolicy.SOURCE)
 private @interface TransitionType { }
 /**
  * Must be changed with setNeedTitleBar before setContentView; when false, initView is not called
  * from here.
  */
 private boolean needTitleBar = true;
 private View rootView;

 void setContentView(int layoutResID, View view) {
  if (view == null) {
   super.setContentView(layoutResID);
  }
  else {
   super.setContentView(view);
  }
  // Child 0 of android.R.id.content is the inflated layout or the passed view; a subclass may swap
  // it with setRootView inside initView.
  rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
  if (needTitleBar) {
   TitleBarUtil.enableTranslucentStatus(this.getWindow());
   // initView runs before the padding step, so a root view reassigned there is the one that gets
   // padded.
   initView();
   TitleBarUtil.setTitleBarPadding(rootView);
  }
 }
 public abstract void initView();

 public View getRootView() {
  return rootView;
 }
 public void setRootView(View v) {
  rootView = v;
 }
 public void setNeedTitleBar(boolean b) {
  this.needTitleBar = b;
 }
 public void resolveStartActivity(Intent intent) {
  PackageManager packageManager = getPackageManager();
  // The launch happens only if some activity matches with MATCH_DEFAULT_ONLY; otherwise the call
  // does nothing.
  ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
    PackageManager.MATCH_DEFAULT_ONLY);
  if (null != resolveInfo) {
   try {
    startActivity(intent,null,InEnd);
   }
   catch (ActivityNotFoundException e) {
    e.printStackTrace();
   }
  }
 }
 public void startActivity(Intent intent, Class<?> cls, @TransitionType int type) {
  // With neither an intent nor a class there is nothing to launch.
  if (null == intent && null == cls) {
   Log.e("startActivity","intent and cls is null");
   return;
  }
  if (null == intent) {
   intent = new Intent();
  }
  // A component already set in the intent takes priority over cls.
  if (null == intent.getComponent()) {
   if (null != cls) {
    intent.setClass(activity(), cls);
   }
  }
  ComponentName cn = new ComponentName(this, this.getClass());
  if (null != intent.getComponent()) {
   int i = cn.compareTo(intent.getComponent());
   // A target of this same class gets NEW_TASK and RESET_TASK_IF_NEEDED, and any other component
   // gets REORDER_TO_FRONT; setFlags replaces any flags the caller had set.
   if (i == 0) {
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
      Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
   }
   else {
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
   }
  }
  // If nothing resolves, there is no launch and no animation.
  if (intent.resolveActivity(getPackageManager()) != null) {
   super.startActivity(intent);
   pendingTransition(type);
  }
 }
 void pendingTransition(@TransitionType int type) {
  // Example: InDown pairs push_down_in with push_up_out; an unknown code leaves the default
  // animation.
  switch (type) {
   case InAlpha:
    overridePendingTransition(R.anim.push_alpha_in, R.anim.push_alpha_out);
    break;
   case InDown:
    overridePendingTransition(R.anim.push_down_in, R.anim.push_up_out);
    break;
   case InUp:
    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    break;
   case InStart:
    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    break;
   case InEnd:
    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    break;
   default:
    break;
  }
 }
 public void gotoPage(int webType, String webTitle,int webInfo) {
  Intent intent = new Intent();
  // Limiting the package makes the action resolve only to an activity of this app.
  intent.setPackage(this.getPackageName());
  intent.setAction("roidmi.action.WebActivity");
  intent.putExtra("Web_Type", webType);
  intent.putExtra("title", webTitle);
  if (webInfo!=0)
    intent.putExtra("Web_title_bg", webInfo);
  resolveStartActivity(intent);
 }
 public Activity activity() {
  return this;
 }
}
