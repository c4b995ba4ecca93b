/*
 * Walks the app from its launcher entry along a first-time user's path and saves each screen it
 * reaches. The path runs through the privacy dialog and splash, the login guide and a login by
 * emailed code, then the main screen and its drawer, then the FM transmitter plug-in's guides up
 * to its device screen. Each step waits on the app through await, testing views, the server's last
 * code or the transmitter's channel. The test plays the system's part: it grants permissions,
 * links the transmitter, binds MainService and registers an auto-start page so its implicit intent
 * resolves. Screens are numbered per output folder, in the order saved.
 */
package com.talletix.mifm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.bc.util.BCInfoUtil;
import com.talletix.mifm.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.FmTransmitter;

/**
 * The program's start (README): launches GuideActivity as the launcher would, with the stand-in
 * server and transmitter, answers what a first-time user is asked, and saves what each reached screen shows
 * (target/start/NN-name.png and .txt). Run with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {
    /**
     * The last number used for each output folder; it is static, so numbering goes on across
     * calls.
     */
    private static final Map<File, Integer> SHOTS = new HashMap<>();
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // The launcher's own intent, so GuideActivity sees the action and category it would get on
        // a device.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), GuideActivity.class.getName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog is a window of its own, so it is drawn as a second layer over the guide.
        save(out, "privacy-dialog", guide.getWindow().getDecorView(), privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.dialog_privacy_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(out, "splash", guide.getWindow().getDecorView());
        // The splash waits two seconds on its own thread before it moves on.
        Thread.sleep(2500);
        // After the real-time wait, idling runs what the splash thread posted, which starts the
        // activity that startedBy picks up.
        shadowOf(Looper.getMainLooper()).idle();
        Activity login = startedBy(guide);
        save(out, "login-guide", login.getWindow().getDecorView());
        // The first visit shows the login guide over the form: read it through to its end.
        while (login.findViewById(R.id.login_guide_dialog).isShown()) {
            login.findViewById(R.id.btn_lvc_know).performClick();
        }
        save(out, "login", login.getWindow().getDecorView());

        // Sign in as a user does: an email, the code the server sent to it, log in.
        ((EditText) login.findViewById(R.id.login_id)).setText("driver@mail.example");
        // The code from before asking, so the wait below holds out for a fresh one even when an
        // earlier test left a code behind.
        String before = SERVER.lastCode();
        login.findViewById(R.id.btn_get_check_code).performClick();
        await(() -> SERVER.lastCode() != null && !SERVER.lastCode().equals(before));
        ((EditText) login.findViewById(R.id.login_code)).setText(SERVER.lastCode());
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        // The car's FM transmitter (the stand-in) is paired and on the phone's audio link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        FmTransmitter transmitter = new FmTransmitter(RuntimeEnvironment.getApplication(), "Roidmi C BLE", "C0:2E:26:00:28:01").link();
        // The phone is a MIUI one: it has an auto-start page, which the plug-in's first guide offers.
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autoStart);
        IntentFilter autoStartAction = new IntentFilter("miui.intent.action.OP_AUTO_START");
        autoStartAction.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(autoStart, autoStartAction);
        // Bound before MainActivity starts, so its binding to MainService gets this service's
        // binder.
        bindMainService();
        MainActivity main = startedBy(login);
        await(() -> main.findViewById(R.id.github_image) != null && main.findViewById(R.id.github_image).isShown());
        save(out, "main", main.getWindow().getDecorView());
        main.findViewById(R.id.title_back).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The drawer slides as the window is drawn, so each round draws into a throwaway 1×1
        // canvas and moves the clock 50 ms, until the drawer reports open.
        await(() -> {
            main.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return drawer.isDrawerOpen(Gravity.START);
        });
        save(out, "drawer", main.getWindow().getDecorView());
        // Closed without animation, so the list below is no longer covered.
        drawer.closeDrawer(Gravity.START, false);

        // The device row opens the transmitter's plug-in: a first run walks its guides by their buttons (start-up,
        // install, link, FM set, voice test: sample, then on) to the device screen.
        ListView devices = main.findViewById(R.id.listView);
        View row = devices.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap at the centre of the first row, going through the list's own touch handling: down,
        // then up 50 ms later.
        devices.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        devices.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The row starts one activity, and that one starts the plug-in's first guide.
        Activity step = startedBy(startedBy(main));
        // Read once before the loop, so both next steps compare against the starting channel.
        float tuned = transmitter.channel();
        for (int button : new int[]{R.id.guide_next, R.id.guide_install_ok, R.id.guide_next, R.id.next, R.id.send_voice, R.id.next}) {
            // For the two next buttons the wait below also needs the transmitter on a different
            // channel that BCInfoUtil reports as current.
            View next = step.findViewById(button);
            // The link guide offers its next step once the plug-in has connected the transmitter and read it; the FM
            // set guide shows the empty channel it moved the transmitter to (its dial turns for two seconds).
            await(() -> next.isShown() && PluginBluetoothManager.instance.isEmptyFindDevice()
                    && (button != R.id.next || transmitter.channel() != tuned && BCInfoUtil.getCurrentChannel() == transmitter.channel()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            save(out, step.getClass().getSimpleName(), step.getWindow().getDecorView());
            next.performClick();
            // The sample button leaves the voice test screen in place, so the following button is
            // found on it; every other button starts the next guide.
            step = button == R.id.send_voice ? step : startedBy(step);
        }
        // The screen the last button opened.
        save(out, step.getClass().getSimpleName(), step.getWindow().getDecorView());
    }

    /** Draws the views one over the other into a PNG in out, and writes their visible texts beside it. */
    public static void save(File out, String name, View... layers) throws IOException {
        // The first view sets the picture's size; each later view is a dialog window drawn over
        // it.
        View base = layers[0];
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        for (View layer : layers) {
            if (layer != base) {
                // Translucent black dims what lies below, as behind a dialog.
                canvas.drawColor(0x99000000);
                // Robolectric places no window: a dialog is drawn where its gravity puts it.
                int gravity = ((WindowManager.LayoutParams) layer.getLayoutParams()).gravity;
                // Bottom gravity puts the dialog on the bottom edge, top gravity at 0, and
                // anything else centres it; it is always centred across. For example, a 1280-pixel
                // base and a 400-pixel centred dialog give y = 440.
                int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? base.getHeight() - layer.getHeight()
                        : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (base.getHeight() - layer.getHeight()) / 2;
                canvas.save();
                canvas.translate((base.getWidth() - layer.getWidth()) / 2f, y);
            }
            layer.draw(canvas);
            if (layer != base) {
                // Undoes the translation, so the next layer starts from the origin.
                canvas.restore();
            }
            texts(layer, texts);
        }
        // merge stores 1 for a new folder and adds 1 otherwise, so the first save writes
        // 01-privacy-dialog.
        String file = String.format("%02d-%s", SHOTS.merge(out, 1, Integer::sum), name);
        try (FileOutputStream png = new FileOutputStream(new File(out, file + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The texts of all layers, one per line, in the order found.
        Files.write(new File(out, file + ".txt").toPath(), String.join("\n", texts).getBytes(StandardCharsets.UTF_8));
        System.out.println("screen " + file + ": " + texts);
    }

    static void texts(View view, List<String> into) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field is listed by its hint in brackets, so the text file shows what the
            // field asks for.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) {
                into.add(text.toString());
            }
        }
        // Children are visited in order, depth first, after the group's own text.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
    }
}
