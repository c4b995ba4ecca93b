/*
 * Follows the violation query into phone verification and binds a phone with an SMS code. With no
 * phone cached, the query starts SMSVerificationActivity. OldApis stands in for the server and
 * keeps the last code it sent. After a correct code the phone is stored without spaces, and a
 * later violation query gets it back from the server.
 */
package com.talletix.mifm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.app.web.WebActivity;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.violation.ViolationActicity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Objects;

import standin.OldApis;

public class SMSVerificationActivityTest extends SignedInTest {

    @Test
    public void bindsThePhoneTheCodeWasSentTo() {
        // with no phone bound to the user, the violation query sends the user to verify one
        ViolationActicity violation = Robolectric.buildActivity(ViolationActicity.class).setup().get();
        // The verification screen starts only after the query's answer arrives, so the test waits
        // for it.
        await(() -> shadowOf(violation).peekNextStartedActivity() != null);
        SMSVerificationActivity sms = startedBy(violation);
        sms.findViewById(R.id.SMS_help).performClick();
        WebActivity help = startedBy(sms);
        // The help page loaded is URL_HELP followed by "14_en.html".
        assertEquals(WebActivity.URL_HELP + "14_en.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());

        TextView get = sms.findViewById(R.id.SMS_get);
        EditText code = sms.findViewById(R.id.SMS_code);
        ((EditText) sms.findViewById(R.id.SMS_phone_num)).setText("138 1234 5678");

        // The previous code is kept so the wait below can see that a new one was issued.
        String before = OldApis.lastSmsCode();
        get.performClick();
        // After sending, the button shows the countdown text with 120 and stops taking clicks.
        await(() -> !Objects.equals(before, OldApis.lastSmsCode()) && get.getText().toString().equals(sms.getString(R.string.sms_code_send_tip, 120)));
        assertFalse(get.isClickable());

        code.setText("wrong");
        sms.findViewById(R.id.SMS_ver).performClick();
        // A wrong code brings the error toast, and the screen stays open.
        await(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.isFinishing());

        code.setText(OldApis.lastSmsCode());
        sms.findViewById(R.id.SMS_ver).performClick();
        await(sms::isFinishing);
        // The phone was typed as "138 1234 5678" and is stored as "13812345678".
        assertEquals("13812345678", UserInfoCache.getPhone());

        // the server now gives the bound phone to the violation query
        UserInfoCache.setPhone("");
        Robolectric.buildActivity(ViolationActicity.class).setup();
        await(() -> "13812345678".equals(UserInfoCache.getPhone()));
    }
}
