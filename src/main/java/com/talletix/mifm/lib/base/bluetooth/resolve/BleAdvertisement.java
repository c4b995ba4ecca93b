/*
 * Splits a scan record into BleAdvertiseItem objects once, in the constructor; getItems returns
 * the live list in record order.
 */
package com.talletix.mifm.lib.base.bluetooth.resolve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BLE广播数据解析：广播由若干项组成，每项为 长度(1字节，含类型) + 类型(1字节) + 数据
 */
public class BleAdvertisement {
    private final List<BleAdvertiseItem> items = new ArrayList<>();

    /**
     * Reads the items up to the first zero length (the padding after the last item) or up to the
     * end of the record; an item cut off by the end is dropped.
     */
    public BleAdvertisement(byte[] scanRecord) {
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            // For {0x02, 0x01, 0x06, ...} at index 0, length is 2, and index + length = 2 must be
            // a valid index so that the item's last byte exists; the data copied is {0x06} and
            // index moves to 3.
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            items.add(new BleAdvertiseItem(type, Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length)));
            index += length + 1;
        }
    }

    public List<BleAdvertiseItem> getItems() {
        return items;
    }
}
