/*
 * Checks that the scan screen filters advertised devices by the intent's deviceId extra. Two
 * purifiers advertise, the test's own and one created with 332, and a scan opened with deviceId
 * 332 must list only the second.
 */
package com.talletix.mifm.bluetooth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.lib.base.bluetooth.scan.BTDevice;

import org.junit.Test;

import standin.Purifier;

public class BluetoothDeviceScanActivityTest extends PurifierAppTest {

    @Test
    public void theSearchListsOnlyTheProductAskedFor() {
        advertise(purifier);
        advertise(new Purifier("C8:0F:10:00:03:32", 332));
        Intent intent = new Intent("roidmi.action.BluetoothDeviceScanActivity").putExtra("deviceId", 332);
        BluetoothDeviceScanActivity scan = open(BluetoothDeviceScanActivity.class, intent);
        ListView list = scan.findViewById(R.id.device_list);
        // The wait ends at the first row; the count is then checked as exactly one, with the 332
        // purifier's address.
        await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("C8:0F:10:00:03:32", ((BTDevice) list.getAdapter().getItem(0)).getMac());
    }
}
