/*
 * Shows a driving-score header above a list of recent journeys. On create it registers a
 * UbiReceiver that holds mHandler, then starts a history fetch and a summary fetch. A pull to
 * refresh, or receiver messages 3003 and 3005, run both fetches again. The history result replaces
 * the list field and the adapter's rows, and MSG_UPDATE_LIST recomputes the header from that list.
 * The summary callback writes the same header views straight from its JSON, so whichever of those
 * two runs last decides what the header shows.
 */
package com.talletix.mifm.journey;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletix.mifm.AppConfig;
import com.talletix.mifm.R;
import com.talletix.mifm.TitleBaseActivity;
import com.talletix.mifm.adapter.JourneyAdapter;
import com.talletix.mifm.bean.JourListHistoryBean;
import com.talletix.mifm.bean.JsonToBean;
import com.talletix.mifm.callback.ApiCallback;
import com.talletix.mifm.service.ubi.JourneyApi;
import com.talletix.mifm.service.ubi.UbiReceiver;
import com.talletix.mifm.util.DateUtils;
import com.talletix.mifm.util.DurationFormatter;
import com.talletix.mifm.util.LogUtil;
import com.talletix.mifm.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyActivity extends TitleBaseActivity implements View.OnClickListener {

    private TextView            ubi_score_risk;
    private TextView            ubi_total_mileage;
    private TextView            ubi_mileage_unit;
    private TextView            ubi_total_time_m;
    private TextView            ubi_total_time_h;
    private View                ubi_time_unit_h;
    private ListView            ubi_listview;
    private PullRefreshLayout   ubi_pull;
    private JourneyAdapter      adapter;
    private UbiReceiver         reciver;
    /**
     * Holds the journeys from the latest successful history fetch; it stays null until one
     * arrives, and the MSG_UPDATE_LIST branch reads it.
     */
    private List<JourListHistoryBean.JourneysBean>   list;
    private final int           MSG_UPDATE_LIST = 0;

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the UI
     * thread and its branches may touch views directly.
     */
    private Handler             mHandler        = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    // summary over the five most recent journeys
                    if (list.size() > 0) {
                        int totalScore = 0;
                        double totalDistance = 0;
                        List<String> timeToalList = new ArrayList<String>();
                        for (int i = 0; i < list.size(); i++) {
                            totalScore = totalScore + list.get(i).getRiskScore();
                            totalDistance = totalDistance + list.get(i).getDistanceTravelled();
                            timeToalList.add(list.get(i).getDuration());
                            if (i == 4) {
                                break;
                            }
                        }
                        // count is the number of journeys the loop added, capped at five. With two
                        // journeys scored 80 and 91, the risk text is 171 / 2 = 85, because
                        // integer division drops the remainder.
                        int count = list.size() > 5 ? 5 : list.size();
                        ubi_score_risk.setText(String.valueOf(totalScore / count));
                        // Truncates to two decimals rather than rounding: 12.349 becomes (int)
                        // 1234.9 = 1234, which is shown as 12.34.
                        ubi_total_mileage.setText(String.valueOf(((int) (totalDistance * 100)) / 100f));
                        // Index 0 of the result fills the hour field and index 1 the minute field;
                        // the hour field and its unit are hidden when index 0 is zero.
                        int[] totalTime = DateUtils.sumDurations(timeToalList);
                        if (totalTime[0] > 0) {
                            ubi_time_unit_h.setVisibility(View.VISIBLE);
                            ubi_total_time_h.setVisibility(View.VISIBLE);
                            ubi_total_time_h.setText(String.valueOf(totalTime[0]));
                        } else {
                            ubi_time_unit_h.setVisibility(View.GONE);
                            ubi_total_time_h.setVisibility(View.GONE);
                        }
                        ubi_total_time_m.setText(String.valueOf(totalTime[1]));
                    }
                    break;
                // update notifications from the UBI receiver
                case 3003:
                case 3005:
                    getHisJourney();
                    getTotalJourney();
                    break;
            }
        }
    };

    @Override
    protected void LeftClick() {
        onBack();
    }

    @Override
    protected void RightClick() {
        super.RightClick();
        startActivityInRight(null, Test.class);
    }

    private void initView() {
        setTitleBackground(R.color.title_bg);

        setTitleMain(R.string.ubi);
        setRightImg(R.drawable.more);

        ubi_score_risk = (TextView) findViewById(R.id.ubi_score_risk);
        ubi_total_mileage = (TextView) findViewById(R.id.ubi_total_mileage);
        ubi_mileage_unit = (TextView) findViewById(R.id.ubi_mileage_unit);
        ubi_total_time_h = (TextView) findViewById(R.id.ubi_total_time_h);
        ubi_time_unit_h = (View) findViewById(R.id.ubi_time_unit_h);
        ubi_total_time_m = (TextView) findViewById(R.id.ubi_total_time_m);

        ubi_score_risk.setTypeface(AppConfig.getInstance().getScoreTypeface());
        ubi_total_mileage.setTypeface(AppConfig.getInstance().getNumberTypeface());
        ubi_total_time_h.setTypeface(AppConfig.getInstance().getNumberTypeface());
        ubi_total_time_m.setTypeface(AppConfig.getInstance().getNumberTypeface());

        ubi_pull = (PullRefreshLayout) findViewById(R.id.ubi_pull);
        ubi_listview = (ListView) findViewById(R.id.ubi_listview);
        adapter = new JourneyAdapter(activity(), true);
        ubi_listview.setAdapter(adapter);
        ubi_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the pull layout reports items as unclickable, the tap only turns clicking
                // back on and opens nothing.
                if (ubi_pull.isItemClickable()) {
                    // Position 5, the sixth row, opens the full paged history; every other row
                    // opens the detail screen with that journey's start and end time.
                    if (5 == position) {
                        startActivityInRight(null, JourneyListActivity.class);
                    } else {
                        Intent intent = new Intent(activity(), JourneyDetailActivity.class);
                        intent.putExtra("starttime", adapter.getJourney(position).getStartTime());
                        intent.putExtra("endtime", adapter.getJourney(position).getEndTime());
                        startActivityInRight(intent);
                    }
                } else {
                    ubi_pull.setListViewItemClickAble(true);
                }
            }
        });
        ubi_pull.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHisJourney();
                getTotalJourney();
            }
        });

        // Both fetches start only after every view above is looked up, since their callbacks write
        // to those views.
        getHisJourney();
        getTotalJourney();
    }

    private void getHisJourney() {
        JourneyApi.getHistory(1, 6, new ApiCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtil.debug("onSuccess", result);
                JourListHistoryBean person = JsonToBean.getPerson(result, JourListHistoryBean.class);

                // completeRefresh runs on every success before the status check, so the pull
                // spinner stops even when the reply is rejected.
                ubi_pull.completeRefresh();
                // The list and adapter are replaced only on status 0 with journeys present.
                if (person.getStatus() == 0) {
                    if (person.getJourneys() != null) {
                        // The list field is replaced but the header is not recomputed here; that
                        // happens only when MSG_UPDATE_LIST reaches mHandler.
                        list = person.getJourneys();
                        adapter.clear();
                        adapter.addData(list);
                    }
                }
            }

            @Override
            public void onFail(String errorInfo) {
                Log.e("onFail", errorInfo);
                ubi_pull.completeRefresh();
            }
        });
    }

    private void getTotalJourney() {
        JourneyApi.getSummary(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("综合", result);
                // A body that DurationFormatter.isEmpty reports as empty leaves the header
                // untouched.
                boolean b = DurationFormatter.isEmpty(result);
                try {
                    if (!b) {
                        // A body that is not valid JSON throws here, and the empty catch leaves
                        // every view as it was.
                        JSONObject jsonObject = new JSONObject(result);
                        // Missing fields fall back to defaults: no duration reads as zero time, no
                        // distance shows 0.0 and no score shows 100.
                        String time = jsonObject.optString("duration", "00:00:00");
                        String distance = jsonObject.optDouble("distanceTravelled", 0) + "";
                        String score = jsonObject.optInt("riskScore", 100) + "";
                        ubi_score_risk.setText(score);
                        ubi_total_mileage.setText(distance);
                        // Only the first two colon-separated parts are used. For example, 02:15:30
                        // shows 02 hours, leading zero kept, and 15 minutes, while 00:40:00 hides
                        // the hour field and shows 40.
                        String[] split = time.split(":");
                        if (Integer.parseInt(split[0]) > 0) {
                            ubi_time_unit_h.setVisibility(View.VISIBLE);
                            ubi_total_time_h.setVisibility(View.VISIBLE);
                            ubi_total_time_h.setText(split[0]);
                        } else {
                            ubi_time_unit_h.setVisibility(View.GONE);
                            ubi_total_time_h.setVisibility(View.GONE);
                        }
                        ubi_total_time_m.setText(split[1]);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFail(String errorInfo) {
                Log.e("失败", errorInfo);
            }
        });
    }

    private void registerReceiver() {
        // The null check keeps a single receiver registered; unregisterReceiver resets the field,
        // so a later call could register again.
        if (reciver == null) {
            // mHandler is handed to the receiver, the only route in this class by which messages
            // reach it.
            reciver = new UbiReceiver(mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("roidmi.action.ubi.start");
            filter.addAction("roidmi.action.ubi.stop");
            filter.addAction("roidmi.action.ubi.activate.success");
            filter.addAction("roidmi.action.ubi.activate.fail");
            filter.addAction("roidmi.action.ubi.upload.success");
            filter.addAction("roidmi.action.ubi.upload.fail");
            registerReceiver(reciver, filter);
        }

    }

    private void unregisterReceiver() {
        // Called from onDestroy; the receiver was registered in onCreate, so the field is set by
        // the time this runs.
        unregisterReceiver(reciver);
        reciver = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);

        baseInit();
        // The receiver is registered before initView starts the first fetches.
        registerReceiver();
        initView();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        finishOutRight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }
}
