/*
 * Shows a dialog with a circular fan-speed seek bar, turns the chosen speed into a named gear
 * label while the user drags, and on confirm sends that speed through PluginBluetoothManager. show
 * first loads the speed DeviceInfo currently holds into the bar, so the dialog opens at that
 * value. setSpeedLevel keeps the gear label and the bar's content description in step.
 */
package com.talletix.mifm.app.carpurifier_pro.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.app.carpurifier_pro.R;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.DeviceInfo;
import com.talletix.mifm.app.carpurifier_pro.bluetooth.PluginBluetoothManager;
import com.talletix.mifm.app.carpurifier_pro.widget.FanCircleSeekBar;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;

/**
 * 线控转速的dailog
 */
public class RotateSpeedDialog implements View.OnClickListener {
    private final FanCircleSeekBar rotateSpeed;
    private final RoidmiDialog dialog;

    public RotateSpeedDialog(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rotate_speed, null);
        rotateSpeed = (FanCircleSeekBar) contentView.findViewById(R.id.rotate_speed);
        final TextView carType = (TextView) contentView.findViewById(R.id.car_type);

        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        rotateSpeed.setOnProgressChangeListener(new FanCircleSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(float l) {
                // Speeds 1000 to 3666 map to low, above 3666 up to 6332 to medium, above 6332 up
                // to 8999 to high, and 9000 or more to super; for example 5000 falls in the second
                // band and shows the medium label. Below 1000 no branch matches and the previous
                // label stays.
                if (rotateSpeed.getRotateSpeed() >= 1000 && rotateSpeed
                        .getRotateSpeed() <= 3666) {
                    setSpeedLevel(context, carType, R.string.low_speed_gear);
                } else if (rotateSpeed.getRotateSpeed() > 3666 && rotateSpeed
                        .getRotateSpeed() <= 6332) {
                    setSpeedLevel(context, carType, R.string.medium_Speed_Gear);
                } else if (rotateSpeed.getRotateSpeed() > 6332 && rotateSpeed
                        .getRotateSpeed() <= 8999) {
                    setSpeedLevel(context, carType, R.string.High_SpeedGear);
                } else if (rotateSpeed.getRotateSpeed() >= 9000) {
                    setSpeedLevel(context, carType, R.string.Super_Speed_Gear);
                }
            }
        });
        dialog = new RoidmiDialog(context);
        dialog .setView(contentView);

    }

    /**
     * Updates only when the label really changes, so dragging within one band does not rewrite the
     * text and the bar's accessibility description on every progress event.
     */
    private void setSpeedLevel(Context context, TextView carType, int r) {
        if (!context.getString(r).equals(carType.getText().toString())) {
            carType.setText(r);
            rotateSpeed.setContentDescription(context.getString(R.string.fan_speed_grade) + carType.getText());
        }
    }

    public void show() {
        if (rotateSpeed != null) {
            rotateSpeed.setRotateSpeed(DeviceInfo.getInstance().getRotateSpeed());
        }
        if (dialog != null) {
            dialog.show();
        }
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Passes the bar's current speed as the second argument of setNowGear, then closes the
        // dialog.
        if (i == R.id.btn_ok) {
            PluginBluetoothManager.instance.setNowGear(
                    2, rotateSpeed
                            .getRotateSpeed
                                    ());
            dismiss();
        }
    }
}
