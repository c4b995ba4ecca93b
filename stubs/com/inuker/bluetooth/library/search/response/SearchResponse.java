package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Stand-in for the BLE search library's SearchResponse: the callbacks of one BLE search (see the
 * MIOT BluetoothManager stand-in, which runs the search).
 */
public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult result);

    /**
     * The search ran its full time (or could not run).
     */
    void onSearchStopped();

    /**
     * The search was stopped early by stopSearch().
     */
    void onSearchCanceled();
}
