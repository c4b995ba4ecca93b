/*
 * Shows a bottom-sheet dialog whose content and button actions depend on the int extra
 * "DIALOG_BOTTOM_MODE". onCreate reads the mode and builds the views unless the mode needs a
 * Chinese locale. setupViews lays out the chosen variant: a plain prompt, a text editor filled
 * from SettingsPrefs, CarInfoStore or AppConfig, or a two-column roller. A second switch then
 * labels the buttons. onClick performs the button's action for the mode, validating and saving any
 * typed text; every path that does not return early ends in exitWithAnimation, which hides the
 * sheet and finishes shortly after. Mode 6 chains into mode 7: the roller picks a plate prefix,
 * saves it and opens a new instance to take the suffix.
 */
package com.talletix.mifm.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.DialogBaseActivity;
import com.talletix.mifm.R;
import com.talletix.mifm.bluetooth.BluetoothManager;
import com.talletix.mifm.media.record.RecordController;
import com.talletix.mifm.more.AboutActivity;
import com.talletix.mifm.more.LoginActivity;
import com.talletix.mifm.upgrade.NotificationHelper;
import com.talletix.mifm.user.CarInfoStore;
import com.talletix.mifm.user.LoginManager;
import com.talletix.mifm.util.AnimationUtil;
import com.talletix.mifm.util.DurationFormatter;
import com.talletix.mifm.util.SettingsPrefs;
import com.talletix.mifm.widget.RollerListView;
import com.talletix.mifm.widget.WidgetHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextWatcher only to show or hide the clear button of the text editor.
 */
public class BottomDialogActivity extends DialogBaseActivity implements View.OnClickListener, TextWatcher {
    private View baseLayout, editLayout, listLayout, clearButton;
    private EditText editText;
    private RollerListView rollerList;
    private TextView titleText, leftButton, rightButton;
    /**
     * Stays -1 when the extra is missing; setupViews then finishes at once.
     */
    private int mode = -1;
    /**
     * Makes the entrance animation run on the first resume only, not on returns from other
     * activities.
     */
    private boolean firstShow = true;
    /**
     * Latched false on the first exit so repeated taps or back presses do not start a second hide
     * animation and a second finishing thread.
     */
    private boolean exitAllowed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("DIALOG_BOTTOM_MODE", -1);
        //非中文模式不支持设置字母车牌和车架号和车船
        if ((6 == mode || 7 == mode ||
                8 == mode || 9 == mode
                || 10 == mode || 11 == mode
                || 12 == mode || 13 == mode)
                && !Locale.getDefault().getLanguage().equalsIgnoreCase("zh")
                ) {
            // Leaves before setContentView, so none of the view fields are set for these modes.
            // The language check is case-insensitive, so any "zh" locale, whatever its region,
            // passes.
            finishWithoutAnimation();
        } else {
            // setupViews finds views by id, so it must come after setContentView and baseInit.
            setContentView(R.layout.activity_dialog_bottom);
            baseInit();
            setupViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstShow) {
            firstShow = false;
            // The background fade and the sheet's show animation pair with the hide animation in
            // exitWithAnimation.
            fadeInBackground();
            baseLayout.startAnimation(AnimationUtil.createShowAnimation(1, 200, 10));
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same path as the buttons, so it does nothing in mode 3.
        exitWithAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumes reach here; releasing one closes the dialog, and the
        // event counts as handled.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            exitWithAnimation();
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // baseLayout has a click listener so taps on the sheet are consumed there and never reach
        // onTouchEvent; such clicks are ignored.
        if (R.id.dialog_bottom_base_layout != view.getId()) {
            switch (view.getId()) {
                case R.id.dialog_bottom_right:
                    // Validation failures return early and leave the dialog open; every other case
                    // breaks out and reaches exitWithAnimation below.
                    switch (mode) {
                        case 4:
                            NotificationHelper.startDownload();
                            break;
                        case 2:
                        case 3:
                            // In mode 3, exitWithAnimation does nothing, so this dialog stays open
                            // beneath AboutActivity.
                            SettingsPrefs.setUpdateIgnored(true);
                            startActivityInRight(null, AboutActivity.class);
                            break;
                        case 1:
                            logout();
                            break;
                        case 5:
                            SettingsPrefs.setWifiUpdateAllowed(true);
                            this.finishWithoutAnimation();
                            break;
                        case 0:
                            String nickName = editText.getText().toString();
                            // Empty text keeps the dialog open with a toast; the text is not
                            // trimmed, so a nickname of spaces passes.
                            if (nickName.length() == 0) {
                                showToast(R.string.Not_NULL);
                                return;
                            }
                            SettingsPrefs.setNickname(nickName);
                            break;
                        case 7:
                            //获取内容
                            String plateSuffix = editText.getText().toString();
                            // Checks run in order: empty, then isAlphanumeric, then at least 5
                            // characters; with the length filter of 5 from setupViews, an accepted
                            // suffix is exactly 5 characters, e.g. "ab12" is rejected and "ab123"
                            // is saved as "AB123".
                            if (plateSuffix.length() == 0) {
                                showToast(R.string.Not_NULL);
                                return;
                            }
                            if (!DurationFormatter.isAlphanumeric(plateSuffix)) {
                                showToast(R.string.Must_Num_Char);
                                return;
                            }
                            if (plateSuffix.length() < 5) {
                                showToast(R.string.car_number_must);
                                return;
                            }
                            plateSuffix = plateSuffix.toUpperCase(Locale.getDefault());
                            // The saved plate is the prefix from mode 6 plus the suffix, e.g. a
                            // two-character prefix gives seven characters, which setupViews later
                            // cuts back to the last five.
                            CarInfoStore.setPlateNumber(CarInfoStore.getPlatePrefix() + plateSuffix);
                            break;

                        case 8:
                            String chassisNumber = editText.getText().toString();
                            // A minimum length applies only when chassisNumberLength is neither -1
                            // nor 0; e.g. with 17, a 10-character entry is rejected with a toast
                            // naming 17.
                            if (!DurationFormatter.isAlphanumeric(chassisNumber)) {
                                showToast(R.string.Must_Num_Char);
                                return;
                            }
                            if (AppConfig.getInstance().chassisNumberLength != -1 && AppConfig.getInstance().chassisNumberLength != 0
                                    && chassisNumber.length() < AppConfig.getInstance().chassisNumberLength
                                    ) {
                                showToast(getString(R.string.chassis_number_must, AppConfig.getInstance().chassisNumberLength));
                                return;
                            }
                            chassisNumber = chassisNumber.toUpperCase(Locale.getDefault());
                            CarInfoStore.setChassisNumber(chassisNumber);
                            break;
                        case 9:
                            String engineNumber = editText.getText().toString();
                            // Same rules as the chassis number, using engineNumberLength for the
                            // minimum.
                            if (!DurationFormatter.isAlphanumeric(engineNumber)) {
                                showToast(R.string.Must_Num_Char);
                                return;
                            }
                            if (AppConfig.getInstance().engineNumberLength != -1 && AppConfig.getInstance().engineNumberLength != 0
                                    && engineNumber.length() < AppConfig.getInstance().engineNumberLength
                                    ) {
                                showToast(getString(R.string.engine_number_must, AppConfig.getInstance().engineNumberLength));
                                return;
                            }
                            engineNumber = engineNumber.toUpperCase(Locale.getDefault());
                            CarInfoStore.setEngineNumber(engineNumber);
                            break;
                        case 6:
                            // Joins the two roller selections and saves them before opening mode
                            // 7, whose save step reads the prefix back through getPlatePrefix.
                            String prefix = rollerList.getFirstItem() + rollerList.getSecondItem();
                            CarInfoStore.setPlatePrefix(prefix);
                            Intent intent = new Intent(this, BottomDialogActivity.class);
                            intent.putExtra("DIALOG_BOTTOM_MODE", 7);
                            startActivity(intent);
                            this.finishWithoutAnimation();
                            break;
                        case 14:
                            // Turns the mic setting on and starts the device's mic test in one
                            // step.
                            SettingsPrefs.setMicEnabled(true);
                            BluetoothManager.getInstance().startMicTest();
                            break;
                        case 10:
                            String nickName2 = editText.getText().toString();
                            if (nickName2.length() == 0) {
                                showToast(R.string.Not_NULL);
                                return;
                            }
                            // Stored in AppConfig exactly as typed; unlike mode 11, it is not
                            // upper-cased and has no alphanumeric check.
                            AppConfig.getInstance().chassisName = nickName2;

                            break;
                        case 11:
                            String chassis_Shenfen = editText.getText().toString();
                            if (chassis_Shenfen.length() == 0) {
                                showToast(R.string.Not_NULL);
                                return;
                            }
                            if (!DurationFormatter.isAlphanumeric(chassis_Shenfen)) {
                                showToast(R.string.Must_Num_Char);
                                return;
                            }

                            // Upper-cased with the default locale; modes 12 and 13 below store the
                            // text as typed.
                            AppConfig.getInstance().chassisId = chassis_Shenfen.toUpperCase(Locale.getDefault());

                            break;
                        case 12:
                            String chassis_guanju = editText.getText().toString();
                            if (chassis_guanju.length() == 0) {
                                showToast(R.string.Not_NULL);
                                return;
                            }
                            if (!DurationFormatter.isAlphanumeric(chassis_guanju)) {
                                showToast(R.string.Must_Num_Char);
                                return;
                            }
                            AppConfig.getInstance().chassisCode = chassis_guanju;

                            break;
                        case 13:
                            String chassis_zhenshu = editText.getText().toString();
                            if (chassis_zhenshu.length() == 0) {
                                showToast(R.string.Not_NULL);
                                return;
                            }
                            if (!DurationFormatter.isAlphanumeric(chassis_zhenshu)) {
                                showToast(R.string.Must_Num_Char);
                                return;
                            }
                            AppConfig.getInstance().chassisFrameNumber = (chassis_zhenshu);

                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.dialog_bottom_left:
                    // The left button acts only in modes 2, 3 and 5; in the other modes it just
                    // closes the dialog.
                    switch (mode) {
                        case 2:
                            NotificationHelper.skipVersion(NotificationHelper.updateInfo);
                            break;
                        case 3:
                            // Returns before exitWithAnimation, which would do nothing in mode 3;
                            // this is the only way the mode-3 dialog closes.
                            setResult(RESULT_OK);
                            finish();
                            return;
                        case 5:
                            SettingsPrefs.setWifiUpdateAllowed(false);
                            this.finishWithoutAnimation();
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.dialog_bottom_edit_clear:
                    // Returns so the dialog stays open; the resulting text change hides the clear
                    // button through onTextChanged.
                    editText.setText("");
                    return;
                default:
                    break;
            }
            // Reached after every button action that did not return early.
            exitWithAnimation();
        }
    }

    public void exitWithAnimation() {
        switch (mode) {
            // Mode 3 cannot be dismissed by back, by an outside tap or by the right button; only
            // the left button finishes it.
            case 3:
                break;
            default:
                if (exitAllowed) {
                    exitAllowed = false;
                    // The sheet is hidden right away; the activity finishes after a 100 ms delay.
                    baseLayout.startAnimation(AnimationUtil.createHideAnimation(1, 200, 0));
                    baseLayout.setVisibility(View.GONE);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The delay runs on a separate thread so the main thread keeps
                                // animating; if the thread is interrupted, finish is skipped.
                                Thread.sleep(100);
                                finish();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    })).start();
                }
                break;
        }
    }

    /**
     * The three base listeners are set for every mode; the first switch then adds the mode's own
     * views and the second sets the button labels.
     */
    private void setupViews() {
        baseLayout = findViewById(R.id.dialog_bottom_base_layout);
        titleText = (TextView) findViewById(R.id.dialog_bottom_title);
        leftButton = (TextView) findViewById(R.id.dialog_bottom_left);
        rightButton = (TextView) findViewById(R.id.dialog_bottom_right);
        baseLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        switch (mode) {
            case -1:
                finish();
                break;
            case 2:
                // Expects NotificationHelper.updateInfo to be set before this mode opens.
                titleText.setText(getString(R.string.update_dialog_title, NotificationHelper.updateInfo.getVersionName()));
                titleText.setTextColor(getResources().getColor(R.color.color_f65a6b));
                break;
            case 3:
                titleText.setText(R.string.update_dialog_title_force);
                titleText.setTextColor(getResources().getColor(R.color.color_f65a6b));
                break;
            case 4:
            case 5:
                // Modes 4 and 5 share the no-Wi-Fi title; their right-button actions differ in
                // onClick.
                this.setActivityName("BottomDialogActivity");
                titleText.setText(R.string.No_WIFI);
                break;
            case 1:
                titleText.setText(R.string.login_out_info);
                break;
            case 0:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                // The nickname editor allows several lines and is left-aligned, unlike the centred
                // plate editor.
                editText.setSingleLine(false);
                editText.setText(SettingsPrefs.getNickname());
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 6:
                titleText.setVisibility(View.GONE);
                listLayout = findViewById(R.id.dialog_bottom_listview);
                listLayout.setVisibility(View.VISIBLE);
                rollerList = (RollerListView) findViewById(R.id.dialog_bottom_rollerlistview);
                // The first column lists province entries and the second lists letters; onClick
                // later joins one item from each.
                List<String> firstList = Arrays.asList(getResources().getStringArray(R.array.provinces_zh_CN));
                List<String> secondList = Arrays.asList(getResources().getStringArray(R.array.Char_A_Z));
                rollerList.setData(firstList, true, secondList, true);
                rollerList.setShowLines(5);
                String prefix = CarInfoStore.getPlatePrefix();
                if (!DurationFormatter.isBlank(prefix)) {
                    // Expects a stored prefix of at least two characters, as saved by mode 6, and
                    // selects its first character in each column.
                    rollerList.setFirstItem(prefix.substring(0, 1));
                    rollerList.setSecondItem(prefix.substring(1, 2));
                } else {
                    // With no saved prefix, both columns start at index 1.
                    rollerList.setFirstIndex(1);
                    rollerList.setSecondIndex(1);
                }
                break;
            case 7:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                editText.setHint(R.string.personal_plate_number_def);
                // Limits typing to the 5-character suffix.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                String plateNumber = CarInfoStore.getPlateNumber();
                if (!DurationFormatter.isBlank(plateNumber)) {
                    // A stored value equal to the hint text is treated as unset, so the hint shows
                    // instead.
                    if (!getString(R.string.personal_plate_number_def).equals(plateNumber)) {
                        // A stored value longer than 5 is cut to its last 5 characters, the suffix
                        // saved after the prefix. This matches the length filter, which does not
                        // trim text set from code.
                        if (plateNumber.length() >= 5 + 1) {
                            // E.g. a seven-character plate gives substring(7 - 5) = substring(2),
                            // the last five characters.
                            plateNumber = plateNumber.substring(plateNumber.length() - 5);
                        }
                        plateNumber = plateNumber.toUpperCase(Locale.getDefault());
                        editText.setText(plateNumber);
                        editText.setSelection(plateNumber.length());

                    }
                }
                break;
            case 8:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // A value of -1 or 0 uses the generic hint; a positive value fills that length
                // into the hint.
                if (AppConfig.getInstance().chassisNumberLength != -1) {
                    if (AppConfig.getInstance().chassisNumberLength == 0) {
                        editText.setHint(R.string.personal_chassis_number_def2);
                    } else {
                        String hintStr = getString(R.string.personal_chassis_number_def, AppConfig.getInstance().chassisNumberLength);
                        editText.setHint(hintStr);
                    }
                } else {
                    editText.setHint(R.string.personal_chassis_number_def2);

                }


                // Unlike the plate, an over-long stored value keeps its first 20 characters rather
                // than its last.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                String chassisNumber = CarInfoStore.getChassisNumber();
                if (!DurationFormatter.isBlank(chassisNumber)) {
                    if (!getString(R.string.personal_chassis_number_def2).equals(chassisNumber)) {
                        // E.g. a 23-character value becomes characters 0 to 19.
                        if (chassisNumber.length() >= 20 + 1) {
                            chassisNumber = chassisNumber.substring(0, 20);
                        }
                        chassisNumber = chassisNumber.toUpperCase(Locale.getDefault());
                        editText.setText(chassisNumber);
                        editText.setSelection(chassisNumber.length());
                    }
                }
                break;
            case 9:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Same hint and truncation rules as the chassis number, using engineNumberLength.
                if (AppConfig.getInstance().engineNumberLength != -1) {
                    if (AppConfig.getInstance().engineNumberLength == 0) {
                        editText.setHint(R.string.personal_engine_number_def2);
                    } else {
                        String hintStr = getString(R.string.personal_engine_number_def, AppConfig.getInstance().engineNumberLength);
                        editText.setHint(hintStr);
                    }
                } else {
                    editText.setHint(R.string.personal_engine_number_def2);

                }


                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                String engineNumber = CarInfoStore.getEngineNumber();
                if (!DurationFormatter.isBlank(engineNumber)) {
                    if (!getString(R.string.personal_engine_number_def2).equals(engineNumber)) {
                        if (engineNumber.length() >= 20 + 1) {
                            engineNumber = engineNumber.substring(0, 20);
                        }
                        engineNumber = engineNumber.toUpperCase(Locale.getDefault());
                        editText.setText(engineNumber);
                        editText.setSelection(engineNumber.length());
                    }
                }
                break;

            case 10:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // The name is capped at 17 characters while typing; a stored value is shown as-is,
                // without truncation or upper-casing.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                editText.setHint(R.string.personal_chassis_name_def);
                String name = AppConfig.getInstance().chassisName;
                if (!DurationFormatter.isBlank(name)) {
                    if (!getString(R.string.personal_chassis_name_def).equals(name)) {
                        editText.setText(name);
                        editText.setSelection(name.length());

                    }
                }

                break;

            case 11:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                editText.setHint(R.string.personal_chassis_shenfen_def);
                // This mode sets no length filter; a stored value is upper-cased before it is
                // shown.
                String shenfen = AppConfig.getInstance().chassisId;
                if (!DurationFormatter.isBlank(shenfen)) {
                    if (!getString(R.string.personal_chassis_shenfen_def).equals(shenfen)) {
                        shenfen = shenfen.toUpperCase(Locale.getDefault());
                        editText.setText(shenfen);
                        editText.setSelection(shenfen.length());

                    }
                }
                break;

            case 12:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // Capped at 11 characters while typing; a stored value is not truncated here.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                editText.setHint(R.string.personal_chassis_guanju_def);
                String guanjubianhao = AppConfig.getInstance().chassisCode;
                if (!DurationFormatter.isBlank(guanjubianhao)) {
                    if (!getString(R.string.personal_chassis_guanju_def).equals(guanjubianhao)) {
                        editText.setText(guanjubianhao);
                        editText.setSelection(guanjubianhao.length());

                    }
                }
                break;

            case 13:
                if (AppConfig.getInstance().isInputHelperEnabled()) {
                    WidgetHelper.applyInputHelper(activity());
                }
                titleText.setVisibility(View.GONE);
                editLayout = findViewById(R.id.dialog_bottom_layout_edit);
                editLayout.setVisibility(View.VISIBLE);
                clearButton = findViewById(R.id.dialog_bottom_edit_clear);
                clearButton.setOnClickListener(this);
                editText = (EditText) findViewById(R.id.dialog_bottom_edit);
                editText.addTextChangedListener(this);
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                editText.setHint(R.string.personal_chassis_zhenshu_def);
                String zhenshu = AppConfig.getInstance().chassisFrameNumber;
                if (!DurationFormatter.isBlank(zhenshu)) {
                    if (!getString(R.string.personal_chassis_zhenshu_def).equals(zhenshu)) {
                        // A stored value longer than 20 keeps its first 20 characters, matching
                        // the filter.
                        if (zhenshu.length() >= 20 + 1) {
                            zhenshu = zhenshu.substring(0, 20);
                        }
                        editText.setText(zhenshu);
                        editText.setSelection(zhenshu.length());

                    }
                }
                break;

            case 14:
                // The only mode that shows the extra content text under the title.
                setActivityName("BottomDialogActivity");
                titleText.setText(R.string.MIC_open_title);
                TextView contentText = (TextView) findViewById(R.id.dialog_bottom_content);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(R.string.MIC_open_tip);
                break;
            default:
                break;
        }
        // Mode 3's left button is labelled with the logout text, but in onClick it returns
        // RESULT_OK.
        switch (mode) {
            case 2:
                leftButton.setText(R.string.update_dialog_not_update);
                rightButton.setText(R.string.update_dialog_update);
                break;
            case 3:
                leftButton.setText(R.string.login_out_btn);
                rightButton.setText(R.string.update_dialog_update);
                rightButton.setTextColor(getResources().getColor(R.color.login_out_dialog_btn));
                break;
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                leftButton.setText(R.string.btn_cannel);
                rightButton.setText(R.string.btn_ok);
                break;
            case 1:
                leftButton.setText(R.string.btn_cannel);
                rightButton.setText(R.string.login_out_btn);
                rightButton.setTextColor(getResources().getColor(R.color.login_out_dialog_btn));
                break;
            default:
                break;
        }
    }

    /**
     * The four clean-up steps share one try block with an empty catch, so a failure skips the
     * remaining steps but still goes on to the login screen.
     */
    private void logout() {
        try {
            sendBroadcast(new Intent("com.talletix.mifm.stop_records"));
            RecordController.stopRecording();
            LoginManager.getInstance().clearLogin();
            //清除accestoken
            SettingsPrefs.setToken("");
        } catch (Exception e) {
        }
        Intent i = new Intent();
        // NEW_TASK combined with CLEAR_TASK is meant to make LoginActivity the root of a freshly
        // cleared task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityInRight(i, LoginActivity.class);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only modes that build the text editor register this watcher, and each sets clearButton
        // first; prefilled text from setText in setupViews also runs this, so the button shows at
        // once.
        if (s.length() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
