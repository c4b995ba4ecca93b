/*
 * Base for the app's activities: it applies a stored language before the context is attached,
 * sends system back presses to onPressedBack, and registers itself with the UIManager singleton
 * when content is set, so it receives connection, data, OTA, message and scan callbacks that by
 * default do nothing. UIManager learns the top activity from onResume, and the activity
 * unregisters when it finishes or is destroyed. Navigation helpers pair
 * BaseActivityRM.startActivity or finish with a fixed animation. Permission requests go through a
 * PermissionX helper created in setContentView, so content must be set before requestPermission is
 * used.
 */
package com.talletix.mifm.lib.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatDelegate;

import com.talletix.mifm.lib.base.permission.PermissionX;
import com.talletix.mifm.lib.base.permission.onPermissionResultListener;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.ToastManager;

import java.util.Locale;

/**
 * 说明：该类为所有Activity的基类
 * 统一处理事件，启动页面等
 **/
public abstract class BaseActivity extends BaseActivityRM implements ActivityObserver {

  /**
   * Null until setContentView runs.
   */
  private PermissionX permissionX;

  /**
   * Applies the language stored by LanguageChangeActivity (such as "zh_CN"); "default" keeps the
   * phone's.
   */
  @Override
  protected void attachBaseContext(Context newBase) {
    String language = LibInfoUtil.getLanguage();
    // Example: a stored "zh_CN" becomes the tag "zh-CN", and a context carrying that locale
    // replaces newBase; the configuration is copied first, so the original resources are not
    // changed.
    if (!"default".equals(language)) {
      Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
      configuration.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
      newBase = newBase.createConfigurationContext(configuration);
    }
    super.attachBaseContext(newBase);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The flag is static, so it applies to the whole process, not only this activity.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    // The callback is always enabled, so every back press reaches onPressedBack, which subclasses
    // override; by default the page finishes and slides out to the right.
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
      @Override

      public void handleOnBackPressed() {
        //这里处理按钮逻辑
        onPressedBack();
      }
    };
    getOnBackPressedDispatcher().addCallback(callback);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Both single-argument overloads end in the three-argument form: a null view means inflate
    // layoutResID, and a non-null view is used as is, with the 0 id ignored.
    setContentView(layoutResID, null);
  }

  @Override
  public void setContentView(View view) {
    setContentView(0, view);
  }

  @Override
  protected void setContentView(int layoutResID, View view) {
    super.setContentView(layoutResID, view);
    // UIManager ignores an observer it already holds, so calling setContentView again does not add
    // a duplicate.
    UIManager.getInstance().register(this);
    permissionX = PermissionX.Companion.init(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Makes this the page UIManager.getTopActivity returns.
    UIManager.getInstance().onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Removing the page at pause or stop while it is finishing stops broadcasts to a closing page
    // early; the later remove in onDestroy then finds nothing and leaves the list unchanged.
    if (isFinishing()) {
      UIManager.getInstance().remove(this);
    }
  }
 @Override
  public void onStop() {
    super.onStop();
    if (isFinishing()) {
      UIManager.getInstance().remove(this);
    }
  }
  // 确保总能解注册
  @Override
  public void onDestroy() {
    super.onDestroy();
    UIManager.getInstance().remove(this);
  }

  public void onPressedBack() {
    finishOutRight();
  }

  public void showToast(String message) {
    // Uses activity(), which is this activity, and the long duration.
    ToastManager.getInstance().showLong(activity(), message);
  }

  public void showToast(int msg) {
    showToast(getString(msg));
  }

  public void startActivityInLeft(Class<?> cls){
    // InStart plays push_left_in with push_right_out.
    startActivity(null, cls, InStart);
  }

  public void startActivityInRight(Intent intent) {
    startActivityInRight(intent,null);
  }

  public void startActivityInRight(Class<?> cls) {
    startActivityInRight(null,cls);
  }

  public void startActivityInRight(Intent intent, Class<?> cls) {
    // If both intent and cls are null, BaseActivityRM.startActivity logs and starts nothing.
    startActivity(intent, cls, InEnd);
  }

  /**
   * The result comes back to onActivityResult with requestCode; the page enters from the right.
   */
  public void startActivityForResultInRight(Intent intent, int requestCode) {
    startActivityForResult(intent, requestCode);
    // The transition is applied right after the launch, so the new page enters from the right.
    pendingTransition(InEnd);
  }

  public void startActivityInDown(Class<?> cls) {
    startActivity(null, cls, InDown);
  }

  public void startActivityInAlpha(Intent intent, Class<?> cls) {
    startActivity(intent, cls, InAlpha);
  }

  public void finishOutRight() {
    // super.finish is called directly, so any finish override in a subclass is bypassed.
    super.finish();
    pendingTransition(InStart);
  }

  public void finishOutDown() {
    super.finish();
    pendingTransition(InUp);
  }

  public void finishOutAlpha() {
    super.finish();
    pendingTransition(InAlpha);
  }

  public void requestPermission(onPermissionResultListener permissionListener,
      String dialogDescription, String dialogGotoSettingPart, String... permissions) {
      // The dialog texts and the listener go to PermissionX with the permissions.
      permissionX.request(permissions,dialogDescription,dialogGotoSettingPart,permissionListener);
  }

  public void openWeb(String url) {
    // A url that StringUtil treats as empty is ignored; otherwise the url is opened with a VIEW
    // intent in the BROWSABLE category.
    if (!StringUtil.isEmpty(url)) {
      Intent intent = new Intent();
      Uri uri = Uri.parse(url);
      intent.setAction("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.BROWSABLE");
      intent.setData(uri);
      startActivity(intent);
    }
  }

  public void gotoPage(int webType, String webTitle) {
    // Passing 0 as webInfo means no title background extra is added.
    gotoPage( webType, webTitle,0);
  }

  public String getLanguage() {
    return PhoneState.getLanguage(super.getResources());
  }

  public String getCountry() {
    return PhoneState.getCountry(super.getResources());
  }

  /**
   * Empty defaults for the ActivityObserver callbacks that UIManager broadcasts; subclasses
   * override only the ones they need.
   */
  @Override
  public void onConnectChange(int type, int state) {
  }

  @Override
  public void onDataGet(int type, int deviceType, byte[] data) {
  }

  @Override
  public void onMessage() {
  }

  @Override
  public void onOTAChange(int state) {
  }


  @Override
  public void onBTScan() {
  }

  @Override
  public void onBTScanStart() {
  }

  @Override
  public void onBTScanStop() {
  }

  @Override
  public void onUpdateProgress(int progress) {

  }

}
