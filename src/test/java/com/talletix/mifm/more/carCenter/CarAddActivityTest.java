/*
 * Drives the car screens end to end on the signed-in test account. A tap on the personal screen's
 * list opens CarAddActivity, whose dialogs take the plate and the engine number, and saving it
 * finishes the screen. The car centre list then checks what was saved. The personal screen's row
 * button reopens that car, first to edit and then to delete it. The steps must run in this order:
 * each one works on the single car the previous step left on the server, and the edit keeps that
 * car's user_carid.
 */
package com.talletix.mifm.more.carCenter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talletix.mifm.R;
import com.talletix.mifm.SignedInTest;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.more.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CarAddActivityTest extends SignedInTest {

    /** Types into the edit dialog shown last and confirms it. */
    private static void enter(String text) {
        // Uses the most recent dialog, so call this right after the click that opens the edit
        // dialog; otherwise an older dialog gets the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
        dialog.findViewById(R.id.dialog_button_right).performClick();
    }

    /** A tap on the row at position, as the swipe list reads it from touches. */
    private static void tap(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the adapter position is made relative to the
        // first visible one: position 0 with first visible 0 gives child 0.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Down and up land on the same point 10 ms apart, so the list reads the pair as a tap and
        // not a swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The car centre's list once it shows the car saved on the server (before it, the cars kept on the phone) */
    private static ListView carCentre(String engine) {
        ListView cars = Robolectric.buildActivity(CarListAcrivity.class).setup().get().findViewById(R.id.listview);
        await(() -> cars.getCount() == 2 && engine.equals(((CarInfo) cars.getItemAtPosition(0)).getEngine_num()));
        return cars;
    }

    /** Opens the car of the first row from the personal screen's row button (edit or delete). */
    private static CarAddActivity openFirstCar() {
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        ListView cars = personal.findViewById(R.id.listview);
        await(() -> cars.getCount() == 2);
        // The adapter builds a new view for row 0, and its button is clicked directly, so the row
        // need not be laid out on screen.
        cars.getAdapter().getView(0, null, cars).findViewById(R.id.info_item_D).performClick();
        return startedBy(personal);
    }

    @Test
    public void addListEditAndDeleteACar() {
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        tap(personal.findViewById(R.id.listview), 0);
        CarAddActivity add = startedBy(personal);
        add.findViewById(R.id.personal_plate_number).performClick();
        // The plate prefix comes from this roller dialog; confirming it leads to the edit dialog
        // for the rest of the plate, which enter then fills.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_roller_right).performClick();
        enter("ab123");
        add.findViewById(R.id.personal_engine_number).performClick();
        enter("e12345");
        add.findViewById(R.id.about_save).performClick();
        // The car centre is opened only after the save has finished, so it can show the saved car.
        await(add::isFinishing);

        // Typed as "e12345" but expected as "E12345": the engine number is stored in capitals.
        ListView cars = carCentre("E12345");
        CarInfo car = (CarInfo) cars.getItemAtPosition(0);
        // The roller's prefix 京A is followed by the typed "ab123" in capitals, which gives
        // "京AAB123".
        assertEquals("京AAB123", car.getCar_plates());
        // No frame number was entered, and it comes back as an empty string rather than null.
        assertEquals("", car.getFrame_num());

        CarAddActivity edit = openFirstCar();
        edit.findViewById(R.id.personal_engine_number).performClick();
        enter("e99999");
        edit.findViewById(R.id.about_save).performClick();
        await(edit::isFinishing);
        cars = carCentre("E99999");
        // The same user_carid before and after shows that saving an opened car updates it instead
        // of adding a second one.
        assertEquals(car.getUser_carid(), ((CarInfo) cars.getItemAtPosition(0)).getUser_carid());

        CarAddActivity delete = openFirstCar();
        delete.findViewById(R.id.about_delete).performClick();
        confirm();
        await(delete::isFinishing);
        // After the delete, the user's car list read through carInfo("4") is the empty JSON array.
        assertEquals("[]", carInfo("4"));
    }
}
