/*
 * Process-wide hub, built lazily through a holder class, that keeps the registered observers, the
 * most recently resumed BaseActivity and a store of push messages. Device events call its on*
 * methods, which fan out to every registered observer; connection changes and device messages are
 * first recorded in DeviceManager. Broadcasts iterate a CopyOnWriteArrayList, so an observer may
 * register or remove itself during a broadcast without disturbing it. Pushes that are not device
 * messages are kept one per type until getMessage takes them.
 */
package com.talletix.mifm.lib.base;

import android.util.SparseArray;

import androidx.annotation.IntDef;

import com.talletix.mifm.lib.base.notification.PushInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIManager {
  public boolean isTest = false;
  /**
   * Weather shown on the purifier screen: temperature and PM2.5, -1 while none is known.
   */
  public int wd = -1;
  /**
   * wd holds the temperature and pm2_5 the PM2.5 value.
   */
  public int pm2_5 = -1;
  private BaseActivity topActivity = null;
  private final CopyOnWriteArrayList<ActivityObserver> mObservers = new CopyOnWriteArrayList<>();
  private final SparseArray<PushInfo> messageList = new SparseArray<>();
  @IntDef(value = {create})
  @Retention(RetentionPolicy.SOURCE)
  private @interface LifeCycle { }
  static final int create = 0;

  private static class MyHolder {
    private static final UIManager INSTANCE = new UIManager();
  }

  public static UIManager getInstance() {
    return MyHolder.INSTANCE;
  }

  /**
   * create is the only defined code; for it, each registered BaseActivity recreates itself.
   */
  void lifeCycleChange(@LifeCycle int type) {
    for (ActivityObserver observer : mObservers) {
      if (observer instanceof BaseActivity) {
        if (create == type) {
          ((BaseActivity)observer).recreate();
        }
      }
    }
  }

  void onResume(BaseActivity activity) {
    // Cleared only by remove, once no BaseActivity is registered, or by removeAll.
    this.topActivity = activity;
  }

  public BaseActivity getTopActivity() {
    return this.topActivity;
  }

  public boolean hasActivity() {
    for (ActivityObserver observer : mObservers) {
      if (observer instanceof BaseActivity) {
        return true;
      }
    }
    return false;
  }

  public void register(ActivityObserver observer) {
    // Duplicate registrations are ignored, so each observer gets each broadcast once.
    if(mObservers.contains(observer)) {
      return;
    }
    mObservers.add(observer);
  }

  public void remove(ActivityObserver observer) {
    mObservers.remove(observer);
    // While any BaseActivity remains registered, topActivity keeps its last value until the next
    // onResume.
    if (!hasActivity()) {
      this.topActivity = null;
    }
  }

  public void removeAll(){
    mObservers.clear();
    messageList.clear();
    this.topActivity = null;
  }

  public void onConnectChange(int type, int deviceType) {
    // The state is stored before the broadcast, so an observer reading DeviceManager sees the new
    // value; the second argument is the state.
    DeviceManager.getInstance().setConnectState(type, deviceType);
    for (ActivityObserver observer : mObservers) {
      observer.onConnectChange(type, deviceType);
    }
  }

  public void onDataGet(int type, int deviceType, byte[] data) {
    for (ActivityObserver observer : mObservers) {
      observer.onDataGet(type, deviceType, data);
    }
  }

  public void onUpdateProgress(int progress){
    for (ActivityObserver observer : mObservers) {
      observer.onUpdateProgress(progress);
    }
  }

  public void onOTAChange(int type) {
    for (ActivityObserver observer : mObservers) {
      observer.onOTAChange(type);
    }
  }

  public void onMessage(int type, PushInfo info) {
    // Device messages are stored in DeviceManager under the type argument; other pushes are kept
    // here under the push's own type, replacing any earlier one of that type. Observers then get
    // onMessage with no arguments and must read the stored data themselves.
    if (info.getType() == PushInfo.PUSH_DEVICE_MSG) {
      DeviceManager.getInstance().setMessage(type, info.getDescription());
    } else {
      saveMessage(info);
    }
    for (ActivityObserver observer : mObservers) {
      observer.onMessage();
    }
  }

  public void onBTScan(){
    for (ActivityObserver observer : mObservers) {
      observer.onBTScan();
    }
  }

  public void onBTScanStart(){
    for (ActivityObserver observer : mObservers) {
      observer.onBTScanStart();
    }
  }

  public void onBTScanStop(){
    for (ActivityObserver observer : mObservers) {
      observer.onBTScanStop();
    }
  }

  private void saveMessage(PushInfo info) {
    messageList.put(info.getType(),info);
  }

  public PushInfo getMessage(int type) {
    // Returns null when nothing is stored for the type.
    PushInfo info = messageList.get(type);
    if (null != info) {
      // 消息只取一次，取出后即清除
      messageList.remove(type);
    }
    return info;
  }
}
