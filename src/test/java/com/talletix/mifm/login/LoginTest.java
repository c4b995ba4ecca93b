package com.talletix.mifm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talletix.mifm.AppTest;
import com.talletix.mifm.R;
import com.talletix.mifm.lib.net.util.NetInfoUtil;
import com.talletix.mifm.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** Asks for a code and waits for the answer (the button leaves its "sending" state). */
    static String requestCode(Activity login) {
        TextView button = login.findViewById(R.id.btn_get_check_code);
        button.performClick();
        // The button shows the "sending" string while the request runs; once the text changes, the
        // server has answered, so lastCode is this request's code.
        await(() -> !button.getText().toString().equals(login.getString(R.string.login_code_geting)));
        return SERVER.lastCode();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so the comparisons never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The showing dialog with this title (the main screen may show its update dialog too) */
    static Dialog shown(String title) {
        // Returns the first dialog still showing whose title matches, or null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(R.id.dialog_title);
            if (dialog.isShowing() && view != null && title.equals(view.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void codeThenLoginOpensTheMainScreen() throws Exception {
        bindMainService();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_id, "driver@mail.example");
        // The code is requested after the address is typed, since the request uses that address.
        type(login, R.id.login_code, requestCode(login));
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        assertEquals(1, NetInfoUtil.getLoginState());
        Activity main = startedBy(login);
        assertTrue(main instanceof MainActivity);

        // logout from the drawer asks first, then goes back to login
        main.findViewById(R.id.login_out).performClick();
        // Logout shows a confirm dialog, and shown() finds it by its title even when another
        // dialog is up.
        shown(main.getString(R.string.login_out_info)).findViewById(R.id.dialog_button_right).performClick();
        assertTrue(main.isFinishing());
        assertEquals(0, NetInfoUtil.getLoginState());
        assertTrue(startedBy(main) instanceof LoginActivity);
    }

    @Test
    public void emptyOrWrongFieldsShowTheirErrorAndStayOnLogin() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // With the address empty, the login button gives the email tip.
        assertEquals(login.getString(R.string.login_tip_email), toast());
        type(login, R.id.login_id, "driver@mail");
        login.findViewById(R.id.btn_get_check_code).performClick();
        // "driver@mail" is refused with the same tip, here on the code button.
        assertEquals(login.getString(R.string.login_tip_email), toast());
        type(login, R.id.login_id, "other@mail.example");
        login.findViewById(R.id.btn_login).performClick();
        // A valid address with an empty code gives the code tip.
        assertEquals(login.getString(R.string.login_tip_code), toast());

        // no code issued for this address yet
        type(login, R.id.login_code, "123456");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> login.getString(R.string.login_code_not_exist).equals(toast()));
        // A code is now issued, and the one typed is whichever of 123456 and 654321 differs from
        // it, so it is always wrong.
        type(login, R.id.login_code, requestCode(login).equals("123456") ? "654321" : "123456");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> login.getString(R.string.login_code_error).equals(toast()));
        assertEquals(0, NetInfoUtil.getLoginState());
        assertFalse(login.isFinishing());
    }

    @Test
    public void guestEntersWithoutAccountAndLeavesWithoutAsking() throws Exception {
        bindMainService();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_third_guest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
        // State 2 marks a guest.
        assertEquals(2, NetInfoUtil.getLoginState());
        Activity main = startedBy(login);
        assertTrue(main instanceof MainActivity);
        // A guest's logout asks nothing, and the state is 0 at once.
        main.findViewById(R.id.login_out).performClick();
        assertEquals(0, NetInfoUtil.getLoginState());
        assertTrue(startedBy(main) instanceof LoginActivity);
    }

    @Test
    public void staleTokenPromptsToLogInAgain() throws Exception {
        bindMainService();
        // A logged-in state with a token the server rejects.
        NetInfoUtil.setToken("stale");
        NetInfoUtil.setLoginState(1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shown(main.getString(R.string.relogin)) != null);
        // The relogin dialog's button1 clears the login and returns to the login screen.
        shown(main.getString(R.string.relogin)).findViewById(R.id.dialog_button1).performClick();
        assertEquals(0, NetInfoUtil.getLoginState());
        assertTrue(startedBy(main) instanceof LoginActivity);
    }
}
