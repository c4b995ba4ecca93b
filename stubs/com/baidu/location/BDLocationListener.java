/*
 * Called once for each result by LocationClient's deliver.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener interface: LocationClient calls it with every
 * result, a fix or a failure, on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
