package com.inuker.bluetooth.library.search;

/**
 * Stand-in for the BLE search library's SearchRequest: says how long one BLE search runs. The
 * MIOT BluetoothManager stand-in carries it out with Android's BluetoothLeScanner.
 */
public class SearchRequest {

    private final int duration;

    private SearchRequest(int duration) {
        this.duration = duration;
    }

    /**
     * Length of the BLE search in milliseconds.
     */
    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private int duration;

        /**
         * Searches for BLE devices for the given time in milliseconds.
         */
        public Builder searchBluetoothLeDevice(int duration) {
            // A second call replaces the time; the library's builder queues one more search task.
            this.duration = duration;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration);
        }
    }
}
