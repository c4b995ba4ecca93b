/*
 * Walks the plug-in's first-run path from the main screen's device row. The guides for start-up,
 * install, Bluetooth link, FM setup and voice test each start the next, and the last one starts
 * the device screen. Once they are done, the same row goes straight to the device screen. Each
 * step taps the guide's button and takes the activity it started through startedBy, so the guides
 * must open in exactly this order.
 */
package com.talletix.mifm.app.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.talletix.mifm.app.bc.activity.BCMainActivity;
import com.talletix.mifm.app.bc.activity.GuideFMSetActivity;
import com.talletix.mifm.app.bc.activity.GuideInstallActivity;
import com.talletix.mifm.app.bc.activity.GuideLinkBTActivity;
import com.talletix.mifm.app.bc.activity.GuideStartUpActivity;
import com.talletix.mifm.app.bc.activity.GuideVoiceDActivity;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;

import org.junit.Test;

public class BCLunchActivityTest extends FmTest {

    /**
     * First run: the guides (start-up where the phone has an auto-start page, install, link, FM
     * set tuning the device to an empty channel, voice test) end on the device screen; from then
     * on the row opens the device screen.
     */
    @Test
    public void firstRunWalksTheGuidesThenTheRowOpensTheDevice() throws Exception {
        logIn("13900000002");
        transmitter();
        // Registers an activity that answers the auto-start intent, so the phone appears to have
        // an auto-start page and the start-up guide is shown first.
        ResolveInfo autoStart = new ResolveInfo();
        autoStart.activityInfo = new ActivityInfo();
        autoStart.activityInfo.packageName = "com.miui.securitycenter";
        autoStart.activityInfo.name = "com.miui.permcenter.autostart.AutoStartManagementActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT), autoStart);
        // The main screen is built only after the registration, so the plug-in's launch sees the
        // auto-start page.
        main = mainScreen();

        GuideStartUpActivity startUp = startedBy(tapDevice(main));
        startUp.findViewById(R.id.guide_next).performClick();
        GuideInstallActivity install = startedBy(startUp);
        install.findViewById(R.id.guide_install_ok).performClick();
        GuideLinkBTActivity link = startedBy(install);
        // The next button must be visible, and the Bluetooth manager must report an empty list of
        // found devices, before the tap will move on.
        settle(() -> link.findViewById(R.id.guide_next).isShown() && PluginBluetoothManager.instance.isEmptyFindDevice());
        link.findViewById(R.id.guide_next).performClick();
        GuideFMSetActivity fmSet = startedBy(link);
        // 98.8 is tuned; the first channel above it clear of every station is 98.9
        settle(() -> fm.channel() == 98.9f && BCInfoUtil.getCurrentChannel() == 98.9f);
        fmSet.findViewById(R.id.next).performClick();
        GuideVoiceDActivity voice = startedBy(fmSet);
        voice.findViewById(R.id.next).performClick();
        assertTrue(startedBy(voice) instanceof BCMainActivity);

        // The second tap on the row starts the plug-in's launcher again, and this time it must go
        // straight to the device screen.
        Activity launch = tapDevice(main);
        assertTrue(startedBy(launch) instanceof BCMainActivity);
    }
}
