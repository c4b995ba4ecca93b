/*
 * Runs the launch splash screen. It loads violation data, caches a city list in settings once,
 * marks the app launched, starts the main service in mode 0 and then starts a background
 * countdown. On a Chinese locale with a stored splash ad image, the image is decoded, downsampled
 * to screen width, cropped to screen height and shown with skip and tap-through handlers. The
 * countdown thread prepares speech and ad modules and waits until at least delayMillis has passed,
 * then calls goNext on the UI thread unless isFinishing is set. goNext chooses the next screen
 * once, from mode, login state, locale and first-run status.
 */
package com.talletix.mifm.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.BaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarQueryBean;
import com.talletix.mifm.bean.ChooseCityBean;
import com.talletix.mifm.model.SplashAd;
import com.talletix.mifm.utils.DurationFormatter;
import com.talletix.mifm.utils.GuideManager;
import com.talletix.mifm.utils.SettingsPrefs;
import com.talletix.mifm.utils.SpeechPlayer;
import com.talletix.mifm.utils.SpeechRecognizer;
import com.talletix.mifm.user.LoginManager;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.more.LoginActivity;
import com.talletix.mifm.violation.data.ViolationDataLoader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Minimum time the splash stays up, in milliseconds; delayMillis starts from this value.
     */
    private final long INIT = 3000;
    private CountdownThread countdownThread;
    private ImageView activeImage;
    private SplashAd adInfo;
    /**
     * Set when the user leaves through the ad link or a back press; it keeps the countdown from
     * navigating so that onResume navigates instead.
     */
    private boolean isFinishing = false;
    private ViolationDataLoader violationManager;
    private long delayMillis = INIT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setActivityName("GuideActivity");
        violationManager = new ViolationDataLoader(activity());
        violationManager.load();

        // cacheCityList reads car query data from violationManager, so the loader must be created
        // and loaded before this call.
        cacheCityList();

        AppConfig.getInstance().setLaunched(true);
        if (AppConfig.getInstance().getMode() == 0) {
            Intent intent = new Intent("roidmi.mifm.intent.action.MAIN_SERVICE");
            // setPackage limits the action intent to a service in this app's own package.
            intent.setPackage(getPackageName());
            startService(intent);
        }
        initSplash();
    }

    private void initSplash() {
        // With no stored image file, no ad is shown and only the countdown runs.
        adInfo = new SplashAd(SettingsPrefs.getSplashAdData(), false);

        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            if (adInfo.getImageFile() != null) {

                activeImage = (ImageView) findViewById(R.id.guide_active_img);
                activeImage.setOnClickListener(this);

                findViewById(R.id.guide_skip).setOnClickListener(this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size, without allocating pixels, so that a
                // sample size can be chosen.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(adInfo.getImageFile().getPath(), options);
                int maxWidth = AppConfig.getInstance().getScreenWidth();
                int maxHeight = AppConfig.getInstance().getScreenHeight();

                // Integer ratio of image width to screen width: a 2160 px image on a 1080 px
                // screen gives 2. An image narrower than the screen gives 0, which the decoder
                // treats as 1.
                options.inSampleSize = options.outWidth / maxWidth;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(adInfo.getImageFile().getPath(), options);

                if (bitmap != null) {
                    // On screens that are not 16:9, crop the image height to fit the screen
                    if (maxWidth * 16 != maxHeight * 9) {
                        // This scale makes the bitmap fill the screen width, and scaleHeight is
                        // the bitmap's height after scaling.
                        float bmpScale = (float) maxWidth / bitmap.getWidth();
                        int scaleHeight = (int) (bitmap.getHeight() * bmpScale);
                        int crop;
                        if (scaleHeight > maxHeight) {
                            // Overflow converted back to bitmap pixels: a 1080x2400 bitmap on a
                            // 1080x1800 screen has scale 1.0 and crop 600.
                            crop = (int) ((scaleHeight - maxHeight) / bmpScale);
                            int sample = options.inSampleSize >= 1 ? options.inSampleSize : 1;
                            // Overflows up to 392/sample rows are trimmed evenly. Larger ones cut
                            // 196/sample rows from the top and remove overflow minus that, capped
                            // at 360/sample, in total. With sample 1, crop 500 removes 196 rows at
                            // the top and 108 at the bottom; crop 600 is capped at 360, so 196 at
                            // the top and 164 at the bottom.
                            if (crop > (500 - 108) / sample) {
                                int _crop = 196 / sample;
                                if (crop - _crop <= 360 / sample) {
                                    crop = crop - _crop;
                                } else {
                                    crop = 360 / sample;
                                }
                                bitmap = Bitmap.createBitmap(bitmap, 0, _crop, bitmap.getWidth(),
                                        bitmap.getHeight() - crop);
                            } else {
                                // Centred crop: crop 120 starts at row 60 and keeps the height
                                // minus 120.
                                bitmap = Bitmap.createBitmap(bitmap, 0, crop / 2,
                                        bitmap.getWidth(), bitmap.getHeight() - crop);
                            }
                        }
                    }
                    activeImage.setImageBitmap(bitmap);
                    // The ad container becomes visible only when decoding produced a bitmap.
                    findViewById(R.id.guide_active).setVisibility(View.VISIBLE);
                }
            }
        }

        // Any countdown already running is interrupted before the new one starts.
        stopCountdown();
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    private void stopCountdown() {
        if (countdownThread != null) countdownThread.interrupt();
        countdownThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user returns from the ad link or after a back press, navigation happens here
        // because the countdown skipped it.
        if (isFinishing) {
            goNext();
        }
    }

    /**
     * Does slow startup initialisation off the UI thread, then hands navigation back to the UI
     * thread.
     */
    private class CountdownThread extends Thread {
        @Override
        public void run() {
            try {
                long startTime = System.currentTimeMillis();
                SplashAd.prepare();
                SpeechRecognizer.init();
                SpeechPlayer.init();

                if (AppConfig.getInstance().getMode() == 1) {
                    GuideManager.getInstance().init();
                }

                // Initialisation time counts toward the delay. If setup took 1200 ms, the thread
                // sleeps 1800 ms more; if it took over 3000 ms, it does not sleep.
                if (System.currentTimeMillis() - startTime < delayMillis) {
                    Thread.sleep(delayMillis - (System.currentTimeMillis() - startTime));
                }
                if (!isFinishing) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            goNext();
                        }
                    });
                }
            } catch (InterruptedException e) {
                // An interrupt, such as one from stopCountdown, ends the thread without
                // navigating.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // While an ad image exists, back does nothing, so the user must skip or wait. Without
            // one, back closes the splash and marks it finishing. If reading the ad throws, the
            // activity just finishes.
            if (adInfo.getImageFile() == null) {
                isFinishing = true;
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_active_img:
                // The link opens only when DurationFormatter.isEmpty reports it is not empty.
                // isFinishing is set first, so the countdown stays put and onResume navigates when
                // the user returns.
                if (!DurationFormatter.isEmpty(adInfo.getLinkUrl())) {
                    isFinishing = true;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(adInfo.getLinkUrl());
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case R.id.guide_skip:
                goNext();
                break;
        }

    }

    /**
     * Ensures that the skip button, the countdown and onResume start the next screen only once
     * between them.
     */
    private boolean navigated = false;

    private void goNext() {
        if (!navigated) {
            navigated = true;
            Intent intent = new Intent();
            // In mode 0, a logged-in user gets a user refresh followed by the first-run rule. A
            // logged-out user on a Chinese locale goes to login, and other logged-out users follow
            // the first-run rule. Other modes use the first-run rule alone. On the first run, MIUI
            // starts at GuideStartUpActivity and other systems at GuideInstallActivity; otherwise
            // MainActivity opens.
            if (AppConfig.getInstance().getMode() == 0) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    LoginManager.getInstance().refreshUser();
                    if (SettingsPrefs.isFirstRun()) {
                        if (AppConfig.getInstance().isMiui())
                            intent.setClass(activity(), GuideStartUpActivity.class);
                        else
                            intent.setClass(activity(), GuideInstallActivity.class);
                    } else {
                        intent.setClass(activity(), MainActivity.class);
                    }
                } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    intent.setClass(activity(), LoginActivity.class);
                } else if (SettingsPrefs.isFirstRun()) {
                    if (AppConfig.getInstance().isMiui())
                        intent.setClass(activity(), GuideStartUpActivity.class);
                    else
                        intent.setClass(activity(), GuideInstallActivity.class);
                } else {
                    intent.setClass(activity(), MainActivity.class);
                }
            } else {
                if (SettingsPrefs.isFirstRun()) {
                    if (AppConfig.getInstance().isMiui())
                        intent.setClass(activity(), GuideStartUpActivity.class);
                    else
                        intent.setClass(activity(), GuideInstallActivity.class);
                } else {
                    intent.setClass(activity(), MainActivity.class);
                }
            }
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    /**
     * Runs only when no city list is stored. A province with subcities gives one entry per
     * subcity; otherwise it gives one entry for itself. Each entry holds the name under addres
     * and, under head, the getJiancen value of the last guanju entry whose province matches.
     */
    private void cacheCityList() {
        if (SettingsPrefs.getCityList().equals("")) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            CarQueryBean cBean = violationManager.getCarQueryBean();

            ArrayList<CarQueryBean.ListBean> clist = cBean.getList();
            ArrayList<CarQueryBean.GuanjuBean> slist = cBean.getGuanju();
            if (clist != null) {
                try {
                    if (clist.size() > 0) {

                        for (int i = 0; i < clist.size(); i++) {
                            if (clist.get(i).getSubcities().size() > 0) {
                                for (int n = 0; n < clist.get(i).getSubcities().size(); n++) {
                                    new ChooseCityBean.CityBean();
                                    JSONObject obj = new JSONObject();
                                    obj.put("addres", ((CarQueryBean.ListBean.SubcitiesBean) clist.get(i)
                                            .getSubcities().get(n)).getName());
                                    for (int o = 0; o < slist.size(); o++) {
                                        if (slist.get(o).getProvince()
                                                .equals(clist.get(i).getName())) {
                                            obj.put("head", slist.get(o).getJiancen());

                                        }
                                    }
                                    jsonArray.put(obj);
                                }
                            } else {
                                JSONObject obj = new JSONObject();
                                obj.put("addres", clist.get(i).getName());
                                for (int o = 0; o < slist.size(); o++) {
                                    if (slist.get(o).getProvince().equals(clist.get(i).getName())) {
                                        obj.put("head", slist.get(o).getJiancen());

                                    }
                                }
                                jsonArray.put(obj);
                            }
                        }
                        jsonObject.put("cbean", jsonArray);
                    }
                } catch (JSONException e) {

                }
            }
            // The list is saved even when it is empty, or after a JSONException skipped cbean, as
            // an empty object, so later launches do not rebuild it.
            SettingsPrefs.saveCityList(jsonObject.toString());
        }
    }
}
