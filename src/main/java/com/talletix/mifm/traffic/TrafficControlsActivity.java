/*
 * Shows the traffic restriction details for a chosen city, for today and for tomorrow. initView
 * sets up the views and a city-picker dialog, then calls getDate. For each day, getDate reads that
 * day's LimitLineBean from the local limitLineDao, and for any day with no stored row it posts a
 * request through getTrafficByCity. Rows from a successful reply are inserted into the same table,
 * and showRule reads both days back from it to fill the screen. The chosen city name and code are
 * kept in InfoUtil, which getDate, the dialog and the request all read.
 */
package com.talletix.mifm.traffic;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletix.mifm.MIFMDataManager;
import com.talletix.mifm.R;
import com.talletix.mifm.bean.LimitLineBean;
import com.talletix.mifm.database.MIFMDatabase;
import com.talletix.mifm.lib.analytics.statistics.StatisticsManager;
import com.talletix.mifm.lib.base.TitleBaseActivity;
import com.talletix.mifm.lib.common_ui.adapter.DialogListAdapter;
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog;
import com.talletix.mifm.lib.common_ui.ui.widget.SwitchButton;
import com.talletix.mifm.lib.common_ui.util.TitleBarUtil;
import com.talletix.mifm.lib.common_util.LibInfoUtil;
import com.talletix.mifm.lib.common_util.LogUtil;
import com.talletix.mifm.lib.common_util.PhoneState;
import com.talletix.mifm.lib.common_util.StringUtil;
import com.talletix.mifm.lib.common_util.TimeUtil;
import com.talletix.mifm.lib.common_util.UserInfoCache;
import com.talletix.mifm.lib.net.NetResult;
import com.talletix.mifm.lib.net.NetWorkHelper;
import com.talletix.mifm.lib.net.OkHttpCallBack;
import com.talletix.mifm.more.PersonalInfoActivity;
import com.talletix.mifm.util.InfoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficControlsActivity extends TitleBaseActivity {
    private SwitchButton voiceRestrictionState;
    private LinearLayout tipTomorrow;
    private LinearLayout todayLastNum;
    private LinearLayout tomorrowLastNum;
    private LinearLayout tipToday;
    private TextView tip;
    private TextView numberRule;
    private TextView area;
    private TextView summary;
    private TextView numberRule2;
    private TextView area2;
    private TextView summary2;
    private TextView day;
    private TextView city;
    private RoidmiDialog dialog;
    private DialogListAdapter adapter;
    /**
     * Both strings stay empty until showRule fills them from a stored row with a city. Tapping
     * tip_now or tip_tomorow passes them to openWeb.
     */
    private String tips = "";
    private String tipsTomorrows = "";
    /**
     * These codes pick which layout showLastNum fills. They also set the text size: 24sp for today
     * and 16sp for tomorrow.
     */
    private static final int CODE_TODAY = 0;
    private static final int CODE_TOMORROW = 1;
    /**
     * Holds the city codes in the dialog's row order. onEndClick compares each entry with the
     * stored code to preselect a row.
     */
    private ArrayList<String> listNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trafficcontrols);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleMain(R.string.restriction);
        setEndTV(R.string.citychange);
        setTitleBackground(R.color.title_bg);
        voiceRestrictionState = (SwitchButton) findViewById(R.id.setting_voice_restriction_state);
        tomorrowLastNum = (LinearLayout) findViewById(R.id.tomoweihao);
        todayLastNum = (LinearLayout) findViewById(R.id.todayweihao);
        numberRule = (TextView) findViewById(R.id.numberrule);
        area = (TextView) findViewById(R.id.area);
        summary = (TextView) findViewById(R.id.summary);
        numberRule2 = (TextView) findViewById(R.id.numberrule2);
        area2 = (TextView) findViewById(R.id.area2);
        summary2 = (TextView) findViewById(R.id.summary2);
        day = (TextView) findViewById(R.id.day);
        city = (TextView) findViewById(R.id.city);
        tipToday = (LinearLayout) findViewById(R.id.tip_now);
        tipTomorrow = (LinearLayout) findViewById(R.id.tip_tomorow);
        tip = (TextView) findViewById(R.id.limit_line_tip);
        // Runs before the listeners are attached and sets the first visibility of the two tip
        // rows. showRule calls it again after each redraw.
        isShow();
        tipToday.setOnClickListener(this);
        tipTomorrow.setOnClickListener(this);
        findViewById(R.id.setting_voice_restriction_state).setOnClickListener(this);
        findViewById(R.id.car_center).setOnClickListener(this);
        // Applies the stored switch state through setVoiceRestrictionMode. That method also writes
        // an app_22 statistics event, so one is logged every time initView runs.
        setVoiceRestrictionMode(LibInfoUtil.getCurrentVoiceRestrictionMode());
        // Loads data for the city code already in InfoUtil. getDate does not use the dialog, so it
        // can run before the dialog is built.
        getDate();

        // Codes come from getCityNmList and names from getCityAddress. The confirm handler reads
        // both with the same index, so the two arrays must stay aligned and of equal length.
        listNum = new ArrayList<>();
        listNum.addAll(Arrays.asList(MIFMDataManager.getInstance().getCityNmList()));
        adapter = new DialogListAdapter(this, MIFMDataManager.getInstance().getCityAddress(), 80);
        // Starts on the first row. onEndClick moves the selection to the stored city each time the
        // dialog opens.
        adapter.initSelectPosition(0);
        dialog = new RoidmiDialog(TrafficControlsActivity.this).setTitleText(R.string.choossecity).setMaxShowItems(6)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A row tap only moves the highlight. Nothing is saved until the right
                        // button is pressed.
                        adapter.setSelectPosition(i);
                    }
                }).setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the name and the code at the same selected index, then calls
                        // getDate so the screen reloads for the new city.
                        InfoUtil.setTcity(MIFMDataManager.getInstance().getCityAddress()[adapter.getSelectPosition()]);
                        InfoUtil.setTcitynum(listNum.get(adapter.getSelectPosition()));
                        StatisticsManager.getInstance().writeMessage("app_19",
                                StringUtil.toJsonS("city", LibInfoUtil.getCity()));
                        getDate();
                    }
                });


    }

    /**
     * Shows both tip rows only when TitleBarUtil.queryMIUI() is true and getMIUIVersion() parses
     * to 8 or more. In every other case the rows are hidden.
     */
    public void isShow() {
        if (TitleBarUtil.queryMIUI()) {
            try {
                // If the version string is not a number, parseInt throws. The catch then leaves
                // both rows as they were.
                if (Integer.parseInt(TitleBarUtil.getMIUIVersion()) < 8) {
                    tipToday.setVisibility(View.GONE);
                    tipTomorrow.setVisibility(View.GONE);
                } else {
                    tipToday.setVisibility(View.VISIBLE);
                    tipTomorrow.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tipToday.setVisibility(View.GONE);
            tipTomorrow.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onEndClick() {
        // The loop does not break, so if a code appears twice the last match wins. If nothing
        // matches, the previous selection is kept.
        for (int i = 0; i < listNum.size(); i++) {
            if (listNum.get(i).equals(InfoUtil.getTcitynum())) {
                adapter.initSelectPosition(i);
            }
        }
        dialog.show();
    }

    /**
     * Shows the plate numbers for one day. An empty value is replaced with the notrafficwei string
     * and shown as a single TextView.
     */
    private void showLastNum(String lastnum, int code) {
        if (StringUtil.isEmpty(lastnum)) {
            lastnum = getString(R.string.notrafficwei);
        }
        //setter color
        int lastnumTextColor = getResources().getColor(R.color.personal_tv);
        //number text layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        //set multiple lastnum
        String[] lastnums = lastnum.split("和");
        TextView textView = new TextView(activity());
        textView.setLayoutParams(params);
        textView.setTextColor(lastnumTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, code == CODE_TODAY ? 24 : 16);
        textView.setText(lastnums[0]);//number
        LinearLayout linearLayout;
        if (code == CODE_TODAY)
            linearLayout = todayLastNum;
        else
            linearLayout = tomorrowLastNum;

        // Clearing the layout first means a repeat call replaces the old numbers instead of adding
        // to them.
        linearLayout.removeAllViews();
        linearLayout.addView(textView);
        if (lastnums.length > 1) {
            int margin2 = getResources().getDimensionPixelSize(R.dimen.margin_todayweihao2);
            int margin1 = getResources().getDimensionPixelSize(R.dimen.margin_todayweihao1);
            //divide line layout
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(3, -1);
            lineParams.setMargins(margin1, margin2, margin1, margin1);
            for (int i = 1; i < lastnums.length; i++) {//more lastnumbers
                View view = new View(activity());
                view.setLayoutParams(lineParams);
                view.setBackgroundResource(R.color.color_c6c6c6);
                linearLayout.addView(view);
                TextView textView2 = new TextView(activity());
                textView2.setLayoutParams(params);
                textView2.setTextColor(lastnumTextColor);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, code == CODE_TODAY ? 24 : 16);
                textView2.setText(lastnums[i]);
                linearLayout.addView(textView2);
            }
        }
    }

    /**
     * For each day, uses the stored row if there is one and otherwise requests it. Each day is
     * checked on its own, so one call may start zero, one or two requests.
     */
    private void getDate() {
        if (PhoneState.checkNet()) {
            // With no network the city label keeps its previous text.
            city.setText(InfoUtil.getTcity());
        }
        LimitLineBean todayLimitLine = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(InfoUtil.getTcitynum(),
                TimeUtil.getNowTime());
        if (todayLimitLine != null) {
            // showRule redraws both days from the table, not only today.
            showRule(InfoUtil.getTcitynum());
        } else {
            // Request type "2" is used for a missing today row. The reply handler calls showRule
            // only for this type.
            getTrafficByCity(InfoUtil.getTcitynum(), "2");
        }
        LimitLineBean tomorrowLimitLine = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(InfoUtil.getTcitynum(),
                TimeUtil.getTomorrowTime());
        if (tomorrowLimitLine != null) {
            // Tomorrow's numbers are drawn here directly. Its area, rule and summary are filled
            // only when showRule runs.
            showLastNum(tomorrowLimitLine.getNumber(), CODE_TOMORROW);
        } else {
            // Request type "1" is used for a missing tomorrow row.
            getTrafficByCity(InfoUtil.getTcitynum(), "1");
        }
    }

    private void getTrafficByCity(final String city, final String refrash) {
        JSONObject json = new JSONObject();
        try {
            // If building the JSON throws, no request is sent and the screen stays as it is.
            json.put("uid", UserInfoCache.getUserID());
            json.put("city", InfoUtil.getTcitynum());
            json.put("requesttype", refrash);
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        NetWorkHelper.post("xxv2/q", json, new OkHttpCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("限行-onFail", "onFailure");
                showToast(R.string.pleasechecknet);
            }

            @Override
            public void onResponse(Call call, NetResult result) {
                // This checks the HTTP status. The code inside the body, read by
                // NetWorkHelper.code, decides which branch runs below.
                if (result.getCode() == 200) {
                    String json = result.body();
                    LogUtil.e("限行-onSuccess", json);
                    try {
                        // A body code of 4005 means the data field is parsed as an array of day
                        // rows.
                        if (NetWorkHelper.code(json) == 4005) {
                            tip.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(json);
                            String data = jsonObject.optString("data", "");
                            JSONArray array = new JSONArray(data);
                            for (int i = 0; i < array.length(); i++) {
                                LimitLineBean limitLine = new LimitLineBean();
                                JSONObject jsonObject1 = (JSONObject) array.get(i);
                                limitLine.setCity(jsonObject1.optString("city", ""));
                                limitLine.setWeek(jsonObject1.optString("week", ""));
                                limitLine.setDate(jsonObject1.optString("date", ""));
                                limitLine.setSummary(jsonObject1.optString("summary", ""));
                                limitLine.setArea(jsonObject1.optString("area", ""));
                                limitLine.setNumberRule(jsonObject1.optString("numberrule", ""));
                                limitLine.setNumber(jsonObject1.optString("number", ""));
                                // Rows with an empty city are not stored, and each such row shows
                                // its own toast.
                                if (!TextUtils.isEmpty(limitLine.getCity())) {
                                    MIFMDatabase.getMIFMDatabase().limitLineDao().insert(limitLine);
                                } else {
                                    showToast(InfoUtil.getTcity() + getString(R.string.nowhavenotraffic));
                                }
                            }
                            // Only a type "2" request redraws here. The new rows from a type "1"
                            // reply appear the next time showRule runs.
                            if (refrash.equals("2")) {
                                showRule(city);
                            }
                        } else {
                            // A body code of 500 shows the tip. Any other code leaves the tip as
                            // it is, and showRule still redraws from whatever rows are stored.
                            if (NetWorkHelper.code(json) == 500)
                                tip.setVisibility(View.VISIBLE);

                            showRule(city);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e("限行-onFail", "code:" + result.getCode());
                    showToast(R.string.pleasechecknet);
                }
            }
        });
    }

    /**
     * Reads both days for the city code and handles three cases for each day. A row with a city
     * fills that day's views. A row with an empty city hides a tip row. No row clears that day's
     * views.
     */
    private void showRule(String city) {
        LimitLineBean todayLimitLine = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, TimeUtil.getNowTime());
        LimitLineBean tomorrowLimitLine = MIFMDatabase.getMIFMDatabase().limitLineDao().getLimitLine(city, TimeUtil.getTomorrowTime());
        if (tomorrowLimitLine != null) {
            if (!TextUtils.isEmpty(tomorrowLimitLine.getCity())) {
                tip.setVisibility(View.GONE);
                // Called again because earlier branches may have hidden the tip rows. A row with a
                // city brings them back under the isShow rules.
                isShow();
                showLastNum(tomorrowLimitLine.getNumber(), CODE_TOMORROW);
                area2.setText("限行范围：" + tomorrowLimitLine.getArea());
                // The rule text is overwritten only when it is non-empty, so the old rule stays
                // when the new one is blank.
                if (!StringUtil.isEmpty(tomorrowLimitLine.getNumberRule())) {
                    numberRule2.setText("限行号码规则：" + tomorrowLimitLine.getNumberRule());
                }
                summary2.setText(tomorrowLimitLine.getSummary());
                // Builds the string for the tomorrow tip row. The date has its dashes removed, and
                // the area, rule and summary are joined with blank lines.
                tipsTomorrows = "http://calendar.miui.com/event/insert" + "?" + "title=" +
                        InfoUtil.getTcity() + "今天限行尾号: " + tomorrowLimitLine.getNumber()
                        + "&allDay=1&date=" + TimeUtil.getTomorrowTime().replace("-", "")
                        + "&description=限行范围：" + tomorrowLimitLine.getArea()
                        + "\n\n" + "限行号码规则：" + tomorrowLimitLine.getNumberRule() + "\n\n" + tomorrowLimitLine.getSummary();
            } else {
                tipToday.setVisibility(View.GONE);
            }
        } else {
            area2.setText("");
            numberRule2.setText("");
            summary2.setText("");
            tipToday.setVisibility(View.GONE);
            tomorrowLastNum.removeAllViews();
        }
        if (todayLimitLine != null) {
            if (!TextUtils.isEmpty(todayLimitLine.getCity())) {
                tip.setVisibility(View.GONE);
                isShow();
                // Dashes in the stored date become slashes, and the week text follows after two
                // spaces.
                String dateText = todayLimitLine.getDate().replace("-", "/");
                day.setText(dateText + "  " + todayLimitLine.getWeek());
                area.setText("限行范围：" + todayLimitLine.getArea());
                if (!StringUtil.isEmpty(todayLimitLine.getNumberRule())) {
                    numberRule.setText("限行号码规则：" + todayLimitLine.getNumberRule());
                }
                showLastNum(todayLimitLine.getNumber(), CODE_TODAY);
                summary.setText(todayLimitLine.getSummary());
                summary.setVisibility(View.VISIBLE);

                // Builds the string for the today tip row the same way as above, using today's
                // date.
                tips = "http://calendar.miui.com/event/insert" + "?" + "title=" +
                        InfoUtil.getTcity() + "今天限行尾号: " + todayLimitLine.getNumber()
                        + "&allDay=1&date=" + TimeUtil.getNowTime().replace("-", "")
                        + "&description=限行范围：" + todayLimitLine.getArea()
                        + "\n\n" + "限行号码规则：" + todayLimitLine.getNumberRule() + "\n\n" + todayLimitLine.getSummary();
            } else {
                tipTomorrow.setVisibility(View.GONE);
            }
        } else {
            day.setText("");
            area.setText("");
            numberRule.setText("");
            tipTomorrow.setVisibility(View.GONE);
            // This hides the summary instead of clearing it. The today branch above makes it
            // visible again when a today row arrives later.
            summary.setVisibility(View.GONE);
            todayLastNum.removeAllViews();
        }
    }

    /**
     * Writes an app_22 statistics event with "1" or "0", moves the switch and saves the state.
     * Every call logs an event, including the one made in initView.
     */
    private void setVoiceRestrictionMode(boolean state) {
        if (state) {
            StatisticsManager.getInstance().writeMessage("app_22",
                    StringUtil.toJsonS("value", "1"));
        } else {
            StatisticsManager.getInstance().writeMessage("app_22",
                    StringUtil.toJsonS("value", "0"));
        }
        voiceRestrictionState.setSwitch(state);
        LibInfoUtil.setCurrentVoiceRestrictionMode(state);
    }

    @Override
    public void onClick(View view) {
        // The superclass handles its own clicks first. The checks below then act on this screen's
        // four views.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tip_now) {
            openWeb(tips);
        } else if (id == R.id.tip_tomorow) {
            openWeb(tipsTomorrows);
        } else if (id == R.id.setting_voice_restriction_state) {
            // The new state is the opposite of the saved one, not of the switch's drawn state.
            setVoiceRestrictionMode(!LibInfoUtil.getCurrentVoiceRestrictionMode());
        } else if (id == R.id.car_center) {
            startActivityInRight(PersonalInfoActivity.class);
        }
    }
}
