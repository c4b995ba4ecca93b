/*
 * Process-wide store of per-type device state, built lazily through a holder class: a connection
 * state and a tip message keyed by type, the plugin Bluetooth manager, and a scanning flag.
 * UIManager writes state through the package-private setters as events arrive, and other code
 * reads it. Setting a type to disconnected also drops its message.
 */
package com.talletix.mifm.lib.base;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.talletix.mifm.lib.base.bluetooth.Constant;
import com.talletix.mifm.lib.base.bluetooth.IPluginBluetoothManager;

public class DeviceManager {

  /**
   * SparseIntArray keeps int keys and values without boxing.
   */
  private final SparseIntArray connectState = new SparseIntArray();
  private final SparseArray<String> message = new SparseArray<>();
  private boolean isScanning = false;

  private static class MyHolder {
    private static final DeviceManager INSTANCE = new DeviceManager();
  }

  public static DeviceManager getInstance() {
    return MyHolder.INSTANCE;
  }

  void setConnectState(int type, int state) {
    this.connectState.put(type, state);
    // 状态为 902 时清除该类型的提示消息
    if (state == Constant.DISCONNECTED) {
      message.delete(type);
    }
  }

  // 未记录的类型默认返回 902
  public int getConnectState(int type) {
    return this.connectState.get(type, Constant.DISCONNECTED);
  }

  void setMessage(int type, String tip) {
    this.message.put(type, tip);
  }

  public String getMessage(int type) {
    // A type with no message gives an empty string, never null.
    return this.message.get(type, "");
  }

  private IPluginBluetoothManager mPluginManager;

  public void setPluginManager(
      IPluginBluetoothManager pluginManager) {
    mPluginManager = pluginManager;
  }

  public IPluginBluetoothManager getPluginManager() {
    return mPluginManager;
  }

  /**
   * Product ids of the MIOT BLE devices the app connects (see BluetoothUtil's models).
   */
  private static final int[] NEED_DEVICES = {332, 584, 653, 1108};

  /**
   * Whether the app connects this product.
   */
  public boolean isNeedDevice(int productId) {
    // Linear scan over the four listed ids.
    for (int id : NEED_DEVICES) {
      if (id == productId) {
        return true;
      }
    }
    return false;
  }

  /**
   * Whether a device found with productId is the one searched for (searchId).
   */
  public boolean isNeedDevice(int searchId, int productId) {
    // Example: searchId 584 with productId 584 gives true; 584 with 332 gives false, although both
    // are listed.
    return searchId == productId && isNeedDevice(productId);
  }

  public boolean isScanning() {
    return isScanning;
  }

  /**
   * The Boolean is unboxed on assignment, so null throws NullPointerException.
   */
  public void setIsScanning(Boolean isScanning) {
    this.isScanning = isScanning;
  }
}
