/*
 * Base of tests that need a signed-in user. Before each test it points the storage and music hosts
 * at the test server and drops the cached database so it reopens on this test's application. It
 * then signs in a new uid with its own token. carInfo asks the server directly for that user's car
 * data, and confirm presses a dialog's right button.
 */
package com.talletix.mifm;

import android.app.Dialog;

import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.database.MIFMHelper;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.util.NetInfoUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Tests of the earlier-version screens: a signed-in user of its own (the stand-in keeps its state
 * by uid), the other hosts pointed at the stand-in, and the databases
 * opened again on this test's application.
 */
public abstract class SignedInTest extends AppTest {
    /**
     * Counts the tests run in this JVM, so each gets its own uid (20001, 20002, …) and the
     * server's state kept by uid never carries over.
     */
    private static int users;
    protected String uid;

    @Before
    public void signIn() {
        // the other hosts these screens name: the violation rules file and the music host
        System.setProperty("mifm.storage", SERVER.url());
        System.setProperty("mifm.music", SERVER.url());
        // Closing the helper and nulling the static instance makes the next use open the database
        // on this test's application.
        MIFMHelper.closeDB();
        ReflectionHelpers.setStaticField(MIFMDatabase.class, "mifmDatabase", null);
        uid = String.valueOf(20000 + ++users);
        NetInfoUtil.setToken("token-" + uid);
        NetInfoUtil.setLoginState(1);
        UserInfoCache.setUserID(uid);
    }

    /**
     * Sends a carinfo request of this test's user straight to the stand-in, as the app sends it
     * (param = JSON, URL-encoded), and gives the reply's data.
     */
    protected String carInfo(String type, String... keysAndValues) {
        try {
            JSONObject param = new JSONObject().put("uid", uid).put("type", type);
            // Keys and values come in pairs; an odd count fails on keysAndValues[i + 1], and the
            // catch turns that into IllegalStateException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                param.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            URL url = new URL(SERVER.url() + "carinfo?param=" + URLEncoder.encode(param.toString(), StandardCharsets.UTF_8));
            try (InputStream in = url.openStream()) {
                // A reply without data gives an empty string.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("data");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses the right (confirm) button of the dialog shown last. */
    protected static void confirm() {
        // With no dialog shown yet, this is null and the click below throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button_right).performClick();
    }
}
