package com.talletix.mifm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.talletix.mifm.R;
import com.talletix.mifm.app.bc.activity.BCLunchActivity;
import com.talletix.mifm.lib.base.UIManager;
import com.talletix.mifm.lib.base.notification.PushInfo;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.widget.slidingplay.SlidingPlayView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class MainScreenTest extends MainScreenAppTest {
    /** Logs in through the stand-in: the code request VerCodeView sends, then LoginManager's login with that code. */
    public static void logIn(String phone) throws Exception {
        // Kept so the wait below sees a fresh code, not one left by an earlier test.
        String before = SERVER.lastCode();
        // The same number is sent as phone and as email, with type 1, as VerCodeView's request
        // does.
        NetWorkHelper.post(NetWorkHelper.URL_GET_VERCODE, new JSONObject().put("type", 1).put("phone", phone).put("email", phone), null);
        await(() -> SERVER.lastCode() != null && !SERVER.lastCode().equals(before));
        // Logs in with the newest code, then waits for login state 1.
        LoginManager.getInstance().login(null, 1, phone, SERVER.lastCode(), 0, false);
        await(() -> NetInfoUtil.getLoginState() == 1);
    }

    /** Opens the main screen; the system's side of its MainService binding hands over the service's own binder. */
    public static ActivityController<MainActivity> launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MainService.class);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, bind).create();
        // The shadow application hands this binder to the activity's bindService for MainService's
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.get().onBind(bind));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Closes the activity first, then the service, when closeAll runs this after the test.
        OPENED.add(() -> {
            main.pause().stop().destroy();
            service.destroy();
        });
        return main;
    }

    /** Lets a frame pass (Robolectric lays views out on the main looper's clock) */
    public static void frame() {
        // idleFor runs the main-looper tasks that fall due in the next 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the drawer from the title; its slide runs while the screen is drawn. */
    public static void openDrawer(MainActivity main) {
        main.findViewById(R.id.title_back).performClick();
        // A 1x1 canvas is enough to make the decor view draw, and each draw steps the drawer's
        // slide.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        await(() -> {
            // Each poll draws and lets a frame pass, until the drawer reports open at START.
            main.getWindow().getDecorView().draw(screen);
            frame();
            return drawer.isDrawerOpen(Gravity.START);
        });
    }

    /** Taps the list row at the position, as a finger does. */
    public static void tap(ListView list, int position) {
        // Children are indexed from the first visible row: with row 2 first visible, position 3 is
        // child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches the row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the list sees a short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the activity that the given one asked for, checking that it is of the class expected. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the app started a different class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        // A frame lets the new screen lay out before it is used.
        frame();
        return activity;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsDeviceRowBannerAndPushCard() throws Exception {
        logIn("13800000001");
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        await(() -> {
            frame();
            View banner = main.findViewById(R.id.github_image);
            return banner != null && banner.isShown();
        });
        // The stand-in's two banners, one page each
        SlidingPlayView banner = main.findViewById(R.id.github_image);
        // The banner's first child is its ViewPager, which holds two pages.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("Car FM transmitter", text(main, R.id.name));
        // The row shows disconnected until the plug-in reports otherwise.
        assertEquals(main.getString(R.string.bt_disconnected), text(main, R.id.device_bc_BT));

        // The plug-in reports its connection and channel through the lib's UIManager.
        UIManager.getInstance().onConnectChange(289, 901);
        PushInfo channel = new PushInfo();
        // A message of type 200 with description "88.8" shows in the row as the current channel.
        channel.setType(200);
        channel.setDescription("88.8");
        UIManager.getInstance().onMessage(289, channel);
        frame();
        assertEquals(main.getString(R.string.bt_connected), text(main, R.id.device_bc_BT));
        assertEquals(main.getString(R.string.channel_curr, "88.8"), text(main, R.id.device_bc_channel));

        // A message pushed meanwhile shows on the card when the screen comes back.
        TextView card = main.findViewById(R.id.push_title);
        // The card may be missing before any push arrives, so the earlier text then counts as
        // empty.
        String before = card == null ? "" : card.getText().toString();
        SERVER.addPush("Main screen news", "A pushed message", "");
        // Pause and resume are what bring the pushed message onto the card.
        controller.pause().resume();
        await(() -> {
            frame();
            TextView title = main.findViewById(R.id.push_title);
            return title != null && title.isShown() && !title.getText().toString().equals(before);
        });

        // The row opens the plug-in through its launch intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        tap(main.findViewById(R.id.listView), 0);
        Intent plugin = shadowOf(main).getNextStartedActivity();
        assertTrue(plugin.hasCategory("roidmi.plugin.id.289"));
        assertEquals(BCLunchActivity.class.getName(), main.getPackageManager()
                .resolveActivity(plugin, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    @Test
    public void bannerClickOpensTheAdvertLinkOnce() throws Exception {
        logIn("13800000002");
        MainActivity main = launchMain().get();
        await(() -> {
            frame();
            View page = main.findViewById(R.id.mPlayImage);
            return page != null && page.isShown();
        });
        ((View) main.findViewById(R.id.mPlayImage).getParent()).performClick();
        frame();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The advert link goes through the server's app/ad/j address with a param query.
        assertTrue(open.getDataString().startsWith(SERVER.url() + "app/ad/j?param="));
        // One click starts exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
