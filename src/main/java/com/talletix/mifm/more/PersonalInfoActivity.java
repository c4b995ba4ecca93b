/*
 * Shows the signed-in user's avatar, nickname and ID, and manages the user's cars in a swipeable
 * list backed by a local CarDao cache and refreshed from the carinfo endpoint. The selected car is
 * always sorted first, and a placeholder row carrying only a plate label is appended last.
 * initView builds the views and the handler. Each onResume shows the cached cars at once, then
 * updateView fetches from the server, rewrites the cache and re-renders. Making a car the default
 * goes through a confirmation dialog and a modify request, and on success marks that row locally.
 * list is the shared state that getDaoDate, getDate and setListDefault replace or change before
 * handing it to the adapter.
 */
package com.talletix.mifm.more;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.CarInfo;
import com.talletix.mifm.database.PushMessageDao;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.CircleImageView;
import com.talletix.mifm.lib.common_ui.ui.widget.SwipeListView;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.ImageManager;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.login.LoginManager;
import com.talletix.mifm.more.carCenter.CarAddActivity;
import com.talletix.mifm.more.carCenter.adaper.CarListAdapter;
import com.talletix.mifm.more.carCenter.datebase.CarDao;
import com.talletix.mifm.push.PushManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends TitleBaseActivity implements SwipeListView.ItemClickListener, CarListAdapter.DeleteClickListener, CarListAdapter.defaultClickListener {


    /**
     * The rows as rendered, with the placeholder last. Positions from adapter callbacks index into
     * this list, so it must match the adapter.
     */
    private ArrayList<CarInfo> list;
    private SwipeListView listview;
    private CarListAdapter adapter;
    private CarDao carDao;

    /**
     * The logout confirmation, built on first use and reused afterwards.
     */
    private RoidmiDialog dialog;
    /**
     * Posts to the main looper and holds the activity only weakly. It is registered with
     * PushManager only between onResume and onPause.
     */
    private PersonalHandler mHandler;
    private PushMessageDao pushDao;

    private RoidmiDialog carDefDialog;
    /**
     * Set when a row action is tapped. The default-car dialog listener is created once and reads
     * this field and pt when confirmed, so a reused dialog acts on the latest row.
     */
    private String carId;
    private View carManagerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initView having created mHandler before the first resume.
        PushManager.setHandler(mHandler);
        // The cached list is shown before the server request so the screen is not empty while it
        // is in flight.
        getDaoDate();
        if (isClick) {
            updateView();
        }
        isClick = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so pushes are not routed to a paused screen.
        PushManager.setHandler(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued messages so nothing reaches the activity after it is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void initView() {
        super.initView();
        StatisticsManager.getInstance().writeMessage("app_7");
        mHandler = new PersonalHandler(this);
        setTitleBackground(R.color.title_bg);
        setTitleMain("车辆管理");
        carManagerView = findViewById(R.id.personal_cars);
        CircleImageView icon = findViewById(R.id.personal_icon);
        TextView nick = findViewById(R.id.personal_nick);
        findViewById(R.id.about_login_out).setOnClickListener(this);
        pushDao = new PushMessageDao();
        ImageManager.getInstance().displayImage(icon, UserInfoCache.getUserIcon_320(), R.drawable.default_icon);
        TextView userId = findViewById(R.id.personal_id);
        // The nickname line is hidden when the nickname is empty or equals the ID ignoring case,
        // so the ID is not shown twice.
        if (StringUtil.isEmpty(UserInfoCache.getUserNick()) || UserInfoCache.getUserNick().equalsIgnoreCase(UserInfoCache.getUserID())) {
            userId.setText(UserInfoCache.getUserID());
            nick.setVisibility(View.GONE);
        } else {
            nick.setText(UserInfoCache.getUserNick());
            userId.setText(UserInfoCache.getUserID());
        }
        carDao = new CarDao();
        listview = findViewById(R.id.listview);
        listview.swipeCode = 1;
        adapter = new CarListAdapter(this, listview);
        listview.setAdapter(adapter);
        listview.setItemClickListener(this);
        adapter.setDeleteClickListener(this);
        adapter.setDefaultClickListener(this);
    }

    /**
     * Position of the row awaiting default-car confirmation, read by the dialog listener.
     */
    private int pt = 0;
    private boolean isClick = true;

    private void getDaoDate() {
        // The cached cars are sorted with the default first, and the placeholder is appended only
        // after sorting so it always stays last.
        list = sort(carDao.getCarList());
        CarInfo carInfo = new CarInfo();
        carInfo.setCar_plates("添加新车");
        list.add(carInfo);
        listview.listSize = list.size();
        adapter.setList(list);
    }

    private void getDate() {
        JSONObject jobTag = new JSONObject();
        try {
            jobTag.put("uid", UserInfoCache.getUserID());
            jobTag.put("type", "4");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The request is a JSON object URL-encoded into the param query value.
        NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(jobTag.toString()), new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult response) {
                if (response.getCode() != 200) {
                    LogUtil.e("车辆信息-onFail", "code:" + response.getCode());
                    return;
                }
                String dataValue = response.body();
                LogUtil.e("车辆中心", dataValue);
                try {
                    int code = NetWorkHelper.code(dataValue);
                    // Only a body whose code equals CAR_INFO_QUERY is applied; any other code is
                    // ignored without feedback.
                    if (code == NetWorkHelper.CAR_INFO_QUERY) {
                        JSONObject jobTag = new JSONObject(dataValue);
                        dataValue = jobTag.optString("data", "");
                        // A missing data field becomes "", and parsing it throws JSONException
                        // before list is reassigned, so the previous rows stay on screen.
                        JSONArray json = new JSONArray(dataValue);
                        list = new ArrayList<>();
                        for (int f = 0; f < json.length(); f++) {
                            JSONObject obj = (JSONObject) json.get(f);
                            CarInfo info = new CarInfo();
                            info.setCar_type(obj.optString("car_type", "01"));
                            info.setUser_carid(obj.optString("user_carid", ""));
                            info.setCar_plates(obj.optString("car_plates", ""));
                            info.setEngine_num(obj.optString("engine_num", ""));
                            // A missing selected field becomes -1, so such a car never sorts as
                            // the default.
                            info.setSelected(obj.optInt("selected", -1));
                            info.setFrame_num(obj.optString("frame_num", ""));
                            list.add(info);
                        }
                        list = sort(list);
                        // The cache is written before the placeholder is appended, so it holds
                        // only real cars.
                        carDao.insertDate(list);
                        if (list.size() > 0) {
                            if (!MIFMDataManager.getInstance().sureDefault(list)) {
                                // When sureDefault returns false, the first sorted car is sent as
                                // the default. Position 0 passed here is the index setListDefault
                                // marks on success.
                                defaultCar(list.get(0).getUser_carid(), 0);
                            }
                        }
                        CarInfo carInfo = new CarInfo();
                        carInfo.setCar_plates("添加新车");
                        list.add(carInfo);
                        listview.listSize = list.size();
                        adapter.setList(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("车辆信息-onFail", "onFailure");
            }
        });
    }

    /**
     * Sends a modify request that sets selected to 1 for carId. pt is the list position marked
     * locally on success and must still point to that car when the response arrives.
     */
    private void defaultCar(String carId, int pt) {
        JSONObject jobTag = new JSONObject();
        try {
            jobTag.put("uid", UserInfoCache.getUserID());
            jobTag.put("type", "2");
            jobTag.put("user_carid", carId);
            jobTag.put("key", "selected");
            jobTag.put("value", "1");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        NetWorkHelper.get("carinfo?param=" + StringUtil.URLEncodeCode(jobTag.toString()), new OkHttpCallBack() {
            @Override
            public void onResponse(Call call, NetResult response) {
                if (response.getCode() != 200) {
                    LogUtil.e("车辆默认-onFail", "code:" + response.getCode());
                    return;
                }
                String dataValue = response.body();
                LogUtil.e("车辆默认-onSuccess", dataValue);
                try {
                    int code = NetWorkHelper.code(dataValue);
                    // Only a CAR_INFO_MODIFY code updates the local rows and calls
                    // MIFMDataManager.insertCarList.
                    if (code == NetWorkHelper.CAR_INFO_MODIFY) {
                        setListDefault(pt);
                        MIFMDataManager.getInstance().insertCarList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("车辆默认-onFail", "onFailure");
            }
        });
    }

    ArrayList<CarInfo> sortList;

    private ArrayList<CarInfo> sort(ArrayList<CarInfo> carlist) {
        // Builds a new list with the selected == 1 cars first and then the rest, both in their
        // original order; for example A(0), B(1), C(0) becomes B, A, C. The argument list loses
        // its selected entries through removeAll.
        sortList = new ArrayList<>();
        for (int i = 0; i < carlist.size(); i++) {
            if (carlist.get(i).getSelected() == 1) {
                sortList.add(carlist.get(i));
            }
        }
        carlist.removeAll(sortList);
        sortList.addAll(carlist);
        return sortList;
    }

    /**
     * Clears selected on every row, the placeholder included, then sets only pt. The rows are not
     * re-sorted, so the new default keeps its position until the next refresh. A pt outside the
     * list throws.
     */
    private void setListDefault(int pt) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(0);
        }
        list.get(pt).setSelected(1);
        listview.listSize = list.size();
        adapter.setList(list);
    }

    private void updateView() {
        // The car section is visible only for the zh language with country CN. Other zh locales
        // hide it but keep its space; other languages also hide the title end button. The server
        // fetch below runs for every locale.
        if ("zh".equalsIgnoreCase(getLanguage())) {
            if ("CN".equalsIgnoreCase(getCountry())) {
                carManagerView.setVisibility(View.VISIBLE);
            } else {
                carManagerView.setVisibility(View.INVISIBLE);
            }
        } else {
            setEndVisibility(View.GONE);
            carManagerView.setVisibility(View.INVISIBLE);
        }
        if (PhoneState.checkNet()){
            getDate();
        }else{
            showToast(R.string.Net_not_connected);
        }
    }

    /**
     * 更新未读消息
     */
    private void updatePushMsg() {
        PushManager.getInstance().getPushMsg();
        // The icon reflects the unread count the dao holds at the time of this call.
        if (pushDao.getAllMsgOfNotLook().size() > 0) {
            setEndImg(R.drawable.msg_read);
        } else {
            setEndImg(R.drawable.button_msg_selector);
        }
    }


    private static class PersonalHandler extends Handler {
        private final WeakReference<PersonalInfoActivity> mOuter;

        PersonalHandler(PersonalInfoActivity activity) {
            super(Looper.getMainLooper());
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PersonalInfoActivity activity;
            if ((activity = mOuter.get()) != null) {
                switch (msg.what) {
                }
            }
        }
    }

    @Override
    protected void onEndClick() {
        startActivityInRight(InfoCenterActivity.class);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.about_login_out) {
            if (dialog == null) {
                // Built once. Confirming calls LoginManager.loginOut with this activity.
                dialog = new RoidmiDialog(PersonalInfoActivity.this)
                        .setTitleText(R.string.login_out_info)
                        .setRight(R.string.login_out_btn)
                        .setRightColor(Color.parseColor("#ec2700"))
                        .setRightListener((dialog, which) -> {
                            LoginManager.getInstance().loginOut(PersonalInfoActivity.this);
                        });
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onDeleteClick(final int pt) {
        // Opens CarAddActivity with the row's CarInfo in the "date" extra, so the row is edited
        // there rather than removed here.
        carId = adapter.getItem(pt).getUser_carid();
        Intent intent = new Intent(activity(), CarAddActivity.class);
        intent.putExtra("date", adapter.getItem(pt));
        startActivityInRight(intent);
        StatisticsManager.getInstance().writeMessage("app_13");
    }

    @Override
    public void onItemClick(int pt) {
        // Opens CarAddActivity with no car extra.
        startActivityInRight(new Intent(activity(), CarAddActivity.class));
        StatisticsManager.getInstance().writeMessage("app_11");
    }

    @Override
    public void onSetDefaultClick(final int pt) {
        StatisticsManager.getInstance().writeMessage("app_12");
        // Offline, only a toast is shown and no dialog opens.
        if (!PhoneState.checkNet()) {
            showToast(R.string.Net_not_connected);
            return;
        }
        carId = adapter.getItem(pt).getUser_carid();
        // Stored in a field because the lambda below is created once and must see the latest
        // tapped position.
        this.pt = pt;
        if (carDefDialog == null) {
            carDefDialog = new RoidmiDialog(this)
                    .setTitleText(R.string.default_car)
                    .setRightColor(getResources().getColor(R.color.login_out_dialog_btn))
                    .setRightListener((dialog, which) -> defaultCar(carId, PersonalInfoActivity.this.pt));
        }
        if (!carDefDialog.isShowing()) {
            carDefDialog.show();
        }
    }

    private void getUserInfo() {
    }

}
