/*
 * Lets the user add a new car or edit the one passed in, then save or delete it on the server.
 * CarInfoCache is the shared state: initDate fills it from the incoming car or clears it, each
 * dialog writes its confirmed value back into it, and updateView redraws the labels from it. Save
 * reads the cache into a type "1" request on the carinfo endpoint. Delete sends a type "3"
 * request; if the local CarDao then has no default car, the first remaining car is made default
 * through defaultCar before the screen closes.
 */
package com.talletix.mifm.more.carCenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.base.oneClick;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.RollerListView;
import com.talletix.mifm.lib.common_ui.ui.widget.SelectorTextView;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.util.CarInfoCache;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆
 */
public class CarAddActivity extends TitleBaseActivity {

    /**
     * Values of editType, telling the one shared edit dialog which field it is editing; the
     * initial 0 matches none of them.
     */
    private static final int TYPE_CAR_NUM = 1;
    private static final int TYPE_CHASSIS_NUM = 2;
    private static final int TYPE_ENGINE_NUM = 3;
    /**
     * dialogCarType and dialogProvince are built once in initView; dialogEdit is also built once
     * and reused for plate, chassis and engine input, so editType must be set before each show.
     */
    private RoidmiDialog dialogCarType;
    private RoidmiDialog dialogProvince;
    private RoidmiDialog dialogEdit;
    private SelectorTextView province;
    private TextView plateNumber, chassisNumber, engineNumber, cartype;
    private View hintDialog;
    private RollerListView roller;
    private View delete;
    private DialogListAdapter adapterCarType;
    private String[] carTypes;
    private RoidmiDialog deleteTipDialog;
    /**
     * Car received under the intent extra "date"; null when adding. updateCar reads its user_carid
     * and selected fields, and deleteCar needs its user_carid.
     */
    private CarInfo item;

    /**
     * Set by initDate: 1 when an existing car was passed in, 2 when adding a new one.
     */
    private int type;
    private CarDao carDao;
    /**
     * Stays 0 until a plate, chassis or engine dialog is opened; editClick's default branch only
     * dismisses for 0.
     */
    private int editType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caradd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so the labels match whatever CarInfoCache holds, since the
        // dialogs and initDate change it.
        updateView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBackground(R.color.title_bg);
        setTitleMain(R.string.add_car);
        // Local car table, used only by the delete flow to drop the row and look for a remaining
        // default car.
        carDao = new CarDao();
        cartype = (TextView) findViewById(R.id.personal_cartype_state);
        province = (SelectorTextView) findViewById(R.id.personal_plate_number_state1);
        plateNumber = (TextView) findViewById(R.id.personal_plate_number_state2);
        chassisNumber = (TextView) findViewById(R.id.personal_chassis_number_state);
        engineNumber = (TextView) findViewById(R.id.personal_engine_number_state);
        hintDialog = findViewById(R.id.dialog_hint_img);
        hintDialog.setOnClickListener(this);
        delete = findViewById(R.id.about_delete);
        delete.setOnClickListener(this);
        findViewById(R.id.personal_cartype).setOnClickListener(this);
        findViewById(R.id.personal_plate_number).setOnClickListener(this);
        findViewById(R.id.personal_chassis_number).setOnClickListener(this);
        findViewById(R.id.personal_engine_number).setOnClickListener(this);
        findViewById(R.id.personal_chassis_number_title).setOnClickListener(this);
        findViewById(R.id.personal_engine_number_icon).setOnClickListener(this);
        findViewById(R.id.personal_chassis_number_icon).setOnClickListener(this);
        findViewById(R.id.about_save).setOnClickListener(new oneClick(this, 2000L));
        // Must run after delete is looked up, because it sets that view's visibility. It must also
        // run before the car-type adapter below, so the adapter starts on the incoming car's type,
        // or on index 2 for a new car.
        initDate();
        //初始化车型
        carTypes = getResources().getStringArray(R.array.car_type);
        adapterCarType = new DialogListAdapter(this, carTypes, 80);
        // Preselects the cached car-type index in the list; the index must lie within the car_type
        // array.
        adapterCarType.initSelectPosition(CarInfoCache.getCarType());
        dialogCarType = new RoidmiDialog(this)
                .setTitleText(R.string.personal_cartype)
                .setAdapter(adapterCarType,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping a row only moves the highlighted position; the cache
                                // changes only when the right button is pressed.
                                adapterCarType.setSelectPosition(which);
                            }
                        })
                .setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the chosen index, then reads it back to pick the label from
                        // carTypes, so the cache and the text stay in step.
                        CarInfoCache.setCarType(activity(), adapterCarType.getSelectPosition());
                        cartype.setText(carTypes[CarInfoCache.getCarType()]);
                    }
                });
        //省
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_roller, null, true);
        roller = (RollerListView) view.findViewById(R.id.dialog_roller);
        // Two roller columns: province names from provinces_zh_CN and letters from Char_A_Z; the
        // confirmed location is the two items joined together.
        roller.setData(Arrays.asList(getResources().getStringArray(R.array.provinces_zh_CN)), true, Arrays.asList(getResources().getStringArray(R.array.Char_A_Z)), true);
        roller.setShowLines(5);

        // The cached location is taken as two characters: the first selects the province column
        // and the second the letter column, so it needs at least two characters.
        String userArea = CarInfoCache.getCarLocation();
        if (!StringUtil.isEmpty(userArea)) {
            roller.setFirstItem(userArea.substring(0, 1));
            roller.setSecondItem(userArea.substring(1, 2));
        } else {
            // With no cached location, both columns start at index 1.
            roller.setFirstIndex(1);
            roller.setSecondIndex(1);
        }
        view.findViewById(R.id.dialog_roller_left).setOnClickListener(this);
        view.findViewById(R.id.dialog_roller_right).setOnClickListener(this);
        dialogProvince = new RoidmiDialog(this);
        dialogProvince.setView(view);
        // Confirm handler for dialogEdit. Because that dialog has auto-dismiss off, input that
        // fails a check leaves it open with a toast; only accepted input dismisses it, writes the
        // cache and refreshes the view.
        DialogInterface.OnClickListener editClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (editType) {
                    case TYPE_CAR_NUM:
                        String val = dialogEdit.getEditValue(); //车牌
                        // Input rejected by checkNumAndChar keeps the dialog open; break skips the
                        // length check.
                        if (!StringUtil.checkNumAndChar(val)) {
                            showToast(R.string.Must_Num_Char);
                            break;
                        }
                        // The plate part needs at least 5 characters, and the editor is capped at
                        // 5 when opened, so only exactly 5 pass.
                        if (val.length() < 5) {
                            showToast(R.string.car_number_must);
                        } else {
                            dialog.dismiss();
                            // Stored plate is the cached location followed by the upper-cased
                            // input; e.g. location "XB" and input "12ab3" give "XB12AB3".
                            CarInfoCache.setPlateNumber(CarInfoCache.getCarLocation() + val.toUpperCase(Locale.getDefault()));
                            updateView();
                        }
                        break;
                    case TYPE_CHASSIS_NUM:
                        val = dialogEdit.getEditValue(); //车架号
                        if (!StringUtil.checkNumAndChar(val)) {
                            showToast(R.string.Must_Num_Char);
                            break;
                        }
                        // A vCodeSize of -1 or 0 means no length is required and any valid input
                        // is saved. Otherwise it is a minimum: with 6, "12345" shows
                        // chassis_number_must with 6, and "123456" is saved.
                        if (MIFMDataManager.getInstance().vCodeSize != -1 && MIFMDataManager.getInstance().vCodeSize != 0) {//指定长度
                            if (val.length() < MIFMDataManager.getInstance().vCodeSize) {//小于指定长度
                                String tip = getString(R.string.chassis_number_must, MIFMDataManager.getInstance().vCodeSize);
                                showToast(tip);
                            } else {
                                dialog.dismiss();
                                CarInfoCache.setChassisNum(val.toUpperCase(Locale.getDefault()));
                                updateView();
                            }
                        } else {
                            dialog.dismiss();
                            CarInfoCache.setChassisNum(val.toUpperCase(Locale.getDefault()));
                            updateView();
                        }
                        break;
                    case TYPE_ENGINE_NUM:
                        val = dialogEdit.getEditValue(); //发动机编码
                        if (!StringUtil.checkNumAndChar(val)) {
                            showToast(R.string.Must_Num_Char);
                            break;
                        }
                        // Same rule as the chassis number, using eCodeSize: -1 or 0 accept any
                        // valid input, and any other value is a minimum length.
                        if (MIFMDataManager.getInstance().eCodeSize != -1 && MIFMDataManager.getInstance().eCodeSize != 0) {
                            if (val.length() < MIFMDataManager.getInstance().eCodeSize) {
                                String tip = getString(R.string.engine_number_must, MIFMDataManager.getInstance().eCodeSize);
                                showToast(tip);
                            } else {
                                dialog.dismiss();
                                CarInfoCache.setEngineNum(val.toUpperCase(Locale.getDefault()));
                                updateView();
                            }
                        } else {
                            dialog.dismiss();
                            CarInfoCache.setEngineNum(val.toUpperCase(Locale.getDefault()));
                            updateView();
                        }
                        break;
                    // With editType still 0 the dialog is simply closed and nothing is stored.
                    default:
                        dialog.dismiss();
                        break;
                }
            }


        };
        // Auto-dismiss is turned off so that editClick alone decides when the dialog closes.
        dialogEdit = new RoidmiDialog(this).setAutoDismiss(false).setUsEdit().setRightListener(editClick);
    }

    /**
     * 默认 车辆
     */
    private void initDate() {
        item = getIntent().getParcelableExtra("date");
        // No incoming car, or one with an empty plate, counts as adding: the cache is reset to
        // type index 2 with blank fields, and the delete button and its divider are hidden.
        if (item == null || item.getCar_plates().equals("")) {
            CarInfoCache.setCarType(activity(), 2);
            CarInfoCache.setChassisNum("");
            CarInfoCache.setEngineNum("");
            CarInfoCache.setPlateNumber("");
            type = 2;
            delete.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            // car_type comes as a string and is parsed to the type index; a non-numeric value
            // throws NumberFormatException here.
            CarInfoCache.setCarType(activity(), Integer.parseInt(item.getCar_type()));
            CarInfoCache.setChassisNum(item.getFrame_num());
            CarInfoCache.setEngineNum(item.getEngine_num());
            CarInfoCache.setPlateNumber(item.getCar_plates());
            type = 1;
            delete.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    private void updateView() {
        // Uses the cached type as an index into carTypes, so the cache must hold a value inside
        // that array's range.
        cartype.setText(carTypes[CarInfoCache.getCarType()]);
        province.setText(CarInfoCache.getCarLocation());
        String number = CarInfoCache.getPlateNumber(activity());
        plateNumber.setText(number);
        // A plate equal to the placeholder text is treated as unset and drawn in the grey black_30
        // color; any real value uses personal_tv.
        if (number.equals(getString(R.string.personal_plate_number_def))) {
            plateNumber.setTextColor(getResources().getColor(R.color.black_30));
        } else {
            plateNumber.setTextColor(getResources().getColor(R.color.personal_tv));
        }
        number = CarInfoCache.getChassisNum(activity());
        // Same placeholder test for the chassis number: a value matching
        // personal_chassis_number_def2 is shown as that hint in grey.
        if (number.equals(getString(R.string.personal_chassis_number_def2))) {
            chassisNumber.setTextColor(getResources().getColor(R.color.black_30));
            chassisNumber.setText(R.string.personal_chassis_number_def2);
        } else {
            chassisNumber.setTextColor(getResources().getColor(R.color.personal_tv));
            chassisNumber.setText(number);
        }
        number = CarInfoCache.getEngineNum(activity());
        // Same placeholder test for the engine number, against personal_engine_number_def2.
        if (number.equals(getString(R.string.personal_engine_number_def2))) {
            engineNumber.setText(R.string.personal_engine_number_def2);
            engineNumber.setTextColor(getResources().getColor(R.color.black_30));
        } else {
            engineNumber.setTextColor(getResources().getColor(R.color.personal_tv));
            engineNumber.setText(number);
        }
    }

    /**
     * Sends a type "3" request for item's user_carid. It is reached only through the delete
     * dialog, whose button initDate shows only when item is set.
     */
    private void deleteCar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
            jsonObject.put("type", "3");
            jsonObject.put("user_carid", item.getUser_carid());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The JSON object is URL-encoded into the single param query value of a GET request.
        NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(jsonObject.toString()), new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() == 200) {
                    String json = result.body();
                    LogUtil.e("车辆删除-onSuccess", json);
                    try {
                        int code = NetWorkHelper.code(json);
                        // Only the CAR_INFO_DELETE code removes the local row. Other codes, and a
                        // body that fails to parse, leave the screen open with no message.
                        if (code == NetWorkHelper.CAR_INFO_DELETE) {
                            carDao.delete(item.getUser_carid());
                            LogUtil.e("车辆删除-onSuccess", json);
                            // After removing the row: if some car is still default, or no cars
                            // remain, the screen closes. Otherwise the first car in the list is
                            // made default, and defaultCar closes the screen once the server
                            // confirms.
                            if (carDao.getDefaultCar().size() == 0) {
                                if (carDao.getCarList().size() > 0) {
                                    defaultCar(carDao.getCarList().get(0).getUser_carid());
                                } else {
                                    finishOutRight();
                                }
                            } else {
                                finishOutRight();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 HTTP status is shown along with its code; a network failure shows
                    // the message without a code.
                    showToast("删除失败(" + result.getCode() + ")");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                showToast("删除失败");
            }
        });
    }

    /**
     * Type "2" request that sets key "selected" to "1" for the given car; the screen closes only
     * when the server answers CAR_INFO_MODIFY.
     */
    private void defaultCar(String user_carid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
            jsonObject.put("type", "2");
            jsonObject.put("user_carid", user_carid);
            jsonObject.put("key", "selected");
            jsonObject.put("value", "1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(jsonObject.toString()), new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                if (result.getCode() == 200) {
                    String json = result.body();
                    LogUtil.e("车辆默认-onSuccess", json);
                    try {
                        int code = NetWorkHelper.code(json);
                        if (code == NetWorkHelper.CAR_INFO_MODIFY) {
                            finishOutRight();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("设置默认失败(" + result.getCode() + ")");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                showToast("设置默认失败");
            }
        });
    }

    /**
     * Type "1" request built wholly from the cache. An existing car sends its selected flag and
     * user_carid; a new car sends selected 0 and no user_carid.
     */
    private void updateCar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", UserInfoCache.getUserID());
            jsonObject.put("type", "1");
            if (item != null) {
                jsonObject.put("selected", item.getSelected());
                jsonObject.put("user_carid", item.getUser_carid());
            } else {
                jsonObject.put("selected", 0);
            }
            jsonObject.put("car_type", CarInfoCache.getCarType());
            // car_plates is the location run through getUTF8XMLString, followed by the cached
            // plate number.
            jsonObject.put("car_plates", StringUtil.getUTF8XMLString(CarInfoCache.getCarLocation()) + CarInfoCache.getPlateNumber(activity()));
            // Values still holding the "请输入" prompt text count as unset and are sent as empty
            // strings.
            if (CarInfoCache.getChassisNum(activity()).contains("请输入")) {
                jsonObject.put("frame_num", "");
            } else {
                jsonObject.put("frame_num", CarInfoCache.getChassisNum(activity()));
            }
            if (CarInfoCache.getEngineNum(activity()).contains("请输入")) {
                jsonObject.put("engine_num", "");
            } else {
                jsonObject.put("engine_num", CarInfoCache.getEngineNum(activity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(jsonObject.toString()), new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult result) {
                // Either CAR_INFO_UPLOAD (new car) or CAR_INFO_MODIFY (update) closes the screen.
                if (result.getCode() == 200) {
                    String json = result.body();
                    LogUtil.e("更新车辆-onSuccess", json);
                    try {
                        int code = NetWorkHelper.code(json);
                        if (code == NetWorkHelper.CAR_INFO_UPLOAD) {
                            LogUtil.e("车辆新增-onSuccess", json);
                            finishOutRight();
                        }

                        if (code == NetWorkHelper.CAR_INFO_MODIFY) {
                            LogUtil.e("车辆更新-onSuccess", json);
                            finishOutRight();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // HTTP errors and network failures are only logged, with no toast, and the
                    // screen stays open.
                    LogUtil.e("车辆信息-onFail", "code:" + result.getCode());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("车辆信息-onFail", "onFailure");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.personal_cartype) {
            //选择车型
            if (dialogCarType != null && !dialogCarType.isShowing()) {
                // Resets the highlighted row to the cached type, so a choice left unconfirmed in
                // an earlier opening does not carry over.
                adapterCarType.initSelectPosition(CarInfoCache.getCarType());
                dialogCarType.show();
            }
            //省
        } else if (i == R.id.personal_plate_number) {
            if (dialogProvince != null && !dialogProvince.isShowing()) {
                dialogProvince.show();
            }
            //车牌
        } else if (i == R.id.dialog_roller_right) {
            // Confirming the province roller saves the location first, so the plate dialog and the
            // stored plate use the new prefix.
            CarInfoCache.setCarLocation(roller.getFirstItem() + roller.getSecondItem());
            updateView();
            if (dialogEdit != null && !dialogEdit.isShowing()) {
                // The plate editor takes at most 5 centered characters, which matches the
                // 5-character minimum in editClick.
                dialogEdit.setEditMaxLength(5).setEditGravity(Gravity.CENTER).setEditHint(R.string.personal_plate_number_def);
                String plateNumber = CarInfoCache.getPlateNumber(activity());
                if (!StringUtil.isEmpty(plateNumber) && !getString(R.string.personal_plate_number_def).equals(plateNumber)) {
                    // Prefills with at most the first 5 characters; e.g. a 7-character cached
                    // plate shows only its first 5, upper-cased.
                    if (plateNumber.length() >= 6) {
                        plateNumber = plateNumber.substring(0, 5);
                    }
                    plateNumber = plateNumber.toUpperCase(Locale.getDefault());
                    dialogEdit.setEdit(plateNumber);
                } else {
                    dialogEdit.setEdit(null);
                }
                editType = TYPE_CAR_NUM;
                dialogEdit.show();
            }
            // The roller dialog closes after the plate dialog is opened. The left button just
            // closes it without storing anything.
            if (dialogProvince != null) {
                dialogProvince.dismiss();
            }
        } else if (i == R.id.dialog_roller_left) {
            if (dialogProvince != null) {
                dialogProvince.dismiss();
            }
            //车架号
        } else if (i == R.id.personal_chassis_number) {
            if (dialogEdit != null && !dialogEdit.isShowing()) {
                dialogEdit.setEditMaxLength(20).setEditGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // The hint includes the required length only when vCodeSize is neither -1 nor 0,
                // matching the length check in editClick.
                if (MIFMDataManager.getInstance().vCodeSize != -1) {
                    if (MIFMDataManager.getInstance().vCodeSize == 0) {
                        dialogEdit.setEditHint(R.string.personal_chassis_number_def2);
                    } else {
                        String number = getString(R.string.personal_chassis_number_def, MIFMDataManager.getInstance().vCodeSize);
                        dialogEdit.setEditHint(number);
                    }
                } else {
                    dialogEdit.setEditHint(R.string.personal_chassis_number_def2);
                }
                String info = CarInfoCache.getChassisNum(activity());
                if (!StringUtil.isEmpty(info) && !getString(R.string.personal_chassis_number_def2).equals(info)) {
                    // Cached values longer than 20 characters are cut to 20, the same cap set on
                    // the editor.
                    if (info.length() >= 21) {
                        info = info.substring(0, 20);
                    }
                    info = info.toUpperCase(Locale.getDefault());
                    dialogEdit.setEdit(info);
                } else {
                    dialogEdit.setEdit(null);
                }
                editType = TYPE_CHASSIS_NUM;
                dialogEdit.show();
            }
            //发动机
        } else if (i == R.id.personal_engine_number) {
            if (dialogEdit != null && !dialogEdit.isShowing()) {
                dialogEdit.setEditMaxLength(20).setEditGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // Same hint rule as the chassis number, using eCodeSize.
                if (MIFMDataManager.getInstance().eCodeSize != -1) {
                    if (MIFMDataManager.getInstance().eCodeSize == 0) {
                        dialogEdit.setEditHint(R.string.personal_engine_number_def2);
                    } else {
                        String number = getString(R.string.personal_engine_number_def, MIFMDataManager.getInstance().eCodeSize);
                        dialogEdit.setEditHint(number);
                    }
                } else {
                    dialogEdit.setEditHint(R.string.personal_engine_number_def2);
                }
                String info = CarInfoCache.getEngineNum(activity());
                if (!StringUtil.isEmpty(info) && !getString(R.string.personal_engine_number_def2).equals(info)) {
                    // Engine values longer than 20 characters are likewise cut to the editor's
                    // 20-character cap before prefilling.
                    if (info.length() >= 21) {
                        info = info.substring(0, 20);
                    }
                    info = info.toUpperCase(Locale.getDefault());
                    dialogEdit.setEdit(info);
                } else {
                    dialogEdit.setEdit(null);
                }
                editType = TYPE_ENGINE_NUM;
                dialogEdit.show();
            }
            //问号
        } else if (i == R.id.personal_chassis_number_icon || i == R.id.personal_engine_number_icon) {
            // Both question-mark icons show the same hint image, and tapping that image hides it
            // again.
            hintDialog.setVisibility(View.VISIBLE);
        } else if (i == R.id.dialog_hint_img) {
            hintDialog.setVisibility(View.GONE);
        } else if (i == R.id.about_save) {//保存车辆
            // Saving needs a network connection and a plate that no longer holds the "请输入" prompt
            // text; chassis and engine numbers may stay unset.
            if (!PhoneState.checkNet()) {
                showToast(R.string.Net_not_connected);
                return;
            }
            if (CarInfoCache.getPlateNumber(activity()).contains("请输入")) {
                showToast(R.string.please_put_cartype);
                return;
            }
            updateCar();
        } else if (i == R.id.about_delete) {
            // The statistics event is written before the network check, so it is recorded even
            // when deletion then stops offline.
            StatisticsManager.getInstance().writeMessage("app_14");
            if (!PhoneState.checkNet()) {
                showToast(R.string.Net_not_connected);
                return;
            }
            // The confirm dialog is created on the first delete tap and reused afterwards; its
            // right button starts deleteCar.
            if (deleteTipDialog == null) {
                deleteTipDialog = new RoidmiDialog(this)
                        .setTitleText(R.string.delete_car)
                        .setRightColor(getResources().getColor(R.color.login_out_dialog_btn))
                        .setRightListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCar();
                            }
                        });
            }
            if (!deleteTipDialog.isShowing()) {
                deleteTipDialog.show();
            }
        }
    }
}
