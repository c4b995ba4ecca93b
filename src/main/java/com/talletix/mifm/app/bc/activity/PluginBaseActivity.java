/*
 * Filters device callbacks to the device type held by the plugin's Bluetooth manager and forwards
 * matching ones to the shorter overloads on the UI thread. Callbacks for other device types are
 * dropped.
 */
package com.talletix.mifm.app.bc.activity;

import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.base.BaseActivity;

abstract class PluginBaseActivity extends BaseActivity {

	/**
	 * 当设备连接通道发生变化时会调用该回调函数
	 */
	@Override
	public void onConnectChange(int deviceType, int state) {
		// Compared against the manager's current device type on every callback, so a change of
		// type there changes which events pass.
		if (deviceType == PluginBluetoothManager.instance.getDeviceType()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onConnectChange(state);
				}
			});
		}
	}

	/**
	 * 当遇到返回数据时会进行回调，实现时只需要复写该函数即可
	 *
	 * @param type
	 *            返回数据通道
	 * @param data
	 *            返回数据
	 */
	@Override
	public void onDataGet(int deviceType, final int type, final byte[] data) {
		if (deviceType == PluginBluetoothManager.instance.getDeviceType()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDataGet(type, data);
				}
			});
		}
	}

	/**
	 * 以下两个方法仅在本插件设备的回调时于主线程调用，子类按需复写
	 */

	public void onDataGet(int type, byte[] data) {
	}

	/**
	 * Empty by default; subclasses override to react to connection state changes.
	 */
	public void onConnectChange(int type) {
	}

}
