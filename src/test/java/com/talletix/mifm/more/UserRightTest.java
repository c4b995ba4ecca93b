/*
 * Robolectric tests of the user-rights screens, reached from the drawer through About. One test
 * applies to delete the user's data and then cancels that request, checking the list's titles
 * after each step. The other applies for a copy of the data. Every request passes through a
 * confirmation dialog and UserRightVerifyActivity, where verify() asks the fake server for a code
 * and sends it back. The list is stopped while the verify screen runs and restarted afterwards, so
 * it reloads the request state from the server.
 */
package com.talletix.mifm.more;

import static com.talletix.mifm.main.MainScreenTest.follow;
import static com.talletix.mifm.main.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.talletix.mifm.R;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.main.MainActivity;
import com.talletix.mifm.main.MainScreenAppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserRightTest extends MainScreenAppTest {

    @Before
    public void setUp() {
        // isClick is a static field, so it is set again before each test rather than left as an
        // earlier test changed it.
        UserRightActivity.isClick = true;
    }

    /** The user-right list, opened from About in the drawer */
    private static ActivityController<UserRightActivity> openRights(String phone) throws Exception {
        // mainWithDrawer logs in with the given number and opens the drawer, from which About is
        // reached.
        MainActivity main = AboutTest.mainWithDrawer(phone);
        main.findViewById(R.id.more_about).performClick();
        AboutActivity about = follow(main, AboutActivity.class);
        about.findViewById(R.id.about_user_right).performClick();
        ActivityController<UserRightActivity> rights = Robolectric.buildActivity(UserRightActivity.class,
                shadowOf(about).getNextStartedActivity()).setup();
        // view_success is shown only once the rights have loaded, so the list is returned after
        // that.
        await(() -> rights.get().findViewById(R.id.view_success).isShown());
        return rights;
    }

    /** Presses the right button of the dialog shown last. */
    private static void confirm() {
        // Only the latest dialog is used, so each call acts on whichever dialog appeared last.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_right).performClick();
    }

    /** On the verify screen: asks for a code and sends it (or the wrong one given); true when the screen closed. */
    private static boolean verify(UserRightVerifyActivity verify, String wrongCode) {
        // The last code is recorded first, so a new one can be told apart even when an earlier
        // code is still stored.
        String before = SERVER.lastCode();
        verify.findViewById(R.id.btn_get_check_code).performClick();
        // The code arrives later, so the test waits until the server's last code changes.
        await(() -> !SERVER.lastCode().equals(before));
        ((EditText) verify.findViewById(R.id.verify_code)).setText(wrongCode != null ? wrongCode : SERVER.lastCode());
        // Old toasts are cleared so that the wait below ends only on a toast from this attempt.
        ShadowToast.reset();
        verify.findViewById(R.id.btn_exe).performClick();
        // Either the screen closes on success or a toast reports the failure; whichever comes
        // first ends the wait.
        await(() -> verify.isFinishing() || ShadowToast.getLatestToast() != null);
        return verify.isFinishing();
    }

    @Test
    public void deleteRequestIsAppliedForThenCancelled() throws Exception {
        ActivityController<UserRightActivity> rights = openRights("13800000021");
        UserRightActivity list = rights.get();
        assertEquals(list.getString(R.string.right_delete_user_data), text(list, R.id.user_right_delete_title));

        // Delete warns first, then asks to apply.
        list.findViewById(R.id.user_right_delete).performClick();
        // Delete shows two dialogs in turn, so two confirmations are needed before the verify
        // screen starts.
        confirm();
        confirm();
        UserRightVerifyActivity apply = follow(list, UserRightVerifyActivity.class);
        // The list is stopped while verifying, so the later restart makes it fetch its state
        // again.
        rights.pause().stop();
        // A wrong code leaves the verify screen open with the code-error toast, so the same screen
        // can then be given the right code.
        assertFalse(verify(apply, "wrong"));
        assertEquals(list.getString(R.string.login_code_error), ShadowToast.getTextOfLatestToast());
        assertTrue(verify(apply, null));
        assertEquals(list.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());

        rights.restart().resume();
        // Once the request has been applied for, the delete title starts with the cancel text and
        // the tip with the result text, while the data title stays unchanged.
        await(() -> text(list, R.id.user_right_delete_title).startsWith(list.getString(R.string.btn_cancel2)));
        assertTrue(text(list, R.id.user_right_delete_tip).startsWith(list.getString(R.string.right_result_tip)));
        assertEquals(list.getString(R.string.right_get_user_data), text(list, R.id.user_right_data_title));

        list.findViewById(R.id.user_right_delete).performClick();
        // Cancelling needs only one confirmation before the verify screen.
        confirm();
        UserRightVerifyActivity cancel = follow(list, UserRightVerifyActivity.class);
        rights.pause().stop();
        assertTrue(verify(cancel, null));
        assertEquals(list.getString(R.string.cancel2_success), ShadowToast.getTextOfLatestToast());
        rights.restart().resume();
        // After the cancel the delete title returns to its first text.
        await(() -> text(list, R.id.user_right_delete_title).equals(list.getString(R.string.right_delete_user_data)));
    }

    @Test
    public void dataRequestIsAppliedForByAnAccountWithEmailAndPhone() throws Exception {
        ActivityController<UserRightActivity> rights = openRights("13800000022");
        UserRightActivity list = rights.get();
        // The email is stored after the list has opened, before the data request is made.
        UserInfoCache.setEmail("driver@mail.example");

        list.findViewById(R.id.user_right_data).performClick();
        // A data request needs one confirmation before the verify screen starts.
        confirm();
        UserRightVerifyActivity apply = follow(list, UserRightVerifyActivity.class);
        rights.pause().stop();
        assertTrue(verify(apply, null));
        assertEquals(list.getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
    }
}
