/*
 * Checks the efficiency chart screen, reached by tapping the air curve on the purifier screen. It
 * also checks sharing that chart as a picture through the share dialog. Both tests connect first,
 * and the chart test waits until DeviceInfo holds the efficiency readings before it taps.
 */
package com.talletix.mifm.app.carpurifier_pro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talletix.mifm.R;
import com.talletix.mifm.app.carpurifier_pro.PurifierAppTest;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.widget.FanView;
import com.talletix.mifm.app.carpurifier_pro.widget.FilterEfficiencyView;
import com.talletix.mifm.lib.common_util.FileUtil;
import com.talletix.mifm.lib.share.ShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class CarPurifierProChartActivityTest extends PurifierAppTest {

    private static void tap(View view, float x, float y) {
        // Down and up share one timestamp, so the view sees a tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theAirCurveOpensTheEfficiencyOfThePurifiersLastRun() {
        CarPurifierProActivity screen = connect();
        await(() -> DeviceInfo.getInstance().getFilterEfficiency() != null);
        FanView fan = screen.findViewById(R.id.fan_view);
        // The fan is drawn into a bitmap of its own size before the tap. The tap goes to the info
        // layout at its horizontal centre, five pixels above the fan's bottom edge.
        fan.draw(new Canvas(Bitmap.createBitmap(fan.getWidth(), fan.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(screen.findViewById(R.id.layout_info), fan.getWidth() / 2f, fan.getHeight() - 5);
        CarPurifierProChartActivity chart = follow(screen);
        FilterEfficiencyView efficiency = chart.findViewById(R.id.filterEfficiencyView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(efficiency.getWidth(), efficiency.getHeight(), Bitmap.Config.ARGB_8888));
        // first reading 150, last 28
        await(() -> {
            // The chart is drawn again on every check because its content description is read
            // after a draw. "28" is the last of the ten readings uploaded in line_array.
            efficiency.draw(canvas);
            return "Air quality28,The air went from poor to good".contentEquals(efficiency.getContentDescription());
        });
    }

    @Test
    public void theChartIsSharedAsAPicture() throws Exception {
        // One resolvable ACTION_SEND target for JPEG images is registered, so the share dialog
        // lists it with the label "Chat".
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.ShareActivity";
        target.nonLocalizedLabel = "Chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), target);
        connect();
        CarPurifierProChartActivity chart = open(CarPurifierProChartActivity.class);
        chart.findViewById(R.id.title_end).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The dialog's targets are found by content description, so the first match is the
        // registered one.
        content.findViewsWithText(found, "Chat", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // The share is started for a result, so it is read with getNextStartedActivityForResult,
        // not getNextStartedActivity.
        Intent sent = shadowOf(chart).getNextStartedActivityForResult().intent;
        assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
        assertEquals(Uri.parse("content://com.talletix.mifm.fileProvider/files/acmeco_share_pic.jpg"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap shared = BitmapFactory.decodeFile(FileUtil.getBasePath() + "acmeco_share_pic.jpg");
        // The picture is read from the app's base path. Its width equals the filter_f_bg view, so
        // the shared picture is that view.
        assertEquals(chart.findViewById(R.id.filter_f_bg).getWidth(), shared.getWidth());
    }
}
