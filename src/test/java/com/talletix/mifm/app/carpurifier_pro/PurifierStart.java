/*
 * Runs the plug-in's launch the way the host starts it, with the purifier advertising. It picks
 * the purifier on the scan screen and saves a picture and the text of each screen it reaches. Each
 * step waits for the screen to settle before save() writes it, so the saved files show the state
 * after the wait.
 */
package com.talletix.mifm.app.carpurifier_pro;

import static com.talletix.mifm.Start.save;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.R;
import com.talletix.mifm.app.carpurifier_pro.activity.CarPurifierProActivity;
import com.talletix.mifm.bluetooth.BluetoothDeviceScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The purifier plug-in's start (README): the host sends the plug-in launch intent of product 653
 * as MainActivity.jumpToDeviceActivity sends one, with the stand-in purifier advertising nearby; the
 * user picks it on the scan screen the plug-in opens. Saves what each reached screen shows
 * (target/purifier-start/NN-name.png and .txt). Run with: mvn test -Dtest=PurifierStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurifierStart extends AppTest {
    private final File out = new File("target/purifier-start");

    @Test
    public void start() throws Exception {
        // The output directory is made if needed; mkdirs leaves an existing one as it is.
        out.mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Answers connections to MAC and also puts the purifier in the scanner's results, so the
        // scan screen has exactly one device to list.
        PurifierAppTest.advertise(PurifierAppTest.nearby());
        // The host's part: a screen of the app sends the launch intent, and the system resolves it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // setPackage keeps resolution inside this app. The category and the "ble.lunch.id" extra
        // both carry product 653.
        host.startActivity(new Intent("roidmi.plugin.lunch").addCategory("roidmi.plugin.id.653")
                .setPackage(host.getPackageName()).putExtra("ble.lunch.id", 653));
        CarPurifierProActivity plugIn = startedBy(host);
        save(out, "plug-in", plugIn.getWindow().getDecorView());

        // On launch the plug-in, not yet connected, opens the scan screen itself.
        BluetoothDeviceScanActivity scan = startedBy(plugIn);
        ListView devices = scan.findViewById(R.id.device_list);
        // Scan results are delivered later, so the list is empty until the scanner reports the
        // advertised purifier.
        await(() -> devices.getAdapter().getCount() == 1);
        save(out, "scan", scan.getWindow().getDecorView());
        // Picking the only row connects to it. The scan screen then finishes and the plug-in shows
        // the mode the purifier reports.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        TextView mode = plugIn.findViewById(R.id.title_subtitle);
        await(() -> scan.isFinishing() && "Auto mode".contentEquals(mode.getText()));
        // The first connection shows the Favorite guide over the screen.
        save(out, "guide", plugIn.getWindow().getDecorView());
        // The "know" button closes the guide, and the last picture shows the plain connected
        // screen.
        plugIn.findViewById(R.id.know).performClick();
        save(out, "connected", plugIn.getWindow().getDecorView());
    }
}
