package com.talletix.mifm.app.bc;

import android.view.View;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;

import org.junit.Test;

import standin.FmApis;

public class ExploreFmTest extends FmTest {
    static void dump(View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + t + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        BCMainActivity bc = openDevice();
        System.out.println("EXPLORE read after " + (System.currentTimeMillis() - t0) + " report " + FmApis.report(mac.replace(":", "")));
        idle();
        dump(bc.getWindow().getDecorView(), "");
        dump(main.getWindow().getDecorView(), "");
    }
}
