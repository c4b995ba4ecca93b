/*
 * Shows a dialog for choosing an LED colour, with one arrow marker per option. The constructor
 * inflates the layout and wires every option to this listener. It then loads the device's current
 * colour from PluginBluetoothManager.instance, so the matching arrow starts visible. Tapping an
 * option only changes the local selection. OK sends that selection to the manager and closes the
 * dialog, while the LED_cannel button closes it without sending anything.
 */
package com.talletix.mifm.app.bc.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talletix.mifm.app.bc.R;
import com.talletix.mifm.app.bc.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_util.PhoneState;

public class LEDSelectorDialog implements View.OnClickListener {

    /**
     * Colour code of the option currently marked: 1, 2, 3, 5 or 8 from the taps, or whatever the
     * manager reported. It is sent only when OK is pressed.
     */
    private int selectColor;

    private final RoidmiDialog LEDDialog;
    private final ImageView red_arrow;
    private final ImageView green_arrow;
    private final ImageView blue_arrow;
    private final ImageView qing_arrow;
    private final ImageView close_arrow;

    public LEDSelectorDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ledselector, null);
        red_arrow = view.findViewById(R.id.LED_red_arrow);
        green_arrow = view.findViewById(R.id.LED_green_arrow);
        blue_arrow = view.findViewById(R.id.LED_blue_arrow);
        qing_arrow = view.findViewById(R.id.LED_qing_arrow);
        close_arrow = view.findViewById(R.id.LED_close_arrow);

        view.findViewById(R.id.LED_red).setOnClickListener(this);
        view.findViewById(R.id.LED_green).setOnClickListener(this);
        view.findViewById(R.id.LED_blue).setOnClickListener(this);
        view.findViewById(R.id.LED_qing).setOnClickListener(this);
        view.findViewById(R.id.LED_close).setOnClickListener(this);
        view.findViewById(R.id.LED_cannel).setOnClickListener(this);
        view.findViewById(R.id.LED_ok).setOnClickListener(this);

        // In right-to-left layouts each arrow is turned 180 degrees so it points the mirrored way.
        if (PhoneState.isRTL(context.getResources())) {
            red_arrow.setRotation(180);
            green_arrow.setRotation(180);
            blue_arrow.setRotation(180);
            qing_arrow.setRotation(180);
            close_arrow.setRotation(180);
        }

        // This must run after the arrow fields are assigned above, because setLED(int) changes
        // their visibility.
        this.setLED();
        LEDDialog = new RoidmiDialog(context);
        LEDDialog.setView(view);
    }

    /**
     * Reloads the selection from the manager, which discards any choice not yet confirmed with OK.
     * For example, a caller can run it before showing the dialog again.
     */
    public void setLED() {
        setLED(PluginBluetoothManager.instance.getLedColor());
    }

    /**
     * Hides every arrow and then shows only the one for the code. A code outside the five cases,
     * such as 4, leaves every arrow hidden but is still stored, so pressing OK sends it back
     * unchanged.
     */
    private void setLED(int color) {
        selectColor = color;
        red_arrow.setVisibility(View.GONE);
        green_arrow.setVisibility(View.GONE);
        blue_arrow.setVisibility(View.GONE);
        qing_arrow.setVisibility(View.GONE);
        close_arrow.setVisibility(View.GONE);
        switch (color) {
            case 1 -> {
                red_arrow.setVisibility(View.VISIBLE);
                // Reads the chosen option's description aloud for screen-reader users.
                red_arrow.announceForAccessibility(red_arrow.getContentDescription());
            }
            case 2 -> {
                green_arrow.setVisibility(View.VISIBLE);
                green_arrow.announceForAccessibility(green_arrow.getContentDescription());
            }
            case 3 -> {
                blue_arrow.setVisibility(View.VISIBLE);
                blue_arrow.announceForAccessibility(blue_arrow.getContentDescription());
            }
            case 5 -> {
                qing_arrow.setVisibility(View.VISIBLE);
                qing_arrow.announceForAccessibility(qing_arrow.getContentDescription());
            }
            case 8 -> {
                close_arrow.setVisibility(View.VISIBLE);
                close_arrow.announceForAccessibility(close_arrow.getContentDescription());
            }
        }
    }


    public void show() {
        LEDDialog.show();
    }

    public void dismiss() {
        LEDDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        LEDDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * Option ids map to codes as follows: red 1, green 2, blue 3, qing 5 and close 8.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.LED_red) {
            setLED(1);
        } else if (v.getId() == R.id.LED_green) {
            setLED(2);
        } else if (v.getId() == R.id.LED_blue) {
            setLED(3);
        } else if (v.getId() == R.id.LED_qing) {
            setLED(5);
        } else if (v.getId() == R.id.LED_close) {
            setLED(8);
        } else if (v.getId() == R.id.LED_ok) {
            // The selection is sent before dismissing, so the manager receives it even if the
            // dialog is then reused.
            PluginBluetoothManager.instance.setColor(selectColor);
            dismiss();
        } else if (v.getId() == R.id.LED_cannel) {
            // Cancelling leaves selectColor at the last tapped option until setLED() reloads it.
            dismiss();
        }
    }
}
